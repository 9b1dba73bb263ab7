/*
 * Lets a user sign in with a login name and password, then loads their profile and opens the home
 * screen. On create it clears other activities and restores the saved server choice when several
 * addresses exist. It then shows the consent dialog, or initialises the app if consent is already
 * stored. login posts the credentials, fills the static UserInfo fields from the token response
 * and picks a profile URL by user type for getUserData, which sets push alias and tags before
 * starting HomeActivity. onResume refills saved credentials on the first resume and logs in
 * without the checkbox test unless the intent carries noAutoLogin.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.app.ActivityManager;
import com.fenrivia.cable.app.MyApp;
import com.fenrivia.cable.base.HomeBaseActivity;
import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.data.UserData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.http.Url;
import com.fenrivia.cable.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.HashSet;

public class LoginActivity extends HomeBaseActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtPw;
    // The saved account is filled in (and logged in) on the first resume only, so a return from
    // another screen keeps what the user or that screen put in the fields.
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().removeAllActivityExceptcurrentActivity();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.login_message).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        findViewById(R.id.jianWei).setOnClickListener(this);
        // On the PDA build the jianWei button is hidden, so its listener set above cannot fire
        // there.
        if (AppInfo.versionDevice.equals("PDA")) {
            findViewById(R.id.jianWei).setVisibility(View.GONE);
        }
        // The server chooser is wired up only when more than one address exists. A stored index
        // past the end of the list (e.g. 3 with two entries) is reset to 0 and saved back, so
        // Url.IPS[choose_index] stays in range.
        if (Url.IPS.length > 1) {
            choose_index = SharedPreferencesUtil.getInt(mCurrentActivity, "index", 0);
            if (choose_index >= Url.IPS.length) {
                choose_index = 0;
                SharedPreferencesUtil.putInt(mCurrentActivity, "index", choose_index);
            }
            Url.IP = Url.IPS[choose_index];
            // HOST is the chosen IP with port 8762 appended; showIpChooser rebuilds it the same
            // way when the choice changes.
            Url.HOST = Url.IP.concat(":8762");
            findViewById(R.id.ip_choose).setOnClickListener(this);
        }
        mEtPhone = findViewById(R.id.etPhone);
        mEtPw = findViewById(R.id.etPw);

        ImageView imgBg = findViewById(R.id.img_bg);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgBg.getLayoutParams();
        // Background height is half the screen width (WIDTH >> 1), e.g. 1080 px wide gives 540 px.
        lp.height = ScreenInfo.WIDTH >> 1;
        imgBg.setLayoutParams(lp);
        TextView tvDes = findViewById(R.id.tvDes);
        tvDes.setText(Html.fromHtml("阅读并同意<font color = '#E8604E'><a href=''>《用户协议》和《隐私政策》</a></font>"));
        tvDes.setOnClickListener(this);
        // Until consent is stored, app initialisation waits for the agree button in
        // showDialogYinSi, which calls MyApp init itself.
        if (!SharedPreferencesUtil.getBoolean(this, "isAgree", false)) {
            showDialogYinSi();
        } else {
            MyApp.getInstance().init();
        }
    }

    /**
     * isAgree true means the call came from the button, so the consent checkbox must be ticked;
     * the automatic login from onResume passes false and skips that check. Only the password is
     * checked for emptiness, the phone field is sent as typed.
     */
    private void login(boolean isAgree) {
        String phone = mEtPhone.getText().toString();
        String pw = mEtPw.getText().toString();
        if (TextUtils.isEmpty(pw)) {
            toast("请输入密码");
            return;
        }
        if (isAgree) {
            if (!((CheckBox) findViewById(R.id.checkBox)).isChecked()) {
                toast("请阅读并同意用户协议和隐私政策");
                return;
            }
        }
        hideInput();
        isShowLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("loginName", phone);
        params.put("password", pw);
        // Credentials are saved before the request, so even a failed attempt replaces what
        // onResume will refill on the next first resume.
        SharedPreferencesUtil.putString(mCurrentActivity, "loginName", phone);
        SharedPreferencesUtil.putString(mCurrentActivity, "password", pw);
        OkHttpManager.post("/api/appToken", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                JsonObject jo = mGson.fromJson(response, JsonObject.class);
                // The response must hold a data object with userType, token and userId; isChild is
                // optional, and when absent UserInfo.isChild keeps whatever value it had before.
                jo = jo.get("data").getAsJsonObject();
                UserInfo.userType = jo.get("userType").getAsString();
                UserInfo.token = jo.get("token").getAsString();
                UserInfo.userId = jo.get("userId").getAsInt();
                if (jo.has("isChild")) {
                    UserInfo.isChild = jo.get("isChild").getAsString();
                }
                UserInfo.isLogin = true;
                UserInfo.login_phone = phone;
                String url;
                // userType is a numeric string; any value other than the member and
                // jing_xiao_shang constants falls to the default profile path, and a non-numeric
                // value throws NumberFormatException here.
                switch (Integer.parseInt(UserInfo.userType)) {
                    case Common.user_type_hui_yuan:
                        url = "/gpAppMember/selectById?id=";
                        break;
                    case Common.user_type_jing_xiao_shang:
                        url = "/gpAgencyInform/get?id=";
                        break;
                    default:
                        url = "/gpCounterfeit/selectById?id=";
                }
                // The id is appended as is, e.g. a member with userId 42 requests
                // /gpAppMember/selectById?id=42.
                getUserData(url + UserInfo.userId);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                isShowLoading(false);
                Snackbar.make(mEtPhone, errorMessage, Snackbar.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        String loginName = SharedPreferencesUtil.getString(mCurrentActivity, "loginName");
        String password = SharedPreferencesUtil.getString(mCurrentActivity, "password");

        // Refill happens only on the first resume and only with a saved login name. The password
        // is filled only if also saved, and auto-login runs only then. A later resume, such as
        // after Register or Forget, keeps the phone that onActivityResult put in.
        if (isFirstResume && !TextUtils.isEmpty(loginName)) {
            mEtPhone.setText(loginName);
            mEtPhone.setSelection(loginName.length());
            if (!TextUtils.isEmpty(password)) {
                mEtPw.setText(password);
                if (!getIntent().hasExtra("noAutoLogin"))
                    login(false);
            }
        }
        // Cleared after the first check whether or not anything was filled, so later resumes never
        // refill or auto-login.
        isFirstResume = false;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ip_choose:
                showIpChooser();
                break;
            case R.id.tvDes:
                Intent intent = new Intent(mCurrentActivity, WebViewActivity.class);
                intent.putExtra("url", "file:////android_asset/yin_si.html");
                intent.putExtra("title", "隐私权相关政策");
                startActivity(intent);
                break;
            case R.id.btn:
                login(true);
                break;
            case R.id.jianWei:
                askForJianWeiPermission();
                break;
            case R.id.register:
                // Register and Forget both use request code 100; onActivityResult does not check
                // the code and takes the phone extra from either.
                startActivityForResult(new Intent(mCurrentActivity, RegisterActivity.class), 100);
                break;
            case R.id.clear:
                mEtPw.setText("");
                break;
            case R.id.login_message:
                startActivity(new Intent(mCurrentActivity, LoginMessageActivity.class));
                break;
            case R.id.forget:
                startActivityForResult(new Intent(mCurrentActivity, ForgetActivity.class), 100);
                break;
        }
    }

    private void askForAllPermissions() {
        String[] mPermissionList = new String[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(mPermissionList[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(mPermissionList, 1000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result must carry a phone extra, since its length is read right after it is
        // set.
        if (resultCode == RESULT_OK) {
            final String phone = data.getStringExtra("phone");
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length());
        }
    }

    /**
     * Shows a non-cancelable consent dialog with a custom layout placed into its window after
     * show(); if the window is null the method returns with the dialog shown but without that
     * layout or its listeners.
     */
    public void showDialogYinSi() {
        final AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity, R.style.dialog)
                .setCancelable(false).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_yin_si);
        View agree = window.findViewById(R.id.agree);

        TextView tvDes = window.findViewById(R.id.tvDes);
        SpannableString spanableInfo = new SpannableString("\t\t\t\t请你务必阅读，充分理解用户协议和隐私政策各项规定，你可阅读《用户协议》和《隐私政策》了解详细信息，如果你同意点击\"同意\"开始接受我们的服务");

        // Only characters 34 to 46 (end exclusive) of the text open the privacy page, so editing
        // the string means moving these offsets with it.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCurrentActivity, WebViewActivity.class);
                intent.putExtra("url", "file:////android_asset/yin_si.html");
                intent.putExtra("title", "隐私权相关政策");
                startActivity(intent);
            }
        }, 34, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDes.setText(spanableInfo);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        tvDes.setMovementMethod(LinkMovementMethod.getInstance());

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing initialises the app and stores consent so later launches skip this
                // dialog. It then checks for an update only when no password is saved, meaning
                // onResume will not auto-login, and Common.isUpdate is false.
                MyApp.getInstance().init();
                SharedPreferencesUtil.putBoolean(mCurrentActivity, "isAgree", true);
                dialog.dismiss();
                if (TextUtils.isEmpty(SharedPreferencesUtil.getString(mCurrentActivity, "password")) && !Common.isUpdate) {
                    checkUpdate(false);
                }
            }
        });
        window.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining acts like the back key and leaves consent unstored, so the dialog
                // appears again on the next create.
                onBackPressed();
            }
        });
        dialog.show();

    }

    /**
     * Index into Url.IPS of the selected server, persisted under the key index and read back in
     * onCreate.
     */
    private int choose_index;

    /*
     * 选择ip
     */
    private void showIpChooser() {
        // Picking an item applies it to Url.IP and Url.HOST at once and saves it; the button only
        // closes the dialog.
        new AlertDialog.Builder(LoginActivity.this).setTitle("IP选择").setSingleChoiceItems(Url.IPS, choose_index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                choose_index = i;
                Url.IP = Url.IPS[choose_index];
                Url.HOST = Url.IP.concat(":8762");
                SharedPreferencesUtil.putInt(mCurrentActivity, "index", choose_index);
            }
        }).setNegativeButton("确定", null).setCancelable(false).show();
    }

    /**
     * Second step of login: parses the profile into UserInfo and sets isTwoLevelDear when supId is
     * not 0, then sets up push before opening HomeActivity.
     */
    private void getUserData(String url) {
        isShowLoading(true);
        OkHttpManager.get(url, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                UserInfo.userData = mGson.fromJson(response, UserData.class);
                UserInfo.uuid = String.valueOf(UserInfo.userData.getData().getUuid());
                UserInfo.phone = UserInfo.userData.getData().getTelephone();
                UserInfo.isTwoLevelDear = UserInfo.userData.getData().getSupId() != 0;
                initPush();
                startActivity(new Intent(mCurrentActivity, HomeActivity.class));
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                isShowLoading(false);
                Snackbar.make(mEtPhone, errorMessage, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-registers the push alias and the member tag only when the phone differs from the alias
     * saved last time, so repeated logins with one phone skip these calls; 100 and 101 are the
     * sequence values passed to JPush.
     */
    private void initPush() {
        String alias = SharedPreferencesUtil.getString(mCurrentActivity, Common.Alias);
        if (!UserInfo.phone.equals(alias)) {
            JPushInterface.setAlias(mCurrentActivity, 100, UserInfo.phone);
            SharedPreferencesUtil.putString(mCurrentActivity, Common.Alias, UserInfo.phone);
            HashSet<String> tags = new HashSet<>(1);
            tags.add("member");
            JPushInterface.setTags(mCurrentActivity, 101, tags);
        }
    }

}
