/*
 * Process-wide settings kept in public static fields, most of them mutable and grouped into nested
 * holder classes for app, phone, location, scan rules, network, test and image-saving state.
 * Writers and readers share these fields directly, with no locking or copying, so a value set
 * once, such as mContext, is seen by every later reader in the process until it is reassigned.
 */
package com.priberio.decode.configuration;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK的全局设置，进程内共享
 */
public class Constants {
    /**
     * 由启动SDK的一方设置（宿主的Application或测试）
     */
    public static Context mContext;
    /**
     * 1：网页标题显示“二维码”，其余显示“产品信息”
     */
    public static int DECODE_TYPE = 0;
    /**
     * The only constant in this class; every other field can be reassigned at runtime by any
     * caller.
     */
    public static final String SDKVERSION = "1.0.0";
    public static boolean isScan;
    public static boolean scanUiFinished;
    public static String buildVersion;
    public static boolean IS_SHOW_LOCAL_RESULT_VIEW;
    public static boolean IS_SHOW_CODE_VALUE_VIEW;
    public static Class scan_reslut_class;
    /**
     * 相机的缩放比列表（百分比，100为不缩放），第一次打开相机时取得
     */
    public static List<Integer> zooms = new ArrayList<>();
    /**
     * 选中的缩放比下标，-1表示尚未选择
     */
    public static int camera_zoom_level = -1;
    /**
     * 期望的缩放比（百分比）
     */
    public static int CURRENT_CAMERA_ZOOM = 100;

    /**
     * Static fields that mirror the getters of the scan.model AppInfo value class, so one set of
     * values is visible across the process.
     */
    public static class AppInfo {
        public static String userName;
        public static String lang;
        public static String packagename;
        public static String sunkey;
    }

    public static class PhoneInfo {
        public static String brand;
        public static String imei;
        public static String model;
        public static String ostype;
        public static String osVersion;
    }

    /**
     * Holds what ScanConfigurer.setLocationDetails receives; the doubles stay 0.0 until they are
     * set.
     */
    public static class LocationInfo {
        public static double latitude;
        public static double longitude;
        public static String address;
    }

    /**
     * 扫码规则，授权成功时由授权应答设置
     */
    public static class ScanInfo {
        /** 最大点间距 */
        public static int MAX_SIZE;
        /** 最小点间距 */
        public static int MIN_SIZE;
        /** 图像质量的上限，不大于它为合格 */
        public static int PIC_QUALITY;
        /** 最大点大小 */
        public static int MAX_DOT_SIZE;
    }

    public static class NetInfo {
        /**
         * 是否有网络，没有人设置时按有网络处理，云码扫描才能走到授权检查
         */
        public static boolean isHaveNet = true;
    }

    public static class Test {
        public static boolean isTest;
    }

    public static class DecodeImageInfo {
        /**
         * 测试模式下是否把解码的图像存为文件
         */
        public static boolean isSave;
    }
}
