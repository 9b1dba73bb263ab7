/*
 * Base for main screens, adding three things to BaseActivity. A DownloadReceiver is registered for
 * download-complete broadcasts from onCreate until onDestroy. checkUpdate posts to the version
 * endpoint, compares versions via versionCHange, shows showUpdateDialog and, on confirm, queues
 * the APK with DownloadManager. loginOut clears UserInfo and opens the login screen, and back must
 * be pressed twice within two seconds to leave.
 */
package com.fenrivia.cable.base;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrivia.cable.R;
import com.fenrivia.cable.activity.LoginActivity;
import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.data.UpdateData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.utils.DownloadReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面基类
 */

public class HomeBaseActivity extends BaseActivity {
    // 双击退出
    private long exitTime = 0L;

    /**
     * Created and registered in onCreate; onDestroy unregisters it, so it must not be replaced in
     * between.
     */
    protected DownloadReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册下载完成广播
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // This runs before super.onDestroy, because BaseActivity may kill the process there and
        // nothing after that line would run.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 检查更新
     *
     * @param isShowTips true 是检查提示， false 自动检查
     */
    public void checkUpdate(final boolean isShowTips) {
        // A 表示安卓
        Map<String, String> params = new HashMap<>(2);
        params.put("system", "Android");
        params.put("type", "A");
        OkHttpManager.post("/version/getNewVersion", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Set on every successful reply, whether or not a newer version exists.
                Common.isUpdate = true;
                UpdateData updateData = mGson.fromJson(response, UpdateData.class);
                // 获取服务器版本号
                String serviceVersion = updateData.getData().getVersion();
                // Example: server "2.1.10" gives 2001010 and local "2.1.9" gives 2001009, so the
                // dialog opens. A malformed server version becomes 0 and never triggers it.
                if (versionCHange(serviceVersion) > versionCHange(AppInfo.versionName)) {//服务器版本号大于当前应用的版本号
                    // The catalog field is used as the APK download URL. This call passes false,
                    // so the dialog always gets a cancel button.
                    showUpdateDialog(updateData.getData().getCatalog(), updateData.getData().getContent(), false);
                } else {
                    if (isShowTips) {
                        toast("当前已经是最新版本了");
                    }
                }
            }

            // Failures are ignored, so a manual check with isShowTips true shows nothing when the
            // request fails.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 显示一个更新的提示
     *
     * @param downLoadUrl apk地址
     * @param upDataInfo  更新信息
     * @param isForce     是否强制更新
     */
    private void showUpdateDialog(final String downLoadUrl, String upDataInfo, final boolean isForce) {
        // The server marks line breaks with '@'. An empty description falls back to a default
        // prompt.
        String desc = upDataInfo.replace("@", "\n");
        if (TextUtils.isEmpty(desc)) {
            desc = "发现新版本，是否更新?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity)
                .setTitle("更新提示")
                .setMessage(desc)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toast("开始下载");
                        downLoadApk(downLoadUrl);
                    }
                })
                .setCancelable(false);
        // 选择性更新
        if (!isForce) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * 下载apk文件
     */
    private void downLoadApk(String downLoadUrl) {
        Uri uri = Uri.parse(downLoadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //设置通知标题
        request.setTitle("下载");

        request.setDescription(getResources().getString(R.string.app_name).concat("正在下载....."));
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        //下载过程和下载完成后通知栏 Notification变可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //放在扩展存储的私有区域(应用卸载后会删除) /storage/emulated/0/Android/data/com.fenrivia.cable/files/Download/cable.apk
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "cable.apk");
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // Only exceptions thrown by enqueue are caught, and they end in a short toast.
            dm.enqueue(request);
        } catch (Exception e) {
            Toast.makeText(this, "下载文件地址错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 直接退出到登录界面
     */
    protected void loginOut() {
        // Clears the shared login state before switching screens, so the next screen sees a
        // logged-out user.
        UserInfo.isLogin = false;
        UserInfo.token = "";
        UserInfo.phone = "";
        UserInfo.userType = "1";
        UserInfo.isChild = null;
        // 启动登录界面，不自动登录
        startActivity(new Intent(mCurrentActivity, LoginActivity.class)
                .putExtra("noAutoLogin", true));
        // Closing this screen also lets BaseActivity's stack check run for it.
        finish();
    }

    /**
     * 版本号转换为整数(每段占三位, 如 2.1.9 为 2001009)，格式错误时返回0
     */
    private int versionCHange(String versionName) {
        try {
            // Each dot-separated part must parse as an int and is assumed below 1000. Missing
            // parts count as 0, so "2.1" becomes 2001000, and parts after the third are ignored.
            String[] parts = versionName.split("\\.");
            int version = 0;
            for (int i = 0; i < 3; i++)
                version = version * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
            return version;
        } catch (Exception e) {
            toast(String.format("当前服务器版本号:%s，格式应该为'1.0.0'这种格式", versionName));
            return 0;
        }
    }

    /**
     * 监听返回键，2秒钟双击退出
     */
    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast. Presses at t and t+1500
        // ms exit, while t+2500 ms just shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            toast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            // This goes through BaseActivity, so a visible loading bar is hidden before any exit.
            super.onBackPressed();
        }
    }
}
