/*
 * Sets up the application. onCreate runs at process start and stores screen metrics, package name,
 * version and storage paths in static holders. init is run on demand and sets up push, image
 * loading, logging and the decode SDK only once. getInstance returns the instance stored in
 * onCreate.
 */
package com.fenrivia.cable.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.ScreenInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;

import cn.jpush.android.api.JPushInterface;

public class MyApp extends Application {

    private static MyApp instance;

    // init() runs once; the login screen calls it on every start after the consent
    private boolean isInit;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;

        // 屏幕信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ScreenInfo.WIDTH = dm.widthPixels;
        ScreenInfo.HEIGHT = dm.heightPixels;
        ScreenInfo.DENSITY = dm.density;

        // 应用信息
        AppInfo.pakageName = getPackageName();
        try {
            // Flag 0 asks for no extra package details. On NameNotFoundException the version
            // fields are left unset.
            PackageInfo info = getPackageManager().getPackageInfo(AppInfo.pakageName, 0);
            AppInfo.versionCode = info.versionCode;
            AppInfo.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Absolute paths of the app's private files and cache directories.
        AppInfo.filePath = getFilesDir().getAbsolutePath();
        AppInfo.cachePath = getCacheDir().getAbsolutePath();
    }

    /**
     * 同意隐私政策后初始化: 推送, 图片加载, 日志, 扫码 SDK
     */
    public void init() {
        if (isInit) {
            return;
        }
        // The flag is set before the set-up calls, so a later call returns early even if one of
        // them threw.
        isInit = true;

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        Logger.addLogAdapter(new AndroidLogAdapter());

        // The SDK's static context is assigned before initialize is called on it.
        Constants.mContext = this;
        SDKManager.getInstance().initialize(this);
    }
}
