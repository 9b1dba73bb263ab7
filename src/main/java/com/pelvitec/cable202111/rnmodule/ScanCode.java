/*
 * React Native module "ScanCode" that lets JavaScript start scans in MainActivity and set up
 * JPush. Each JS callback is kept in a static field. Native code later calls a static callBack
 * method, which invokes the stored callback once and clears it. sendResult emits events through
 * the context saved by the constructor, so the module must be constructed before it is called.
 */
package com.pelvitec.cable202111.rnmodule;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pelvitec.cable202111.MainActivity;

import java.util.HashSet;

public class ScanCode extends ReactContextBaseJavaModule {

    /**
     * Static so the static helpers can reach the bridge; it stays null until the constructor runs.
     */
    public static ReactContext mReactContext;

    /**
     * Shared by scan and scanPoints; a new scan overwrites any pending callback without invoking
     * it.
     */
    public static Callback callback;
    public static Callback qrcodeCallback;
    public static Callback pointsCallback;
    public static Callback jpushNotifyCallback;

    static final String MODULE_NAME = "ScanCode";

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    //构造函数
    public ScanCode(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @ReactMethod
    public void scan(String title, String tag, Boolean isDelete, Callback callback) {
        // Writes the class-wide static field even though it goes through this.
        this.callback = callback;
        // The third argument is false here and true in scanPoints.
        MainActivity.activity.goScan(title, tag, false, isDelete);
    }

    @ReactMethod
    public void scanPoints(String title, String tag, Boolean isDelete, Callback callback, Callback pointsCallback) {
        this.callback = callback;
        this.pointsCallback = pointsCallback;
        MainActivity.activity.goScan(title, tag, true, isDelete);
    }

    @ReactMethod
    public void scanQrCode(int length, Callback qrcodeCallback) {
        this.qrcodeCallback = qrcodeCallback;
        MainActivity.activity.goQrcodeScan(length);
    }

    @ReactMethod
    public void initJpush(String userName, Callback jpushNotifyCallback) {
        ScanCode.jpushNotifyCallback = jpushNotifyCallback;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(MainActivity.getMainActivity());
        JCollectionAuth.setAuth(MainActivity.getMainActivity(), true);

        // JPush reports results with sequence numbers, here 100 for the alias and 101 for the
        // tags.
        JPushInterface.setAlias(MainActivity.getMainActivity(), 100, userName);
        HashSet<String> tags = new HashSet<String>(1);
        tags.add("member");
        JPushInterface.setTags(MainActivity.getMainActivity(), 101, tags);
    }

    public static void callBackDown() {
        // React Native callbacks allow a single invocation, so clearing the field after the call
        // stops a second invoke.
        if (callback != null) {
            callback.invoke("");
            callback = null;
        }
    }

    public static void callBackQrcode(String qrData) {
        if (qrcodeCallback != null) {
            qrcodeCallback.invoke(qrData);
            qrcodeCallback = null;
        }
    }

    public static void callBackNotify(boolean isInit) {
        if (jpushNotifyCallback != null) {
            jpushNotifyCallback.invoke(isInit);
            jpushNotifyCallback = null;
        }
    }

    public static void sendResult(String type, WritableMap result) {
        // Throws NullPointerException if no ScanCode has been constructed.
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(type, result);
    }

}
