/*
 * Signs a user in with a phone number and a texted verification code. Tapping get-code first
 * checks the phone with the server through validate, then getCode requests a code and starts a
 * 60-second countdown that disables the get-code text until it ends. login checks the inputs and
 * the consent box, posts phone and code for a token and fills the static UserInfo fields. It then
 * fetches the profile by user type and opens HomeActivity. A result from the register screen fills
 * in the phone, and the login_message button closes this screen.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.data.UserData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.HashMap;

/**
 * 验证码登录
 */

public class LoginMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvGetCode;
    private EditText mEtPhone;
    private EditText mEtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_message);

        mTvGetCode = findViewById(R.id.tvGetCode);
        mEtPhone = findViewById(R.id.etPhone);
        mEtCode = findViewById(R.id.etCode);
        findViewById(R.id.jianWei).setOnClickListener(this);
        if (AppInfo.versionDevice.equals("PDA")) {
            findViewById(R.id.jianWei).setVisibility(View.GONE);
        }
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.login_message).setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);

        ImageView imgBg = findViewById(R.id.img_bg);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgBg.getLayoutParams();
        lp.height = ScreenInfo.WIDTH >> 1;
        imgBg.setLayoutParams(lp);
        TextView tvDes = findViewById(R.id.tvDes);
        tvDes.setText(Html.fromHtml("阅读并同意<font color = '#E8604E'><a href=''>《用户协议》和《隐私政策》</a></font>"));
        tvDes.setOnClickListener(this);
    }

    /**
     * Phone must be exactly 11 characters (length only, digits are not checked), then the code
     * non-empty, then the consent box ticked; the first failing check shows its message and stops.
     */
    private void login() {
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        if (phone.length() != 11) {
            Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Snackbar.make(mEtPhone, "请输入验证码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!((CheckBox) findViewById(R.id.checkBox)).isChecked()) {
            toast("请阅读并同意用户协议和隐私政策");
            return;
        }
        isShowLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("veriCode", code);
        OkHttpManager.post("/api/appVeriCodeToken", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                toast("登录成功");
                JsonObject jo = mGson.fromJson(response, JsonObject.class);
                jo = jo.get("data").getAsJsonObject();
                UserInfo.userType = jo.get("userType").getAsString();
                UserInfo.token = jo.get("token").getAsString();
                UserInfo.userId = jo.get("userId").getAsInt();
                if (jo.has("isChild")) {
                    UserInfo.isChild = jo.get("isChild").getAsString();
                }
                UserInfo.isLogin = true;
                UserInfo.login_phone = phone;
                // Type "1" and "2" pick the member and agency paths; any other value, including
                // null, uses the third path.
                String url = "1".equals(UserInfo.userType) ? "/gpAppMember/selectById?id="
                        : "2".equals(UserInfo.userType) ? "/gpAgencyInform/get?id=" : "/gpCounterfeit/selectById?id=";
                // This profile request shows no loading indicator and sets no push alias, unlike
                // getUserData in LoginActivity.
                OkHttpManager.get(url + UserInfo.userId, new OkHttpManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        UserInfo.userData = mGson.fromJson(response, UserData.class);
                        UserInfo.uuid = String.valueOf(UserInfo.userData.getData().getUuid());
                        UserInfo.phone = UserInfo.userData.getData().getTelephone();
                        UserInfo.isTwoLevelDear = UserInfo.userData.getData().getSupId() != 0;
                        startActivity(new Intent(mCurrentActivity, HomeActivity.class));
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        Snackbar.make(mEtPhone, errorMessage, Snackbar.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                isShowLoading(false);
                Snackbar.make(mEtPhone, errorMessage, Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jianWei:
                askForJianWeiPermission();
                break;
            case R.id.tvDes:
                Intent intent = new Intent(mCurrentActivity, WebViewActivity.class);
                intent.putExtra("url", "file:////android_asset/yin_si.html");
                intent.putExtra("title", "隐私权相关政策");
                startActivity(intent);
                break;
            case R.id.btn:
                hideInput();
                login();
                break;
            case R.id.register:
                startActivityForResult(new Intent(mCurrentActivity, RegisterActivity.class), 100);
                break;
            case R.id.clear:
                mEtCode.setText("");
                break;
            case R.id.login_message:
                finish();
                break;
            case R.id.tvGetCode:
                hideInput();
                validate();
                break;
        }
    }

    /**
     * Created in an instance initializer so it exists before onCreate runs; onDestroy cancels it
     * so no tick updates views of a destroyed screen.
     */
    MyTime mMyTime;
    /**
     * 60 000 ms in total, ticking every 1000 ms as passed to MyTime.
     */
    long time = 60 * 1000;

    {
        mMyTime = new MyTime(time, 1000);
    }

    @Override
    protected void onDestroy() {
        mMyTime.cancel();
        super.onDestroy();
    }

    /**
     * Asks the server about the phone before a code is requested. A success response only shows
     * its msg. getCode is called from the failure callback when that callback reports code 200,
     * and any other failure shows its error text.
     */
    private void validate() {
        String phone = mEtPhone.getText().toString();
        if (phone.length() != 11) {
            Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        isShowLoading(true);
        OkHttpManager.get("/GpAppUser/app/phoneIsRight?phone=".concat(phone), new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                JsonObject j = mGson.fromJson(response, JsonObject.class);
                String msg = j.get("msg").getAsString();
                toast(msg);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                isShowLoading(false);
                if (200 == code) {
                    getCode();
                } else {
                    toast(errorMessage);
                }

            }
        });
    }

    /**
     * Re-reads and re-checks the phone, since the field may have changed while validate was
     * waiting. On success the countdown starts; on failure the get-code text stays enabled.
     */
    private void getCode() {
        String phone = mEtPhone.getText().toString();
        if (phone.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        isShowLoading(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        OkHttpManager.post("/GpAppUser/app/veriCode", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                mMyTime.start();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                toast(errorMessage);
                isShowLoading(false);
            }
        });
    }


    private class MyTime extends CountDownTimer {
        //构造器
        private MyTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时期间  每隔1秒都会调用
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59 500 ms left shows 59s.
            long seconds = millisUntilFinished / 1000;
            mTvGetCode.setText("重新获取" + String.valueOf(seconds) + "s");
            // Disabled on every tick, so the get-code text cannot be tapped again until onFinish
            // turns it back on.
            mTvGetCode.setEnabled(false);
        }

        //计时结束 时调用..
        @Override
        public void onFinish() {
            //将获取验证码的TextView设置为可用
            mTvGetCode.setText("获取验证码");
            mTvGetCode.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the register screen is started for a result here; a RESULT_OK result must carry a
        // phone extra, since its length is read next.
        if (resultCode == RESULT_OK) {
            final String phone = data.getStringExtra("phone");
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length());
        }
    }
}
