/*
 * Singleton hub for scan callbacks and settings. It holds three listener lists, and each fire
 * method calls every listener of one list in registration order on the caller's thread. The
 * setters write straight into static fields of Constants and SDKConfig, where other code reads
 * them. startScan runs the network check and authorization while ImeiRefresher is not initialized,
 * then refreshes the IMEI when one is known.
 */
package com.priberio.decode.decode;

import com.priberio.decode.authorization.ImeiRefresher;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class ScanManager {
    private final String TAG = "ScanManager";
    private static boolean isScan;
    private List<ScanListener> listeners;
    private List<ScanCheckListener> scanCheckListeners;
    private List<ScanCodeListener> codeListeners;

    private ScanManager(){
        listeners = new ArrayList<ScanListener>();
        scanCheckListeners = new ArrayList<ScanCheckListener>();
        codeListeners = new ArrayList<ScanCodeListener>();
        isScan = false;
    }

    /**
     * The instance is built on the first getInstance call, and JVM class initialization makes that
     * happen once.
     */
    private static class SingletonHolder {
        public static ScanManager INSTANCE = new ScanManager();
    }

    public static ScanManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice. One unregister removes only
     * its first occurrence.
     */
    public void registerScanListener(ScanListener listener){
        listeners.add(listener);
    }

    public void unRegisterScanListener(ScanListener listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    public void registerScanCheckListener(ScanCheckListener listener){
        scanCheckListeners.add(listener);
    }

    public void unRegisterScanCheckListener(ScanCheckListener listener){
        if(scanCheckListeners.contains(listener)){
            scanCheckListeners.remove(listener);
        }
    }

    /**
     * 发送扫描监听
     * @param state 码字状态
     * @param result 未加密码或异常信息
     */
    public void fireListeners(int state,String result) {
        // Registering or unregistering a listener of this list from inside onScan throws
        // ConcurrentModificationException during this loop.
        for (ScanListener listener : listeners) {
            listener.onScan(state,result);
        }
    }

    /**
     * 发送扫描监听
     * @param result 扫描到的编码
     */
    public void fireScanCheckListeners(String result) {
        for (ScanCheckListener listener : scanCheckListeners) {
            listener.onScanCheck(result);
        }
    }

    public void registerScanCodeListener(ScanCodeListener listener){
        codeListeners.add(listener);
    }

    public void unRegisterScanCodeListener(ScanCodeListener listener){
        if(codeListeners.contains(listener)){
            codeListeners.remove(listener);
        }
    }

    /**
     * 发送扫描监听
     * @param state 码字状态
     * @param codeType 码类型
     * @param result 未加密码或异常信息
     */
    public void fireScanCodeListeners(int state,int codeType,String result) {
        for (ScanCodeListener listener : codeListeners) {
            listener.onScanCode(state,codeType,result);
        }
    }



    /**
     * 设置位置信息
     */
    public void setLocation(double longitude,double latitude,String address) {
        // The three values are stored separately, so a reader between these writes can see a mixed
        // location.
        Constants.LocationInfo.longitude = longitude;
        Constants.LocationInfo.latitude = latitude;
        Constants.LocationInfo.address = address;
    }

    /**
     * 设置本机落码反馈是否显示
     * @param isShow 是否显示
     */
    public void setIsShowLocalResultView(boolean isShow) {
        Constants.IS_SHOW_LOCAL_RESULT_VIEW = isShow;
    }

    /**
     * 设置码值是否显示
     * @param isShow 是否显示
     */
    public void setIsShowCodeValueView(boolean  isShow) {
        Constants.IS_SHOW_CODE_VALUE_VIEW = isShow;
    }

    /**
     * 设置扫描结果页面
     * @param scan_reslut_class 需要跳转的Activity.class
     */
    public void setScanReslutClass(Class scan_reslut_class) {
        Constants.scan_reslut_class = scan_reslut_class;
    }

    public int getCodeType() {
        return -1;
    }

    public int getScanType() {
        return -1;
    }

    public void setCodeType(int codeType) {
    }

    public void setScanType(int scanType) {
    }

    public void startScan() {
        // The flag is read again before authorization, so the second step is skipped if the first
        // one set it.
        if(!ImeiRefresher.initialized){
            NetworkManager.getInstance().checkContext();
        }

        if(!ImeiRefresher.initialized){
            SDKManager.getInstance().getSDKAuthorizaion(Constants.mContext);
        }

        // Refreshing is skipped when no IMEI is known or it is empty.
        if (null != Constants.PhoneInfo.imei && Constants.PhoneInfo.imei.length() > 0) {
            ImeiRefresher.refreshImei();
        }
    }

    public void stopScan() {
        // Only the two flags are cleared; ScanDecoder is not told to stop here.
        isScan = false;
        Constants.isScan = false;
    }

    /**
     * 设置扫描反馈 UI 是否结束
     *
     */
    public void setFinishScanUI(boolean scanUiFinished) {
       Constants.scanUiFinished = scanUiFinished;
    }

    /**
     * 设置基础信息
     * @param userName 用户的用户名或登录账号
     * @param buildVersion 版本信息
     */
    public void setBaseInfo(String userName,String buildVersion) {
        Constants.AppInfo.userName = userName;
        Constants.buildVersion = buildVersion;
    }

    /**
     * 设置外网连接状态
     * @param isNetConnected 是否已连接外网
     */
    public void setNetConnectState(boolean isNetConnected) {
        // Stored for the SDK's network logic; ScanDecoder itself checks
        // Constants.NetInfo.isHaveNet instead.
        SDKConfig.isNetConnected = isNetConnected;
    }
}
