/*
 * Base screen for the app's activities. onCreate locks portrait and pushes the activity onto
 * ActivityManager's stack, and onDestroy pops it, ending the process once that stack is empty.
 * isShowLoading lazily adds one centered ProgressBar that blocks touches while shown, and a back
 * press hides it instead of leaving. askForJianWeiPermission either starts scanning directly or
 * requests camera, location and phone-state permissions with code 2. onRequestPermissionsResult
 * handles that code, and both routes end in startScanActivity, which also requires GPS to be on.
 */
package com.fenrivia.cable.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrivia.cable.activity.ScanYunMaActivity;
import com.fenrivia.cable.app.ActivityManager;
import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.utils.SharedPreferencesUtil;

/**
 * 基类
 */

public class BaseActivity extends FragmentActivity {
    // gson
    protected final static Gson mGson = new Gson();

    /**
     * Set to this in onCreate, so helpers and dialogs use the live activity as their Context.
     */
    protected Activity mCurrentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentActivity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//固定竖屏
        // Each push here is matched by the pop in onDestroy.
        ActivityManager.getActivityManager().pushActivity(this);// 放入栈
    }

    private ProgressBar mPb;// 加载中的进度条

    /**
     * 显示进度条
     */
    protected void isShowLoading(boolean isShow) {
        // The bar is built once per activity and reused, so later calls only toggle visibility and
        // the touch flag.
        if (mPb == null) {
            FrameLayout.LayoutParams la = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // 水平居中
            la.gravity = Gravity.CENTER_HORIZONTAL;
            // The top margin is a quarter of the screen height, for example 1920 >> 2 = 480 px. If
            // ScreenInfo.HEIGHT is still its default 0, the bar sits at the top.
            la.setMargins(0, ScreenInfo.HEIGHT >> 2, 0, 0);
            mPb = new ProgressBar(this);
            mPb.setLayoutParams(la);
            FrameLayout contentView = findViewById(android.R.id.content);
            // Adding at index getChildCount appends it last, so it draws above the layout set by
            // the subclass.
            contentView.addView(mPb, contentView.getChildCount());
        }

        if (isShow) {
            // 消除触摸事件,等同于进度条获得焦点
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // 放开触摸事件
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        // INVISIBLE keeps the bar in the layout, so showing it again needs no re-layout.
        mPb.setVisibility(isShow ? ProgressBar.VISIBLE : ProgressBar.INVISIBLE);
    }

    // 监听返回键,加载中不允许返回键退出
    @Override
    public void onBackPressed() {
        // A back press while loading undoes both effects of isShowLoading(true) and keeps the
        // activity open. Only a second press actually goes back.
        if (mPb != null && mPb.getVisibility() == ProgressBar.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mPb.setVisibility(ProgressBar.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 短暂toast
     */
    protected void toast(String msg) {
        Toast.makeText(mCurrentActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测权限
     */
    protected void askForJianWeiPermission() {
        // 检查系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 请求3个权限
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,// 相机
                    Manifest.permission.ACCESS_FINE_LOCATION,// 地理位置
                    Manifest.permission.READ_PHONE_STATE// 获取手机识别码
            };
            // 所有权限都已授予时为true
            boolean allGranted = true;
            // 当用户拒绝并且勾选了不再提示时需要弹框提示
            boolean needAlert = false;
            for (String permission : permissions) {
                // Only permissions that are not yet granted are examined. A plain earlier denial
                // keeps allGranted false but lets the loop go on checking the rest.
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // 从未请求过时同样不需要说明, 只有请求过后才算用户勾选了不再提示
                    if (!shouldShowRequestPermissionRationale(permission) && SharedPreferencesUtil.getBoolean(this, "isAskedPermission", false)) {
                        // 这种情况可能用户拒绝并且勾选了不再提示,如果不弹一个提示框提示过去,后面就有可能每次都进入不了扫描界面
                        needAlert = true;
                        // Example: the flag is set and camera was denied with "don't ask again",
                        // so rationale is false. The loop stops with needAlert true.
                        allGranted = false;
                        break;
                    }
                    allGranted = false;
                }
            }
            if (allGranted) {
                startScanActivity();
            } else {
                // 请求权限，请求码为2
                requestPermissions(permissions, 2);
                // The flag is only written after a request. On the very first call needAlert
                // therefore stays false and no alert shows.
                SharedPreferencesUtil.putBoolean(this, "isAskedPermission", true);
                // When needAlert is true the request is still made, and the settings dialog is
                // shown on top of it.
                if (needAlert) {
                    showAlert();
                }
            }
        } else {
            // Below Android M, permissions are granted at install, so no runtime check is needed.
            startScanActivity();
        }
    }

    /**
     * 启动扫码界面
     */
    private void startScanActivity() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Scanning starts only when the GPS provider is enabled; otherwise a toast asks the user
        // to turn it on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            toast("如需扫描信息，请开启GPS功能");
        } else {
            startActivity(new Intent(mCurrentActivity, ScanYunMaActivity.class));
        }
    }

    /**
     * 提示用户去设置界面开启权限
     */
    private void showAlert() {
        new AlertDialog
                .Builder(this)
                .setTitle("权限申请")
                .setMessage("请打开位置、相机和电话等相关权限")
                .setPositiveButton("取消", null)
                .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The details page is chosen by AppInfo.pakageName, which must hold this
                        // app's package name before the dialog is used.
                        intent.setData(Uri.fromParts("package", AppInfo.pakageName, null));
                        startActivity(intent);
                        // This activity closes after leaving for settings, so the user returns to
                        // a fresh screen.
                        BaseActivity.this.finish();
                    }
                })
                .show();
    }

    /**
     * @param requestCode  请求码
     * @param permissions  权限 数组
     * @param grantResults 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed to requestPermissions in askForJianWeiPermission.
            case 2:
                // 所有权限都被允许才启动扫码界面
                // 请求被打断时结果为空, 不算允许
                boolean all_bingo = grantResults.length > 0;
                // The first non-granted result decides the outcome; for example [GRANTED, DENIED,
                // GRANTED] gives false at index 1.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        all_bingo = false;
                        break;
                    }
                }
                if (all_bingo) {// 如果所有的权限都被允许
                    startScanActivity();
                } else {
                    Toast.makeText(BaseActivity.this, "请开启相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 关闭输入法
     */
    protected void hideInput() {
        InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 通过decorView的窗口令牌隐藏输入法
        View decorView = getWindow().peekDecorView();
        // peekDecorView returns null before the window's decor exists. In that case there is no
        // token and nothing to hide.
        if (decorView != null) {
            imManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The pop comes before the emptiness check, so destroying the last activity leaves the
        // stack empty and triggers the exit.
        ActivityManager.getActivityManager().popActivity(this);
        super.onDestroy();
        if (ActivityManager.getActivityManager().isActivityStackEmpty()) {
            //进程kill后面的任务不执行
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
