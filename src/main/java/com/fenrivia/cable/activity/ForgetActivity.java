/*
 * Drives a password-reset screen that chains three server calls. On creation an image captcha is
 * fetched, and its timestamp is kept in code_time. Tapping the get-code text first checks the
 * phone; only a failure whose message says the number is already registered continues to getCode.
 * getCode posts the phone, the typed captcha and code_time, then starts a 60-second countdown. The
 * submit button validates all fields, posts the new password with the SMS code, and returns the
 * phone to the caller.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mEtPhone, mEtPw, mEtCode,mEtPwSure,mEtCodeImg;
	private ImageView mIvCode;
	/**
	 * Countdown length in milliseconds (60000); with the 1000 ms interval below, the timer ticks
	 * about once a second.
	 */
	long time = 1000 * 60;
	MyTime mMyTime = new MyTime(time, 1000);
	private TextView mTvGetCode;
	/**
	 * Set only when getImageCode succeeds, so getCode sends whatever captcha timestamp was loaded
	 * most recently, or null if none has loaded yet.
	 */
	private String code_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		mTvGetCode = findViewById(R.id.tvGetCode);
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.clear_pw).setOnClickListener(this);
		findViewById(R.id.clear_pw1).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
		mIvCode = findViewById(R.id.ivYZM);
		mIvCode.setOnClickListener(this);
		mEtCodeImg = findViewById(R.id.etYZM);
		
		ImageView ivBg = findViewById(R.id.img_bg);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ivBg.getLayoutParams();
		// The header height is half the screen width, so a 1080-pixel-wide screen gives 540.
		params1.height = ScreenInfo.WIDTH >> 1;
		ivBg.setLayoutParams(params1);
		
		mEtPhone = findViewById(R.id.etPhone);
		mEtPw = findViewById(R.id.etPw);
		mEtCode = findViewById(R.id.etCode);
		mEtPwSure = findViewById(R.id.etPwSure);
		// Loads the first captcha image straight away so the user can type it before requesting an
		// SMS code.
		getImageCode();
	}
	
	private void modify() {
		final String phone = mEtPhone.getText().toString();
		final String pw = mEtPw.getText().toString();
		String code = mEtCode.getText().toString();
		final String pwSure = mEtPwSure.getText().toString();
		// Checks run in order and each one stops at its first failure, so only one toast appears
		// per tap.
		if (phone.length()!=11) {
			toast("请输入正确的手机号码");
			return;
		}
		else if (TextUtils.isEmpty(code)) {
			toast("请输入验证码");
			return;
		}
		else if (TextUtils.isEmpty(pw)) {
			toast("请输入密码");
			return;
		}
		else if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", pw)) {
			toast("密码必须是数字和字母的组合，6-20位，字母区分大小写");
			return;
		}
		else if (!pw.equals(pwSure)) {
			toast("密码不一致");
			return;
		}
		// The loading indicator is turned off in both callbacks, so it never stays up after the
		// request ends.
		isShowLoading(true);
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("password", pw);
		params.put("veriCode", code);
		OkHttpManager.post("/GpAppUser/app/updatePassword", params, new OkHttpManager.ResultCallback() {
			@Override
			public void onSuccess(String result) {
				isShowLoading(false);
				toast("修改成功");
				Intent intent = new Intent();
				// Passes the phone back to the screen that started this one as a RESULT_OK extra.
				intent.putExtra("phone", phone);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onFailure(int code, String message) {
				isShowLoading(false);
				toast(message);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			mEtCode.setText("");
			break;
		case R.id.tvGetCode:
			// The keyboard is hidden before either request starts so it does not cover the loading
			// indicator or snackbar.
			hideInput();
			validate();
			break;
		case R.id.btn:
			hideInput();
			modify();
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.ivYZM:
			// Tapping the captcha image fetches a new one, which also replaces code_time.
			getImageCode();
			break;
		case R.id.clear_pw:
			mEtPw.setText("");
			break;
		case R.id.clear_pw1:
			mEtPwSure.setText("");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating mTvGetCode after the activity is gone.
		mMyTime.cancel();
		super.onDestroy();
	}

	/**
	 * Disables the get-code text while counting down and shows the remaining seconds, so the user
	 * cannot request another SMS until the countdown ends.
	 */
	private class MyTime extends CountDownTimer{
		
		private MyTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down; 45300 ms shows as 45.
			long l = millisUntilFinished/1000;
			mTvGetCode.setText("重新获取"+String.valueOf(l)+"s");
			mTvGetCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			mTvGetCode.setText("获取验证码");
			mTvGetCode.setEnabled(true);
		}
	}
	
	/**
	 * 验证手机是否被注册
	 */
	private void validate() {
		final String phone = mEtPhone.getText().toString();
		if (phone.length()!=11) {
			Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
			return;
		}
		isShowLoading(true);
		// The phone is appended to the query string as typed; the length check above is its only
		// validation.
		OkHttpManager.get("/GpAppUser/app/phoneIsRight?phone=" + phone, new OkHttpManager.ResultCallback() {
			@Override
			public void onSuccess(String result) {
				isShowLoading(false);
				JsonObject obj = mGson.fromJson(result, JsonObject.class);
				String msg = obj.get("msg").getAsString();
				toast(msg);
			}
			
			@Override
			public void onFailure(int code, String message) {
				isShowLoading(false);
				// The server reports a registered number as a failure, so this failure branch is
				// the one that goes on to request the SMS code, and success only shows its
				// message.
				if (message.contains("已被注册")) {
					getCode();
				}
				else {
					toast(message);
				}
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode() {
		final String phone = mEtPhone.getText().toString();
		String codeimg = mEtCodeImg.getText().toString();
		if (phone.length()!=11) {
			Snackbar.make(mEtPhone, "请输入正确的手机号码", Snackbar.LENGTH_SHORT).show();
			return;
		}
		// An empty image captcha is stopped here, before any request is sent.
		if (codeimg.length()==0) {
			Snackbar.make(mEtPhone, "请输入图形验证码", Snackbar.LENGTH_SHORT).show();
			return;
		}
		isShowLoading(true);
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("code", codeimg);
		params.put("time", code_time);
		OkHttpManager.post("/GpAppUser/app/veriCode", params, new OkHttpManager.ResultCallback() {
			@Override
			public void onSuccess(String result) {
				isShowLoading(false);
				// The countdown starts only after the server accepts the request, so a failed send
				// leaves the button enabled.
				mMyTime.start();
				JsonObject object = mGson.fromJson(result, JsonObject.class);
				object.get("data").getAsString();
			}
			
			@Override
			public void onFailure(int code, String message) {
				toast(message);
				isShowLoading(false);
			}
		});
	}
	
	/**
	 * 获取图片验证码
	 */
	private void getImageCode() {
		OkHttpManager.get("/imgcode/loadImgCode", new OkHttpManager.ResultCallback() {
			@Override
			public void onSuccess(String result) {
				JsonObject object = mGson.fromJson(result, JsonObject.class);
				String s = object.get("data").getAsJsonObject().get("code").getAsString();
				// The captcha arrives as a Base64 string inside data.code and is decoded into a
				// bitmap for mIvCode.
				byte[] bytes = Base64.decode(s, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				mIvCode.setImageBitmap(bitmap);
				code_time = object.get("data").getAsJsonObject().get("time").getAsString();
			}
			
			@Override
			public void onFailure(int code, String message) {
				toast(message);
			}
		});
	}
}
