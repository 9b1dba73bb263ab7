/*
 * Resets the user's password from a phone number, a verification code and a new password. getCode
 * sends the phone number to the code endpoint and, only on success, starts a 60-second countdown
 * that keeps the get-code label disabled until it ends. modify checks the three fields locally,
 * then posts them. On success it clears the login flag, the token and the saved password, and
 * opens LoginActivity. The countdown is built with the activity and cancelled in onDestroy, so its
 * ticks stop writing to the label once the screen is destroyed.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class AcountSaveActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView mTvGetCode;
    /**
     * 验证码
     */
    private EditText mEtCode;
    private EditText mEtPhone;
    /**
     * 密码
     */
    private EditText mEtPw;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_save);
        mTvGetCode = findViewById(R.id.tvGetCode);

        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear_pw).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);

        mTvGetCode.setOnClickListener(this);
        mEtPhone = findViewById(R.id.etPhone);
        // When a phone number is already known it is filled in and locked, so the code and the
        // reset both use that number.
        if (!TextUtils.isEmpty(UserInfo.phone)){
            mEtPhone.setText(UserInfo.phone);
            mEtPhone.setEnabled(false);
        }

        mEtPw = findViewById(R.id.etPw);
        mEtCode = findViewById(R.id.etCode);

    }

    private void modify() {
        String phone = mEtPhone.getText().toString();
        String password = mEtPw.getText().toString();
        String veriCode = mEtCode.getText().toString();

        // Only the length is checked: any 11 characters pass, and anything shorter or longer stops
        // here before the network call.
        if (phone.length()!=11){
            toast( "请输入正确的手机号码");
            return;
        }

        if(TextUtils.isEmpty(veriCode)) {
            toast("请输入验证码");
            return;
        }


        if (TextUtils.isEmpty(password)){
            toast( "请输入密码");
            return;
        }

        // The two lookaheads reject a password made only of digits or only of letters, and the
        // class then allows 6 to 20 letters or digits. For example "abc123" passes, "123456" fails
        // as all digits, and "abc12" fails at 5 characters.
        if(!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)){
            toast("密码必须是数字和字母的组合，6-20位，字母区分大小写");
            return;
        }
        isShowLoading(true);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("password", password);
        paramsMap.put("veriCode", veriCode);

        OkHttpManager.post("/GpAppUser/app/updatePassword", paramsMap, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                toast("修改成功,请重新登录");
                // Clearing the token and the stored password means the next screen cannot reuse
                // the old credentials, so the user must log in with the new one. This activity is
                // not finished here.
                UserInfo.isLogin = false;
                UserInfo.token = "";
                SharedPreferencesUtil.putString(mCurrentActivity, "password", "");
                Intent intent = new Intent(mCurrentActivity, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                isShowLoading(false);
                toast(errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                mEtCode.setText("");
                break;

            case R.id.back:
                finish();
                break;

            case R.id.clear_pw:
                mEtPw.setText("");
                break;

            case R.id.btn:
                modify();
                break;

            case R.id.tvGetCode:
                getCode();
                break;

        }


    }

    /**
     * time must stay declared above mMyTime. Field initializers run in order, and if they were
     * swapped the timer would be built with a duration of 0.
     */
    long time = 60 * 1000;
    MyTime mMyTime = new MyTime(time, 1 * 1000);


    @Override
    protected void onDestroy() {
        mMyTime.cancel();
        super.onDestroy();
    }

    private void getCode() {
        String phone = mEtPhone.getText().toString();

        // This uses the same 11-character rule as modify, but shows a Snackbar anchored to the
        // phone field instead of a toast.
        if (phone.length()!=11){
            Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        isShowLoading(true);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);

        OkHttpManager.post("/GpAppUser/app/veriCode", paramsMap, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(final String response) {
                isShowLoading(false);
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the label clickable.
                mMyTime.start();
                mGson.fromJson(response, JsonObject.class).get("data").getAsString();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                toast(errorMessage);
                isShowLoading(false);
            }
        });



    }

    /**
     * Counts down on mTvGetCode, disabling it while time remains and restoring its text and click
     * state when it finishes.
     */
    private class MyTime extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         */
        private MyTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, 4,500 ms left shows "4s", so the label
            // reaches 0s shortly before onFinish runs.
            long s = millisUntilFinished / 1000;
            mTvGetCode.setText("重新获取".concat(String.valueOf(s)).concat("s"));
            mTvGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mTvGetCode.setText("获取验证码");
            mTvGetCode.setEnabled(true);
        }

    }


}
