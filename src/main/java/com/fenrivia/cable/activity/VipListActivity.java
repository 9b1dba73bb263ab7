/*
 * Lists the agency's members in two tabs: ordinary members (isSpecial 0) in listView and specific
 * members (isSpecial 1) in listView2, each backed by its own list and CommonAdapter. getData1 and
 * getData2 post the same query using the shared sortType and sortMode fields. The three score
 * headers call changeUI, which changes those fields and reloads both lists. A specific member is
 * added by typing a member number into a dialog and removed through a confirm dialog on its row;
 * on success, both actions reload only the specific list.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.data.VipListData;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;

/*
会员列表
 */
public class VipListActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTotalScore, mTvCurrentScore, mTvUseedScore;
    private View mVTotalScore, mVCurrentScore, mVUseedScore;
    private ListView listView, listView2;
    private ArrayList<VipListData.DataBean.RowsBean> list1 = new ArrayList<>(10);//普通
    private ArrayList<VipListData.DataBean.RowsBean> list2 = new ArrayList<>(10);//特定
    private CommonAdapter<VipListData.DataBean.RowsBean> commonAdapter1, commonAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_list);
        findViewById(R.id.back).setOnClickListener(this);

        add = findViewById(R.id.btnAdd);
        add.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView2 = findViewById(R.id.listView2);

        mTvTotalScore = findViewById(R.id.tvTotalScore);
        mTvCurrentScore = findViewById(R.id.tvCurrentScore);
        mTvUseedScore = findViewById(R.id.tvUsedScore);

        mVTotalScore = findViewById(R.id.vTotalScore);
        mVCurrentScore = findViewById(R.id.vCurrentScore);
        mVUseedScore = findViewById(R.id.vUsedScore);

        mTvTotalScore.setOnClickListener(this);
        mTvCurrentScore.setOnClickListener(this);
        mTvUseedScore.setOnClickListener(this);

        // Ordinary rows show the name, the number and the three score totals, with each score
        // wrapped in colored font tags.
        commonAdapter1 = new CommonAdapter<VipListData.DataBean.RowsBean>(mCurrentActivity, list1, R.layout.item_vip_list) {
            @Override
            protected void convert(ViewHolder holder, VipListData.DataBean.RowsBean bean) {
                holder.setText(R.id.tv1, bean.getName())
                        .setText(R.id.tv2, "" + bean.getNumber())
                        .setText(R.id.tv3, Html.fromHtml("获取总分:<font color='#FF5E3B'>" + bean.getObTotalIntegral() + "</font>"))
                        .setText(R.id.tv4, Html.fromHtml("目前<font color='#FF5E3B'>" + bean.getIntegral() + "</font>积分"))
                        .setText(R.id.tv5, Html.fromHtml("已销分:<font color='#FF5E3B'>" + bean.getConTotalIntegral() + "</font>"));

            }
        };
        commonAdapter2 = new CommonAdapter<VipListData.DataBean.RowsBean>(mCurrentActivity, list2, R.layout.item_vip_list1) {
            @Override
            protected void convert(ViewHolder holder, final VipListData.DataBean.RowsBean bean) {
                // Specific rows also show the real name and ID card number, plus a button that
                // starts cancelling the specific status.
                holder.setText(R.id.tv1, bean.getName() + "  " + bean.getNumber())
                        .setText(R.id.tv2, "真实姓名：" + bean.getRealName())
                        .setText(R.id.tv3, "身份证号码：" + bean.getIdCard())
                        .setText(R.id.tv4, "获取总分" + bean.getObTotalIntegral() + "|已销分" + bean.getConTotalIntegral() + "|目前积分" + bean.getIntegral());

                holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Touching outside the dialog does not close it. The negative button,
                        // labelled as confirm, runs cancle with this row's id, and the positive
                        // button only closes the dialog.
                        new AlertDialog.Builder(mCurrentActivity)
                                .setTitle("提示")
                                .setMessage("确认取消特定身份？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        cancle(bean.getId());
                                    }
                                })
                                .setPositiveButton("取消", null)
                                .setCancelable(false)
                                .show();
                    }
                });
            }
        };

        listView.setAdapter(commonAdapter1);
        listView2.setAdapter(commonAdapter2);


        RadioGroup rg = findViewById(R.id.rg);
        // Switches which list is visible; INVISIBLE keeps the hidden list in the layout.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        listView.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.INVISIBLE);
                        break;

                    case R.id.rb2:

                        listView.setVisibility(View.INVISIBLE);
                        listView2.setVisibility(View.VISIBLE);

                        // The specific list is fetched the first time its tab is shown, and again
                        // whenever it is still empty at that point.
                        if (list2.size() == 0) {
                            getData2();
                        }
                        break;
                }

            }
        });

        // Only the ordinary list loads at start. With sortType 0 and sortMode 0, it sends sort
        // type 1 (total score) in mode 0 (descending).
        getData1();
    }

    private View add;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btnAdd:
                //弹框输入
                showEtDialog();

                break;

            case R.id.tvTotalScore:
                changeUI(0);
                break;

            case R.id.tvCurrentScore:
                changeUI(1);
                break;

            case R.id.tvUsedScore:
                changeUI(2);
                break;
        }
    }

    private void showEtDialog() {

        // Only numbers can be typed.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setHint("请输入特定会员ID");

        // The second setTitle replaces the first, so the dialog shows the add-member title.
        new AlertDialog.Builder(this, R.style.inputDialog1)
                .setTitle("请输入")
                .setTitle("添加特定会员")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String code = et.getText().toString();
                        // Empty input shows a prompt and sends nothing; any other text is passed
                        // to add as the member number.
                        if (!TextUtils.isEmpty(code)) {
                            add(code);
                        } else toast("请输入身份编号");

                    }
                })

                .setNegativeButton("取消", null)
                .show();
    }

    //sortType: 排序类型     1总积分   2当前积分     3已销分
    //sortMode: 排序方式   1正序      0倒序

    private int sortType = 0;
    /**
     * sortType is an index from 0 to 2 into the score headers and is sent plus one; sortMode is
     * sent unchanged.
     */
    private int sortMode = 0;

    private void getData1() {

        isShowLoading(true);
        HashMap<String, String> param = new HashMap<>();

        param.put("agencyId", String.valueOf(UserInfo.userId));
        param.put("isSpecial", "0");
        // Index 0, 1 or 2 becomes the server's sort type 1, 2 or 3.
        param.put("sortType", String.valueOf(sortType + 1));
        param.put("sortMode", String.valueOf(sortMode));

        OkHttpManager.post("/gpAppMember/selectByAgencyId", param, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {

                isShowLoading(false);

                JsonObject jsonObject = mGson.fromJson(response, JsonObject.class)
                        .get("data").getAsJsonObject();

                // The total is read from the raw JSON before the typed parse.
                int total = jsonObject.get("total").getAsInt();
                // With no rows while the ordinary tab is showing, only a toast appears and list1
                // keeps its previous rows. Otherwise list1 is replaced by the returned rows and
                // refreshed.
                if (total == 0 && listView.getVisibility() == View.VISIBLE) {
                    toast("没有数据");
                } else {

                    list1.clear();

                    VipListData data = mGson.fromJson(response, VipListData.class);
                    list1.addAll(data.getData().getRows());
                    commonAdapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });

    }

    private void getData2() {
        isShowLoading(true);
        HashMap<String, String> param = new HashMap<>();

        param.put("agencyId", String.valueOf(UserInfo.userId));
        param.put("isSpecial", "1");
        param.put("sortType", String.valueOf(sortType + 1));
        param.put("sortMode", String.valueOf(sortMode));

        OkHttpManager.post("/gpAppMember/selectByAgencyId", param, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {

                isShowLoading(false);

                JsonObject jsonObject = mGson.fromJson(response, JsonObject.class)
                        .get("data").getAsJsonObject();

                int total = jsonObject.get("total").getAsInt();

                // The specific list is always cleared and refreshed, so an empty result empties it
                // even when the toast is shown.
                list2.clear();

                if (total == 0 && listView2.getVisibility() == View.VISIBLE) {
                    toast("没有数据");
                } else {
                    VipListData data = mGson.fromJson(response, VipListData.class);

                    list2.addAll(data.getData().getRows());

                }
                commonAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });

    }

    /**
     * Removes the specific status of the member with this id for the current agency and reloads
     * the specific list on success. A failure shows a fixed message instead of the server's.
     */
    private void cancle(int id) {
        isShowLoading(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("agencyId", String.valueOf(UserInfo.userId));
        param.put("memberId", id + "");
        OkHttpManager.post("/GpAgencyMemberBind/cancelSpecial", param, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                toast("取消成功");
                getData2();//刷新特定会员
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast("取消失败");
            }
        });
    }

    /**
     * Adds a specific member by the typed member number. On success the specific list reloads; on
     * failure the server's message is shown.
     */
    private void add(String memberNumber) {

        isShowLoading(true);
        HashMap<String, String> param = new HashMap<>();
        param.put("agencyId", String.valueOf(UserInfo.userId));
        param.put("memberNumber", memberNumber + "");
        OkHttpManager.post("/GpAgencyMemberBind/insertSpecialMeber", param, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {

                isShowLoading(false);
                toast("添加成功");
                getData2();//刷新特定会员
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }

    /**
     * Handles a tap on score header type (0 total, 1 current, 2 used). Tapping the active header
     * flips sortMode between 0 and 1 and sets a down or up arrow on it. Tapping another header
     * resets sortMode to 0, greys and unbolds the old header, hides its underline, and highlights
     * the new one with a down arrow. Both lists then reload with the new sort.
     */
    private void changeUI(int type) {

        TextView[] ss = new TextView[]{mTvTotalScore, mTvCurrentScore, mTvUseedScore};

        View[] vv = new View[]{mVTotalScore, mVCurrentScore, mVUseedScore};

        Drawable top = getResources().getDrawable(R.drawable.svg_pai_xu4);
        if (sortType == type) {
            sortMode = (sortMode + 1) % 2;
            if (sortMode == 0) {
                top = getResources().getDrawable(R.drawable.svg_pai_xu_down);
            } else {
                top = getResources().getDrawable(R.drawable.svg_pai_xu_up);
            }
        } else {
            sortMode = 0;
            ss[sortType].setTextColor(0xFF999999);
            ss[sortType].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vv[sortType].setVisibility(View.INVISIBLE);
            Drawable down = getResources().getDrawable(R.drawable.svg_pai_xu_down);
            // setCompoundDrawables draws with the drawable's own bounds, so the drawable is first
            // sized to its minimum width and height.
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            ss[type].setCompoundDrawables(null, null, down, null);

            ss[type].setTextColor(getResources().getColor(R.color.colorAccent));
            ss[type].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            vv[type].setVisibility(View.VISIBLE);//下标

        }

        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());

        // top goes on the header at the old sortType before sortType changes. Going from 0 to 1,
        // header 0 gets the neutral svg_pai_xu4 icon while header 1 keeps the down arrow set
        // above. Tapping 1 again leaves sortType at 1, sets sortMode to 1 and puts the up arrow on
        // header 1.
        ss[sortType].setCompoundDrawables(null, null, top, null);

        sortType = type;

        // Both tabs reload, not only the visible one, so switching tabs later shows the same
        // ordering.
        getData1();
        getData2();
    }
}
