package com.fenrivia.cable.constant;

/**
 * app信息基类
 */

public class AppInfo {
    // 设备的标识
    public static String APPID;

    // 版本
    public static int versionCode;
    // 版本名称
    public static String versionName;

    // 机型，手机
    public static String versionDevice = "Phone";

    // 安卓包名
    public static String pakageName;

    // 文件路径
    public static String filePath;

    // 缓存路径
    public static String cachePath;
}
