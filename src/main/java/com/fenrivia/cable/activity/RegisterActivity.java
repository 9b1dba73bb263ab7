/*
 * Registration screen that signs up a phone-number account. On creation it loads an image captcha,
 * which fills mIvCode and stores the captcha's time token in code_time. Tapping get-code first
 * asks the server whether the phone is acceptable, and only then posts the phone, the typed
 * captcha text and code_time to request an SMS code; success starts the 60-second mMyTime
 * countdown that disables the button. Register checks the fields locally, posts them, and on
 * success returns the phone to the caller as a RESULT_OK result and finishes.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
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
import com.fenrivia.cable.http.OkHttpManager;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhone, mEtPw, mEtCode, mEtCodeImg;
    private TextView mTvGetCode;
    private ImageView mIvCode;


    /**
     * Countdown length in milliseconds; with the 1,000 ms tick below, the button label counts down
     * from about 60 seconds.
     */
    long time = 60 * 1000;
    /**
     * One timer per activity, started by each successful SMS request and cancelled in onDestroy.
     */
    MyTime mMyTime = new MyTime(time, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.jianWei).setOnClickListener(this);
        // On PDA devices the jianWei entry is hidden, though its click listener was already set
        // above.
        if (AppInfo.versionDevice.equals("PDA")) {//PDA
            findViewById(R.id.jianWei).setVisibility(View.GONE);
        }
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.clear_pw).setOnClickListener(this);
        mEtPhone = findViewById(R.id.etPhone);
        mEtPw = findViewById(R.id.etPw);
        mEtCode = findViewById(R.id.etCode);
        mIvCode = findViewById(R.id.ivYZM);
        mIvCode.setOnClickListener(this);
        mEtCodeImg = findViewById(R.id.etYZM);
        mTvGetCode = findViewById(R.id.tvGetCode);
        mTvGetCode.setOnClickListener(this);
        ImageView imgBg = findViewById(R.id.img_bg);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgBg.getLayoutParams();
        // Shifting right by one halves the screen width, so a 1080 px wide screen gives the
        // background image a height of 540 px.
        params.height = ScreenInfo.WIDTH >> 1;
        imgBg.setLayoutParams(params);

        TextView tvDes = findViewById(R.id.tvDes);
        tvDes.setText(Html.fromHtml("阅读并同意<font color = '#E8604E'><a href=''>《用户协议》和《隐私政策》</a></font>"));
        tvDes.setOnClickListener(this);

        // Loads the first captcha at once, because getCode posts the code_time that this request
        // stores.
        getImageCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jianWei:
                askForJianWeiPermission();
                break;
            case R.id.login:
                finish();
                break;
            case R.id.btn:
                hideInput();
                register();
                break;
            case R.id.clear:
                mEtCode.setText("");
                break;
            case R.id.clear_pw:
                mEtPw.setText("");
                break;
            case R.id.tvGetCode:
                hideInput();
                // Get-code does not request the SMS directly; validate checks the phone with the
                // server first and calls getCode only on success.
                validate();
                break;
            case R.id.ivYZM:
                // Tapping the captcha image loads a new one, replacing both the picture and
                // code_time.
                getImageCode();
                break;
            case R.id.tvDes:
                Intent intent = new Intent(mCurrentActivity, WebViewActivity.class);
                intent.putExtra("url", "file:////android_asset/yin_si.html");
                intent.putExtra("title", "隐私权相关政策");
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and returns: the phone must be
     * exactly 11 characters (a 10-character entry fails), then the code and password must be
     * non-empty, then the agreement box must be ticked, then the password must match the pattern.
     * Nothing is sent unless every check passes.
     */
    private void register() {
        final String phone = mEtPhone.getText().toString();
        String password = mEtPw.getText().toString();
        String code = mEtCode.getText().toString();
        if (phone.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        } else if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            toast("请输入密码");
            return;
        }

        CheckBox checkBox = findViewById(R.id.checkBox);
        if (!checkBox.isChecked()) {
            toast("请阅读并同意用户协议和隐私政策");
            return;
        }

        // The pattern allows 6 to 20 ASCII letters or digits, and its two lookaheads reject
        // all-digit and all-letter passwords: "abc123" passes, "123456" and "abcdef" fail, "abc12"
        // is too short and "abc_123" has a disallowed character.
        if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)) {
            toast("密码必须是数字和字母的组合，6-20位，字母区分大小写");
            return;
        }
        isShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("veriCode", code);
        map.put("password", password);
        OkHttpManager.post("/GpAppUser/app/register", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                Snackbar.make(mEtPhone, "注册成功", Snackbar.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                // The caller reads the registered number from the "phone" extra of this RESULT_OK
                // intent.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the server message is shown and the form stays filled so the user can
                // retry.
                isShowLoading(false);
                toast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick or onFinish calls from updating mTvGetCode after the
        // screen is gone.
        mMyTime.cancel();
        super.onDestroy();
    }

    private void validate() {
        final String phone = mEtPhone.getText().toString();
        if (phone.length() != 11) {
            Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        isShowLoading(true);
        // The 11-character phone is appended to the query string as typed.
        OkHttpManager.get("/GpAppUser/app/phoneIsRight?phone=" + phone, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                getCode();
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }

    /**
     * Re-reads the fields because the user may have edited them while validate was waiting; the
     * captcha text must be non-empty, and code_time pairs it with the captcha currently shown.
     */
    private void getCode() {
        String phone = mEtPhone.getText().toString();
        String imgCode = mEtCodeImg.getText().toString();
        if (phone.length() != 11) {
            Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (imgCode.length() == 0) {
            Snackbar.make(mEtPhone, "请输入图形验证码", Snackbar.LENGTH_SHORT).show();
            return;
        }
        isShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", imgCode);
        map.put("time", code_time);

        OkHttpManager.post("/GpAppUser/app/veriCode", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                // The countdown starts only after the server accepted the request, so a failed
                // request leaves the button enabled.
                mMyTime.start();
                JsonObject jsonObject = mGson.fromJson(response, JsonObject.class);
                jsonObject.get("data").getAsString();
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
                isShowLoading(false);
            }
        });
    }

    /**
     * Time token of the captcha currently displayed; it stays null until the first captcha loads
     * and is overwritten on every reload.
     */
    private String code_time;

    /**
     * Expects "data.code" to hold a Base64-encoded image and "data.time" its token; the bytes are
     * decoded to a bitmap for mIvCode. No loading indicator is shown for this request.
     */
    private void getImageCode() {
        OkHttpManager.get("/imgcode/loadImgCode", new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = mGson.fromJson(response, JsonObject.class);
                String codeb64 = jsonObject.get("data").getAsJsonObject().get("code").getAsString();
                byte[] decode = Base64.decode(codeb64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                mIvCode.setImageBitmap(bitmap);

                code_time = jsonObject.get("data").getAsJsonObject().get("time").getAsString();
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }
        });
    }

    /**
     * Each tick shows the remaining seconds on the get-code button and keeps it disabled; onFinish
     * restores the original label and enables it again.
     */
    private class MyTime extends CountDownTimer {

        private MyTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remainder, so 59,400 ms left shows 59s.
            long seconds = millisUntilFinished / 1000;
            mTvGetCode.setText("重新获取".concat(String.valueOf(seconds)).concat("s"));
            mTvGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mTvGetCode.setText("获取验证码");
            mTvGetCode.setEnabled(true);
        }
    }

}
