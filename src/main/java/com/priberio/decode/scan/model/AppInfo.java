/*
 * Language, package name and key are fixed at construction with no setters, and they match the
 * static fields of Constants.AppInfo.
 */
package com.priberio.decode.scan.model;

/**
 * 宿主应用的信息
 */
public class AppInfo {
    private String lang;
    private String packagename;
    private String sunkey;

    public AppInfo(String lang, String packagename, String sunkey) {
        this.lang = lang;
        this.packagename = packagename;
        this.sunkey = sunkey;
    }

    public String getLang() {
        return lang;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getSunkey() {
        return sunkey;
    }
}
