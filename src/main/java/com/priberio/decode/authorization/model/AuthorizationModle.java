/*
 * Plain data holder for the fields of an authorization request (package name, a key, OS type, SDK
 * version and device model), each read and written through a getter and setter with no checks.
 */
package com.priberio.decode.authorization.model;

import com.priberio.decode.configuration.Constants;

public class AuthorizationModle {
    private String packagename;
    private String suntechkey;
    private String ostype;
    /**
     * Defaults to Constants.SDKVERSION, so a new instance reports that value unless setSdkVersion
     * replaces it.
     */
    private String sdkVersion = Constants.SDKVERSION;
    private String model;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getSuntechkey() {
        return suntechkey;
    }

    public void setSuntechkey(String suntechkey) {
        this.suntechkey = suntechkey;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
