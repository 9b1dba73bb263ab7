/*
 * Lets the logged-in user spend a member's points. The member is identified by scanning a QR code
 * or by typing a number into a dialog, and both routes end in getUserIdInfo. A successful lookup
 * stores the member number, server id and available points in fields, and exchange() checks the
 * form against those fields before posting. A lookup must therefore succeed before an exchange can
 * be sent. The "tag" intent extra switches the screen to the second-level dealer variant, which
 * changes the labels and the request keys and endpoints in both the lookup and the exchange.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data10;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.HashMap;

import org.json.JSONObject;

/*
销售商积分兑换
 */
public class ScoreExchangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tvNum shows the looked-up member number followed by the nickname; tvScore shows that
     * member's available points.
     */
    private TextView tvNum, tvScore;
    private TextView next;
    private EditText etScore, etDes;
    /**
     * Member number text from the last successful lookup, null until then and after a failed one,
     * so exchange() refuses while it is empty.
     */
    private String UserId;
    /**
     * id is the server-side member id returned by the lookup and sent in the exchange;
     * integralDetails is the available points, the upper limit for one exchange.
     */
    private int id, integralDetails;
    /**
     * Set once in doDifference; it chooses the parameter keys and endpoints in getUserIdInfo and
     * exchange.
     */
    private boolean isDealer = false;                     //顶级经销商？

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_exchange);
        tvNum = findViewById(R.id.input);
        tvScore = findViewById(R.id.tv1);
        next = findViewById(R.id.next);
        etScore = findViewById(R.id.etScore);
        etDes = findViewById(R.id.etDes);
        // Must run after setContentView, because it looks up views in the inflated layout.
        doDifference();
        RadioGroup radioGroup = findViewById(R.id.rg);
        findViewById(R.id.fl).setOnClickListener(this);
        next.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        // The checked button only changes the label on next; onClick calls exchange() whichever
        // one is checked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        next.setText("确认兑换");
                        break;
                    case R.id.rb2:
                        next.setText("下一步");
                }
            }
        });
    }

    private void doDifference() { //根据intent的extra区分顶级和普通经销商
        // The assignment records the flag and branches on it in one step; without the extra the
        // layout's default texts stay.
        if (isDealer = getIntent().hasExtra("tag")) {
            TextView tvTag = findViewById(R.id.tvTag);
            // R.id.input is the same view held in tvNum, so this hint is overwritten by the first
            // successful lookup.
            TextView tvInput = findViewById(R.id.input);
            TextView tvTitle = findViewById(R.id.title);
            tvTag.setText("二级经销商");
            tvInput.setText(R.string.tips2);
            tvTitle.setText("商用销分");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                // Starts the ZXing scanner for QR codes only; the scanned text comes back through
                // onActivityResult.
                IntentIntegrator scan = new IntentIntegrator(mCurrentActivity);
                scan.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                scan.setPrompt("扫描二维码");
                scan.setCameraId(0);
                scan.setBeepEnabled(false);
                scan.setBarcodeImageEnabled(false);
                scan.setOrientationLocked(false);
                scan.initiateScan();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.next:
                exchange();
                break;
            case R.id.fl:
                showMemberNumDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are ignored; null contents means the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                toast("取消扫描");
            } else {
                // The scanned text is used directly as the member number; non-numeric text fails
                // in getUserIdInfo's Integer.valueOf and is reported by its catch block.
                String id = result.getContents();
                getUserIdInfo(id);
            }
        }
    }

    /**
     * Typed input goes through the same lookup as a scan; an empty entry is dropped without a
     * message.
     */
    private void showMemberNumDialog() {
        View v = View.inflate(mCurrentActivity, R.layout.dialog_input, null);
        final EditText et = v.findViewById(R.id.et);
        et.setHint("请输入会员编号");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.inputDialog1);
        builder.setTitle("请输入")
                .setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String s = et.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            getUserIdInfo(s);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Not cancelable, so the only way to close it is the button, which also finishes the screen.
     */
    public void showSucceedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setMessage("兑换成功").setCancelable(false).setTitle("兑换提示").setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScoreExchangeActivity.this.finish();
            }
        }).show();
    }

    /**
     * Checks run in this order: member looked up, points entered, at least 1, no more than
     * available, reason given. With 50 available, entering 80 shows "积分不足" and no request is sent.
     */
    private void exchange() {
        String score = etScore.getText().toString();
        String msg = etDes.getText().toString();
        if (TextUtils.isEmpty(UserId)){
            toast("请输入正确的会员id");
            return;
        }
        if (TextUtils.isEmpty(score)) {
            toast("请输入积分");
            return;
        }
        int i = Integer.parseInt(score);
        if (i<1) {
            toast("积分不能为0");
            return;
        }
        if (i > integralDetails){
            toast("积分不足");
            return;
        }
        if (TextUtils.isEmpty(msg)){
            toast("请填写兑换理由");
            return;
        }
        isShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("integral", score);                    //积分
        map.put("remark", msg);                        //备注
        // The current user goes in as the first or agency id; the target is the server id from the
        // lookup, not the typed member number.
        if (isDealer){                                 //选择顶级时
            map.put("firstId", String.valueOf(UserInfo.userId));
            map.put("secondId", String.valueOf(id));
        }else {
            map.put("agencyId", String.valueOf(UserInfo.userId));
            map.put("memberId", String.valueOf(id));
        }
        // Chosen by the same flag as the keys, so keys and endpoint always belong to the same
        // variant.
        String url = isDealer ? "/secondIntegral/integralExchange" : "/gpIntegralConsume/addConsumeConvert";
        OkHttpManager.post(url, map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The loading indicator is hidden in both callbacks before any other UI change.
                isShowLoading(false);
                showSucceedDialog();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                isShowLoading(false);
                toast(errorMsg);
            }
        });
    }

    /**
     * The parameter shadows the field; the field is only written inside onSuccess, so a lookup
     * still in flight cannot enable exchange().
     */
    private void getUserIdInfo(String UserId) {        //根据会员唯一编号查询信息

        // The member key differs between variants as well as the agency key: secondId for dealers,
        // memberNum otherwise.
        String agencyIdKey, userIdKey, url;            //差分参数
        if (isDealer){ agencyIdKey = "firstId"; userIdKey = "secondId"; url = "/secondIntegral/integralSelect"; }
        else { agencyIdKey = "agencyId"; userIdKey = "memberNum"; url = "/gpIntegralConsume/getMemberIntegralByAgency"; }

        // Catches the NumberFormatException from Integer.valueOf and the JSONException from put,
        // so input such as "A12" only hides the loader and shows "没有查询到此用户".
        try{
            isShowLoading(true);
            JSONObject json = new JSONObject();
            json.put(agencyIdKey, String.valueOf(UserInfo.userId ));
            // Parsed so the JSON value is a number rather than a string; "0012" is sent as 12.
            json.put(userIdKey, Integer.valueOf(UserId));                  //注意这里是Integer
            OkHttpManager.post(url, json, new OkHttpManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    isShowLoading(false);
                    // Resets the text to the number before appending the nickname, giving e.g.
                    // "1024 (name)" rather than stacking names from earlier lookups.
                    tvNum.setText(UserId);                                      //设置Id
                    ScoreExchangeActivity.this.UserId = UserId;
                    Data10 data = mGson.fromJson(response, Data10.class);
                    id = data.getData().getId();                                // 保存 id
                    integralDetails = data.getData().getIntegralDetails();      // 总积分
                    tvNum.append(" (" + data.getData().getNickname() + ")");
                    // Html.fromHtml renders the points figure inside the label in red.
                    String text1 = "消耗积分 (<font color='#EA5656'>" + integralDetails + "</font>)";
                    tvScore.setText(Html.fromHtml(text1));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The labels are reset and UserId cleared, so exchange() refuses until a
                    // lookup succeeds again.
                    ScoreExchangeActivity.this.UserId = null;
                    tvNum.setText(R.string.tips1);
                    tvScore.setText("消耗积分");
                    isShowLoading(false);
                    toast(errorMsg);
                }
            });
        }catch (Exception e){
            isShowLoading(false);
            toast("没有查询到此用户");
        }
    }

}
