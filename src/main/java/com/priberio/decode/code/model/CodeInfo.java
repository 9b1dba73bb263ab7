/*
 * Upload body of one scan. It has only setters and no getters, so it is built up field by field
 * and then serialized whole. Any field never set stays null. The transient field is left out of
 * serialization and is the only public field.
 */
package com.priberio.decode.code.model;

/**
 * 上传到plugins/scan的扫码信息，字段名即JSON的键
 */
public class CodeInfo {
    private String code;
    /**
     * timestamp is a String and is sent exactly as set, with no formatting here.
     */
    private String timestamp;
    private String scantype;
    private String counterfeit;
    private String addr;
    /**
     * lat and lon are strings, so their precision is whatever the caller wrote.
     */
    private String lat;
    private String lon;
    private String imei;
    private String brand;
    private String model;
    private String ostype;
    private String osversion;
    private String packgename;
    /**
     * Field name kept as it stands; it is also the uploaded key, so renaming it changes the
     * request.
     */
    private String suntechkey;
    private String userid;
    private String lang;
    /**
     * sdkVersion is the only camelCase key. Renaming any field here changes the JSON key that is
     * sent.
     */
    private String sdkVersion;
    /**
     * 前一秒内送出的结果数（ScanResultHandler填写），不上传
     */
    public transient int resultsLastSecond;

    public void setCode(String code) {
        this.code = code;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setScantype(String scantype) {
        this.scantype = scantype;
    }

    public void setCounterfeit(String counterfeit) {
        this.counterfeit = counterfeit;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setPackgename(String packgename) {
        this.packgename = packgename;
    }

    public void setSuntechkey(String suntechkey) {
        this.suntechkey = suntechkey;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
