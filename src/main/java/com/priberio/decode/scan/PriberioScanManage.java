/*
 * The public entry point that wires the scanner together. The constructor builds a decode
 * controller, an info reporter and a screen-info factory, and the camera work is inherited from
 * ScanDeviceBase. Callers must run init before statScan, which resets decoding, starts ScanManager
 * and opens the camera on the given view; stopScan stops decoding and closes the camera. Mode,
 * screen layout and user, app and phone details go to the helpers, and authorization is left to
 * SDKManager.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.control.ScanConfigurer;
import com.priberio.decode.scan.control.ScanController;
import com.priberio.decode.scan.layout.ScreenInfoFactory;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.utils.ScanSessionTracker;
import com.priberio.lib.utils.log.LogUtil;

public class PriberioScanManage extends ScanDeviceBase implements ScanConfigurer {


    private String TAG = PriberioScanManage.class.getSimpleName();
    private DecodeController decodeController;
    private ScanConfigurer infoReporter;
    private ScreenInfoFactory screenInfoProvider;
    /**
     * Only init sets this, and nothing clears it; while it is false, statScan refuses to run.
     */
    private boolean initialized = false;

    public PriberioScanManage() {
        decodeController = new DecodeController();
        infoReporter = new ScanController();
        screenInfoProvider = new ScreenInfoFactory();
    }

    private OnScanListener listener = null;

    /**
     * 初始化
     */
    public void init() {
        initialized = true;
        // Passes the listener registered so far. A listener registered after init reaches the
        // camera through setOnScanListener instead.
        initDevice(listener);
        // The session start recorded here pairs with the onStop call in stopDecode.
        ScanSessionTracker.getInstance().onStart();
    }


    /**
     * 停止解码线程
     */
    public void stopDecode() {
        if (decodeController != null) {
            decodeController.stopDecoding();
        }
        ScanSessionTracker.getInstance().onStop();

    }


    /**
     * 重启解码线程
     */
    public void decodeReset() {
        if (decodeController != null) {
            LogUtil.d(TAG, "decodeReset");
            decodeController.resetDecoding();
        }

    }


    /**
     * 重置画板坐标信息
     */
    public void setScreenInfo(ScreenInfo screenInfo) {
        if (decodeController != null) {
            decodeController.setScreenInfo(screenInfo);
        }
    }


    /**
     * 启动扫码
     */
    public void statScan(Activity activity, TextureView textureView) {
        // Both guards only log and return, so the caller gets no error value.
        if (!initialized) {
            Log.e("priberio", "PriberioScanManage 未被初始化");
            return;
        }
        if (activity == null || textureView == null) {
            Log.e("priberio", "textureView或activity为null");
            return;
        }
        decodeReset();
        ScanManager.getInstance().startScan();
        openDevice(activity, textureView);
    }

    public void stopScan() {
        // Unlike statScan, an uninitialised manager only logs here, and the stop still goes ahead.
        if (!initialized) {
            Log.e("priberio", "PriberioScanManage 未被初始化");
        }
        stopDecode();
        closeDevice();
    }


    /**
     *  设置扫码结果监听
     */
    public void registerScanListener(OnScanListener listener) {
        this.listener = listener;
        setOnScanListener(listener);
    }

    public void unRegisterScanListerer(OnScanListener listener) {
        // Only the stored field is cleared; the argument is ignored, and the listener already
        // handed to the camera stays set.
        this.listener = null;
    }


    /**
     * 开关 走父类
     */
    @Override
    public boolean switchFlashlight(boolean on) {
        return super.switchFlashlight(on);
    }

    /**
     * 调整解码模式
     */
    @Override
    public int setScanMode(int mode) {
        // Returns the requested mode even when it is unknown or the controller is missing, and any
        // value other than 1 or 2 selects mode 0. Example: 5 sets mode 0 but returns 5.
        if (decodeController == null) return mode;

        switch (mode) {
            case 0:
                decodeController.setDecodeMode0();
                break;
            case 1:
                decodeController.setDecodeMode1();
                break;
            case 2:
                decodeController.setDecodeMode2();
                break;
            default:
                decodeController.setDecodeMode0();
                break;
        }

        return mode;
    }

    /**
     * ScanConfigurer 接口实现
     * 目的是设置userName 等
     */
    @Override
    public void setLocationDetails(double longitude, double latitude, String address){
        if (infoReporter != null) {
            infoReporter.setLocationDetails(longitude,latitude,address);
        }
    }
    @Override
    public void setUserName(String userName){
        if (infoReporter != null) {
            infoReporter.setUserName(userName);
        } else {
            // Without a reporter, the name goes straight to the shared Constants.AppInfo.userName.
            Constants.AppInfo.userName = userName;
        }
    }
    @Override
    public void setAppInfo(AppInfo appInfo){
        infoReporter.setAppInfo(appInfo);
    }
    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo){
        infoReporter.setPhoneInfo(phoneInfo);
    }


    /**
     * 设置扫码画板信息， 对应scanningView + TextureView
     */
    public void setPreviewAssist(ImageView scanningView, TextureView textureView) {
        if (screenInfoProvider == null) return;

        LogUtil.d(TAG, "setPreviewAssist");
        // Builds a ScreenInfo from the scanning overlay and the preview view, then hands it to the
        // decoder through setScreenInfo.
        ScreenInfo screenInfo = screenInfoProvider.createScreenInfo(scanningView, textureView);

        setScreenInfo(screenInfo);
    }

    /**
     * SDK 获取授权
     */
    public void getSDKAuthorization(Context context) {
        // Skips the request when authorization is already held, so repeated calls send nothing
        // more.
        if (SDKManager.getInstance().isAuthorization()) {
            return;
        }
        SDKManager.getInstance().getSDKAuthorizaion(context);
    }

    /**
     * 判断是否获取到授权
     */
    public boolean isAuthorization() {
        return SDKManager.getInstance().isAuthorization();
    }
}
