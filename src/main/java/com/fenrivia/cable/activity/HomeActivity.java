/*
 * Builds the signed-in home screen: it reads the static user session, picks a menu list and a list
 * or grid view by user type, and opens the chosen screen when an entry is tapped. onCreate must
 * find the score and QR views before do_different fills list_ui and sets mColletionView, and
 * initUI then binds both, so the order of those calls matters. Header buttons, dealer buttons and
 * the two choice dialogs all go through one debounced onClick. A broadcast carrying scan details
 * triggers a POST whose reply message is shown in a dialog; the receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.app.ActivityManager;
import com.fenrivia.cable.base.HomeBaseActivity;
import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.data.UserData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.utils.QRUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends HomeBaseActivity implements View.OnClickListener {

    /**
     * Menu entries in display order; the adapter reads this list and the click handler indexes it
     * by position, and do_different always appends the version row last.
     */
    private List<HomeUIMenuData> list_ui = new ArrayList<>(7);
    /**
     * Parsed once when the activity object is built, so UserInfo.userType must already hold a
     * decimal integer then; a non-numeric value makes parseInt throw NumberFormatException.
     */
    private final int userType = Integer.parseInt(UserInfo.userType);
    private ImageView img_qr;
    private TextView tvScore;
    /**
     * Whichever of the list or the grid do_different made visible; initUI binds the adapter and
     * the click handler to it.
     */
    private AbsListView mColletionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without user data this screen hands over to the login screen below, and the next Home checks.
        if (!Common.isUpdate && UserInfo.userData != null)
            checkUpdate(false);
        ActivityManager.getActivityManager().removeAllActivityExceptcurrentActivity();
        setContentView(R.layout.activity_home);
        tvScore = findViewById(R.id.tvScore);
        img_qr = findViewById(R.id.erWeiMa);
        // Must follow the two findViewById calls above, since do_different writes to tvScore and
        // reads img_qr's visibility.
        do_different();
        // 进程被回收后重建时没有用户数据, 也就没有菜单: 回到登录页重新登录
        if (UserInfo.userData == null) {
            startActivity(new Intent(mCurrentActivity, LoginActivity.class));
            finish();
        } else initUI();

        // Registered even on the path that finishes early, which keeps the unconditional
        // unregisterReceiver in onDestroy matched; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(getScoreReceiver, new IntentFilter(Common.GET_SCORE));
    }

    /**
     * Fills the profile header and list_ui for the current user type and picks mColletionView;
     * with no user data it returns at once and leaves the list empty.
     */
    private void do_different() {
        if (UserInfo.userData == null) return;
        UserData.DataBean data = UserInfo.userData.getData();

        final TextView tvName = findViewById(R.id.tvName);
        TextView tvId = findViewById(R.id.tvId);
        TextView tvPhone = findViewById(R.id.tvPhone);

        tvName.setText(data.getNickname());
        tvId.setText(String.format(Locale.CHINA, "ID：%s", data.getUuid()));
        tvPhone.setText(data.getTelephone());
        if (img_qr.getVisibility() == View.VISIBLE) {
            String url = "http://qr.liantu.com/api.php?text=" + data.getUuid();
            ImageLoader.getInstance().displayImage(url, img_qr);
        }
        final ListView listView = findViewById(R.id.listView);
        listView.addFooterView(new View(this));
        GridView gridView = findViewById(R.id.gridView);
        // Each case picks the visible collection view and builds its menu; the shared policy and
        // version rows are appended after the switch.
        switch (userType) {
            case Common.user_type_hui_yuan: {
                listView.setVisibility(View.VISIBLE);
                mColletionView = listView;
                // This override adds extra tag 1 to the same ScoreListActivity that the next entry
                // opens without it, so one screen serves both records.
                list_ui.add(new HomeUIMenuData("积分明细", R.drawable.home_jifenmingxi, ScoreListActivity.class) {
                    @Override
                    public void start_activity() {
                        Intent intent = new Intent(mCurrentActivity, activity);
                        intent.putExtra("tag", 1);
                        startActivity(intent);
                    }
                });
                list_ui.add(new HomeUIMenuData("销分明细", R.drawable.dealer_tv2, ScoreListActivity.class));
                list_ui.add(new HomeUIMenuData("交易记录", R.drawable.dealer_tv5, OutRecordListActivityHuiYuan.class));
                list_ui.add(new HomeUIMenuData("经销商列表", R.drawable.dealer_tv3, DealerListActivity.class));
                list_ui.add(new HomeUIMenuData("账号安全", R.drawable.dealer_tv8, ForgetActivity.class));
                list_ui.add(new HomeUIMenuData("注销账号", R.drawable.login_clear, LogOutActivity.class));

                // The current score goes in the header; the earned and spent counts become the
                // counts of the first two entries, e.g. a getScore_count_get of 12 shows as "12
                // 条".
                tvScore.setText(String.valueOf(data.getScore_current()));
                list_ui.get(0).count = String.valueOf(data.getScore_count_get());
                list_ui.get(1).count = String.valueOf(data.getScore_count_pay());
                break;
            }
            case Common.user_type_jing_xiao_shang: {
                gridView.setVisibility(View.VISIBLE);
                mColletionView = gridView;
                list_ui.add(new HomeUIMenuData("交易记录", OutRecordListActivity.class));
                list_ui.add(new HomeUIMenuData("销分明细", ScoreListDealerActivity.class));
                list_ui.add(new HomeUIMenuData("会员明细", VipListActivity.class));
                // Child accounts keep only the first three entries and show their login phone in
                // place of a score; main accounts get four more entries and the score text is
                // hidden but keeps its space.
                if ("1".equals(UserInfo.isChild)) {
                    tvScore.setCompoundDrawables(null, null, null, null);
                    tvScore.setTextColor(0xFF555555);
                    tvScore.setText("子账号：".concat(UserInfo.login_phone));
                } else {
                    list_ui.add(new HomeUIMenuData("特定会员\n申请记录", AskForActivity.class));
                    list_ui.add(new HomeUIMenuData("子账号管理", ChildUserNameActivity.class));
                    list_ui.add(new HomeUIMenuData("我的二级\n经销商", DealerListActivity1.class));
                    list_ui.add(new HomeUIMenuData("账号安全", ForgetActivity.class));
                    tvScore.setVisibility(View.INVISIBLE);
                }
                findViewById(R.id.liScan).setVisibility(View.GONE);
                // The dealer button bar exists only in this branch: the stub is inflated here,
                // once per onCreate, and its three buttons feed onClick, where scan_dealer reaches
                // the default branch.
                View inflate = ((ViewStub) findViewById(R.id.viewStub)).inflate();
                inflate.findViewById(R.id.out).setOnClickListener(this);
                inflate.findViewById(R.id.scan_dealer).setOnClickListener(this);
                inflate.findViewById(R.id.score).setOnClickListener(this);

                if (UserInfo.isTwoLevelDear) {
                    list_ui.add(new HomeUIMenuData("积分获取", ScoreRecordForTwoActivity.class));
                    // Index 5 is the second-level dealer entry, which only main accounts have; a
                    // child account has just four entries at this point, hence the guard.
                    if (!"1".equals(UserInfo.isChild)) list_ui.get(5).name_menu = "我的一级\n经销商";
                    // Worked sizes: a main account has 8 entries by now, so the exchange entry
                    // goes in at 6, ahead of the score entry; a child account has 4, so min gives
                    // 4 and it is appended.
                    list_ui.add(Math.min(6, list_ui.size()), new HomeUIMenuData("我的兑换", ScoreListDealerActivity.class) {
                        @Override
                        public void start_activity() {
                            Intent intent = new Intent(mCurrentActivity, activity);
                            intent.putExtra("tag", 1);
                            startActivity(intent);
                        }
                    });
                }
                tvName.setCompoundDrawables(null, null, null, null);
                break;
            }
            case Common.user_type_da_jia: {
                findViewById(R.id.scan2).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mColletionView = listView;
                list_ui.add(new HomeUIMenuData("工作记录", R.drawable.home_work_record, WorkRecordActivity.class));
                list_ui.add(new HomeUIMenuData("账号安全", R.drawable.dealer_tv8, ForgetActivity.class));
                img_qr.setVisibility(View.GONE);
                tvScore.setCompoundDrawables(null, null, null, null);
                tvScore.setTextColor(0xFF555555);
                tvScore.setGravity(Gravity.END);
                tvName.setCompoundDrawables(null, null, null, null);
                // For this type the score slot shows the department text, right-aligned and
                // without the score icon.
                tvScore.setText(UserInfo.userData.getData().getDepartment());
                break;
            }
        }
        // The dealer grid uses a two-line label; the same text becomes the web page title in the
        // override below.
        String userString = userType == Common.user_type_jing_xiao_shang ? "用户协议与\n隐私政策" : "用户协议与隐私政策";
        list_ui.add(new HomeUIMenuData(userString, R.drawable.home_user_pol, WebViewActivity.class) {
            @Override
            public void start_activity() {
                Intent intent = new Intent(mCurrentActivity, activity);
                intent.putExtra("url", "file:////android_asset/yin_si.html");
                intent.putExtra("title", name_menu);
                startActivity(intent);
            }
        });
        // Version row with no target activity; initUI's click handler catches the last row and
        // runs an update check instead of calling start_activity.
        list_ui.add(new HomeUIMenuData(String.format("版本:%s", AppInfo.versionName), null));
    }


    /**
     * Expects a string-array extra named array with at least five items in the order loop value,
     * phone, province, city, area; the map built from them is posted by getScore.
     */
    private BroadcastReceiver getScoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] array = intent.getStringArrayExtra("array");
            HashMap<String, String> objectHashMap = new HashMap<>(5);
            objectHashMap.put("loopValue", array[0]);
            objectHashMap.put("phone", array[1]);
            objectHashMap.put("pro", array[2]);
            objectHashMap.put("city", array[3]);
            objectHashMap.put("area", array[4]);
            getScore(objectHashMap);
        }
    };

    /**
     * Must run after do_different, since it binds mColletionView and list_ui that do_different
     * prepared.
     */
    private void initUI() {
        findViewById(R.id.loginOut).setOnClickListener(this);
        findViewById(R.id.rl).setOnClickListener(this);
        img_qr.setOnClickListener(this);
        findViewById(R.id.message).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.scan2).setOnClickListener(this);

        // Dealers get the grid item layout, every other type the list item layout.
        int layoutID = Integer.parseInt(UserInfo.userType) == Common.user_type_jing_xiao_shang ? R.layout.item_home_menu2 : R.layout.item_home_menu;
        final CommonAdapter adapter = new CommonAdapter<HomeUIMenuData>(mCurrentActivity, list_ui, layoutID) {
            @Override
            protected void convert(ViewHolder holder, HomeUIMenuData item) {
                // Entries built without an icon carry resource 0; an empty count leaves the count
                // text blank, otherwise it gets the suffix, e.g. "3" shows as "3 条".
                holder.setText(R.id.tv_name_menu, item.name_menu)
                        .setImageResource(R.id.img_ui, item.img_resource)
                        .setTextColorRes(R.id.tv_score_count, R.color.home_tv_left)
                        .setText(R.id.tv_score_count, TextUtils.isEmpty(item.count) ? "" : item.count.concat(" 条"));
            }
        };
        mColletionView.setAdapter(adapter);
        mColletionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares the row id with the last index, so a tap on the version row runs a
                // manual update check; every other row starts its own entry's screen.
                if (id == list_ui.size() - 1) {
                    checkUpdate(true);
                } else {
                    list_ui.get(position).start_activity();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Debounce shared by all buttons: after a tap accepted at 5000 ms, one at 5800 ms gives
        // 800 ≤ 1000 and is ignored, one at 6001 ms passes. The first tap always passes since
        // lastClickTime starts at 0.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime <= MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = nowTime;
        switch (v.getId()) {
            case R.id.erWeiMa:
                showDialogQr();
                break;
            case R.id.loginOut:
                loginOut();
                break;
            case R.id.rl: {//编辑个人信息
                int type = Integer.parseInt(UserInfo.userType);
                // The da_jia type cannot edit its profile; members open EditActivity, dealers
                // EditActivity2, both with request code 100.
                if (type != Common.user_type_da_jia)
                    startActivityForResult(new Intent(mCurrentActivity, type == Common.user_type_hui_yuan ? EditActivity.class : EditActivity2.class), 100);
                break;
            }
            case R.id.message:
                startActivity(new Intent(mCurrentActivity, MessageActivity.class));
                break;
            case R.id.out:
                // The top label opens LingShouActivity without an extra, the bottom label passes
                // its text as the tag extra; see showDialogOut.
                String[] tags = {"零售", "批发"};
                showDialogOut(LingShouActivity.class, tags);
                break;
            // Second-level dealers open the exchange screen directly; other dealers first pick one
            // of two labels in showDialogOut.
            case R.id.score:
                //积分兑换
                if (UserInfo.isTwoLevelDear) {
                    startActivity(new Intent(mCurrentActivity, ScoreExchangeActivity.class));
                } else {
                    String[] tag = {"会员", "商用"};
                    showDialogOut(ScoreExchangeActivity.class, tag);
                }
                break;
            case R.id.scan2:
                // Marks this scan as a score claim before sharing the permission path with scan
                // and scan_dealer.
                Common.isGetScoreByScan = true;
                // falls through to the scan permission request
            default:
                askForJianWeiPermission();
                break;
        }
    }

    /**
     * Time in ms of the last accepted tap, compared against MIN_CLICK_DELAY_TIME in onClick.
     */
    private long lastClickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Shows the user's uuid as a QR code in a dialog.
     */
    public void showDialogQr() {
        AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity, R.style.dialog).create();
        // The window content is set after show(), because the AlertDialog installs its own content
        // on first show and would replace anything set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_erweima);

        ImageView img = window.findViewById(R.id.img);
        // 200 dp converted to pixels, e.g. DENSITY 3.0 gives a 600 by 600 bitmap.
        int size = (int) (ScreenInfo.DENSITY * 200);
        img.setImageBitmap(QRUtil.createQRImage(UserInfo.uuid, size, size));

        dialog.show();
    }

    /**
     * Posts the scan details and reports the server's reply: the msg field of the JSON body on
     * success, the error text on failure; both paths clear the loading indicator through
     * showDialog.
     */
    private void getScore(HashMap<String, String> map) {
        this.isShowLoading(true);
        OkHttpManager.post("/gpEwmInform/getIntetral", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                HomeActivity.this.isShowLoading(false);
                JsonObject jsonObject = new Gson().fromJson(result, JsonObject.class);
                // The reply body must be a JSON object with a string msg field.
                String message = jsonObject.get("msg").getAsString();
                showDialog(message);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showDialog(errorMessage);
            }


            private void showDialog(String message) {
                HomeActivity.this.isShowLoading(false);
                new AlertDialog.Builder(mCurrentActivity)
                        .setTitle("提示")
                        .setNegativeButton("确定", null)
                        .setMessage(message)
                        .show();
            }
        });
    }


    /**
     * One menu row: label, icon resource, optional count text and target activity. It is an inner
     * class so start_activity can call the enclosing activity's startActivity; entries that need
     * extras override it.
     */
    public class HomeUIMenuData {
        int img_resource;
        String name_menu;
        /**
         * Empty by default so rows without a count show no count text.
         */
        String count = "";
        Class<?> activity;

        private HomeUIMenuData(String name_menu, int img_resource, Class<?> activity) {
            this.name_menu = name_menu;
            this.img_resource = img_resource;
            this.activity = activity;
        }

        /**
         * For entries without an icon; the image resource stays 0.
         */
        private HomeUIMenuData(String name_menu, Class<?> activity) {
            this.name_menu = name_menu;
            this.img_resource = 0;
            this.activity = activity;
        }

        public void start_activity() {
            startActivity(new Intent(mCurrentActivity, activity));
        }
    }

    /**
     * Two-choice dialog for one target activity; tag must hold at least two labels. The top choice
     * starts the activity with no extra, the bottom one adds tag[1] under the key tag, so the
     * target tells the two apart by that extra.
     */
    public void showDialogOut(Class<?> activity, String[] tag) {
        AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity, R.style.dialog).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null)
            return;
        // Set after show() for the same reason as in showDialogQr.
        window.setContentView(R.layout.dialog_out);
        dialog.show();

        TextView tvTop = window.findViewById(R.id.tvTop);
        TextView tvBottom = window.findViewById(R.id.tvBottom);
        tvTop.setText(tag[0]);
        tvBottom.setText(tag[1]);

        class MyLister implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Either choice closes the dialog before launching the target.
                dialog.dismiss();
                Intent intent = new Intent(mCurrentActivity, activity);
                switch (v.getId()) {
                    case R.id.tvTop:
                        startActivity(intent);
                        break;
                    case R.id.tvBottom:
                        intent.putExtra("tag", tag[1]);
                        startActivity(intent);
                        break;
                }
            }
        }
        MyLister myLister = new MyLister();
        tvTop.setOnClickListener(myLister);
        tvBottom.setOnClickListener(myLister);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which happens on every path through it.
        unregisterReceiver(getScoreReceiver);
    }
}
