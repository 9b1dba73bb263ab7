/*
 * Singleton that authorizes the SDK. initialize accepts only an Application context and calls
 * getSDKAuthorizaion. That method returns early once authorized, uses the cached ScanInfo if the
 * last success was under 24 hours ago, and otherwise posts the package name, manifest key, model,
 * OS type and version to plugins/checksdk. On code "0", the response becomes a ScanInfo that is
 * applied to a ScanController, put in MemoryCache and saved with a timestamp. The static
 * authorized flag records the outcome.
 */
package com.priberio.decode.authorization;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.authorization.model.AuthorizationDetails;
import com.priberio.decode.authorization.model.AuthorizationModle;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.control.ScanController;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.lib.cache.MemoryCache;
import com.priberio.lib.net.ApiClient;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.observer.CallbackObserver;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.prefs.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * sdk管理类 - 用于sdk初始化相关
 */
public class SDKManager {

    private static SDKManager instance;
    /**
     * 默认使用24小时的缓存有效期
     */
    private final long cacheDurationMillis = 1000 * 60 * 60 * 24;
    private static final String TAG = "SDKManager";

    /**
     * 授权结果
     */
    private static boolean authorized;
    private CallbackObserver authorizationCallback;
    private ApiClient authorizationApi;
    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，获取授权相关信息
     *
     * @param context applicationContext 在application中初始化
     */
    public void initialize(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context can not be null");
        }
        // An Activity or other non-Application context throws here.
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }
        getSDKAuthorizaion(context);

    }

    /**
     * 开始授权过程（需要网络）
     * 验证过程只做一次
     */
    public void getSDKAuthorizaion(Context context) {
        // Once authorized, later calls do nothing for the rest of the process, even after 24
        // hours.
        if (isAuthorization()) {
            return;
        }

        //1.判断时间间隔是否满足
        long lastAuthorizationTime = PreferenceUtil.getLong(context, "key_authorization_time", 0L);
        long intervalTime = System.currentTimeMillis() - lastAuthorizationTime;
        //24小时 重新验证一次
        if (intervalTime < cacheDurationMillis && loadLocatAuthorization(context)) {
            return;
        }

        checkAuthorization(context);
    }

    /**
     * 加载本地授权信息，最长有效期24小时
     */
    public boolean loadLocatAuthorization(Context context) {
        String byc = PreferenceUtil.getString(context, "key_authorization_key", null);
        // A missing or empty entry returns false and leaves authorized unchanged.
        if (byc != null && byc.length() > 0) {
            ScanInfo scanInfo = JSON.parseObject(byc, ScanInfo.class);
            if (scanInfo != null) {
                ScanController controller = new ScanController();
                controller.applyScanConfig(scanInfo);

                MemoryCache.getInstance().put("key_sdk_info", scanInfo);

                authorized = true;
                return true;
            }
        }

        return false;
    }

    /**
     * 检查授权
     */
    private void checkAuthorization(Context context) {

        String packName = SystemUtil.getPackageName(context);
        String key = getSDKKey(context);

        AuthorizationModle authorizationModle = new AuthorizationModle();
        authorizationModle.setPackagename(packName);
        authorizationModle.setSuntechkey(key);
        authorizationModle.setModel(SystemUtil.getModel());
        // OS type "0" is sent on every request.
        authorizationModle.setOstype("0");
        authorizationModle.setSdkVersion(Constants.SDKVERSION);

        if (authorizationApi == null) {
            authorizationApi = new ApiClient();
        }

        // The observer is built once and reused for every later request, so its onSuccess keeps
        // writing preferences through the context from the first call.
        if (authorizationCallback == null) {
            authorizationCallback = new CallbackObserver(new NetCallback() {
                @Override
                public void onSuccess(String data) {

                    AuthorizationDetails authorizationDetails = JSON.parseObject(data, AuthorizationDetails.class);
                    if ("0".equals(authorizationDetails.getCode())) {

                        //设置扫码规则用
                        ScanInfo info = new ScanInfo();
                        info.setCameraType(authorizationDetails.getCameraType());
                        info.setMaxDistance(authorizationDetails.getMinDistance());
                        info.setMinDistance(authorizationDetails.getMaxDistance());
                        info.setPicQuality(authorizationDetails.getPicQuality());
                        info.setMaxDotSize(authorizationDetails.getDotSize());

                        //设置扫码规则
                        ScanController controller = new ScanController();
                        controller.applyScanConfig(info);
                        MemoryCache.getInstance().put("key_sdk_info", info);

                        authorized = true;
                        //缓存授权信息，现在暂定24小时再重新获取一次
                        PreferenceUtil.putString(context, "key_authorization_key", JSON.toJSONString(info));
                        PreferenceUtil.putLong(context, "key_authorization_time", System.currentTimeMillis());

                    } else {
                        // A non-"0" code or a network error clears the flag but keeps any stored
                        // cache entry.
                        authorized = false;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    authorized = false;
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

        // The request runs on the io scheduler and the result is delivered on the main thread.
        // Because the result arrives later, isAuthorization still returns false right after
        // initialize unless the cache was used.
        authorizationApi.getService().request("plugins/checksdk", authorizationModle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authorizationCallback);

    }

    /**
     * 获取SDKKey的值
     */
    public String getSDKKey(Context context) {
        String packName = SystemUtil.getPackageName(context);
        String key = "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            // Bundle.getString returns null when the key is absent. The result stays "" only when
            // the package or its metadata is missing.
            key = appInfo.metaData.getString("com.priberio.lbsapi.API_KEY");
        }
        return key;
    }

    /**
     * 是否授权成功
     *
     * @return true 可用 false 不可用
     */
    public boolean isAuthorization() {
        return authorized;
    }

    /**
     * 网络状态发生变化使调用的方法
     *
     * @param b 是否连接网络 true 有网络 false 没有网络
     */
    public void changeNetState(boolean b) {
        // Passes only the connectivity flag to ScanController; no authorization retry starts here.
        ScanController controller = new ScanController();
        controller.setHaveNet(b);
    }
}
