/*
 * Sends a logout request after a confirmation dialog. The confirm button posts the stored phone
 * number to the logout endpoint; on success the static session held in UserInfo is cleared and the
 * login screen opens with noAutoLogin set while this screen finishes. On failure the server's
 * error text is shown as a toast and the session is left as it is.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.HashMap;

public class LogOutActivity extends BaseActivity implements View.OnClickListener{
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		mContext=this;

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.logoutBtn).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				finish();  
				break;
			case R.id.logoutBtn:
				showMyDialog();
				break;
		}
	}
	/**
	 * Cancel only closes the dialog; confirm calls logoutOk. A fresh builder and dialog are made
	 * on each tap.
	 */
	private void showMyDialog(){
		alert = null;
        builder = new AlertDialog.Builder(mContext);
        alert = builder.setTitle("提示")
                .setMessage("确认注销吗？")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            	logoutOk();
                            }
                        }).create();
        alert.show();
	}
	
	/**
	 * The loading indicator is cleared on both outcomes; only success goes on to clear the
	 * session.
	 */
	private void logoutOk(){
		this.isShowLoading(true);
		HashMap<String, String> map=new HashMap<String, String>();

		map.put("phone", UserInfo.phone);

		OkHttpManager.post("/GpAppUser/logout", map, new OkHttpManager.ResultCallback() {
			@Override
			public void onSuccess(String json) {
				isShowLoading(false);
				toast("注销成功");
				loginOut();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				isShowLoading(false);
				toast(error_msg);
			}
		});
	}
	
	/**
	 * Clears the session fields held in UserInfo; userType goes back to "1" rather than empty, so
	 * code that parses it as an integer, such as HomeActivity, does not throw.
	 */
	protected void loginOut() {
		UserInfo.isLogin=false;
		UserInfo.token = "";
		UserInfo.phone = "";
		UserInfo.userType ="1";
		UserInfo.isChild= null;

		// finish() follows so that Back from the login screen does not return here.
		startActivity(new Intent(mCurrentActivity, LoginActivity.class).putExtra("noAutoLogin", true));
		this.finish();
	}
}
