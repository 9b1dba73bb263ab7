/*
 * Global static switches for network state and logging, plus the current Camera1 preview size.
 */
package com.priberio.decode.configuration;

import android.hardware.Camera;

public class SDKConfig {
    /**
     * 外网是否连接
     */
    public static boolean isNetConnected = true;
    public static boolean isShowLog;
    /**
     * Camera1当前的预览尺寸，相机释放时清空
     */
    public static Camera.Size camera1Size;
}
