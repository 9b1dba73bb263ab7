/*
 * Holds five device strings fixed at construction; there are no setters, and each getter returns
 * the stored value unchanged.
 */
package com.priberio.decode.scan.model;

/**
 * 手机的信息
 */
public class PhoneInfo {
    private String brand;
    private String imei;
    private String model;
    private String ostype;
    private String osVersion;

    /**
     * The five parameters are all Strings, so swapping two arguments still compiles; pass them as
     * brand, imei, model, ostype, osVersion.
     */
    public PhoneInfo(String brand, String imei, String model, String ostype, String osVersion) {
        this.brand = brand;
        this.imei = imei;
        this.model = model;
        this.ostype = ostype;
        this.osVersion = osVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public String getOstype() {
        return ostype;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
