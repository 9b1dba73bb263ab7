/*
 * Copies configuration from the host app into static fields of Constants, where other code reads
 * it; this object keeps only the user name store. setUserName writes the name both to Constants
 * and to the store. setAppInfo then rewrites Constants.AppInfo.userName from the store, so calling
 * setUserName first keeps the name, while calling setAppInfo before any setUserName leaves it
 * null. applyScanConfig parses numeric strings and picks the camera API.
 */
package com.priberio.decode.scan.control;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.control.user.UserNameStore;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.model.ScanInfo;

public class ScanController implements ScanConfigurer {

    /**
     * Holds the name apart from Constants so that setAppInfo can write it back.
     */
    private UserNameStore userStore;

    public ScanController() {
        userStore = new UserNameStore();
    }

    @Override
    public void setLocationDetails(double longitude, double latitude, String address) {
        Constants.LocationInfo.latitude = latitude;
        Constants.LocationInfo.longitude = longitude;
        Constants.LocationInfo.address = address;
    }

    @Override
    public void setUserName(String name) {
        Constants.AppInfo.userName = name;
        userStore.setUserName(name);
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        Constants.AppInfo.lang = appInfo.getLang();
        Constants.AppInfo.packagename = appInfo.getPackagename();
        Constants.AppInfo.sunkey = appInfo.getSunkey();
        Constants.AppInfo.userName = userStore.getUserName();
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        Constants.PhoneInfo.brand = phoneInfo.getBrand();
        Constants.PhoneInfo.imei = phoneInfo.getImei();
        Constants.PhoneInfo.model = phoneInfo.getModel();
        Constants.PhoneInfo.ostype = phoneInfo.getOstype();
        Constants.PhoneInfo.osVersion = phoneInfo.getOsVersion();
    }

    /**
     * Max, min and picture quality must be decimal integer strings, or Integer.parseInt throws
     * NumberFormatException and the fields after the failing one stay unchanged; a null or empty
     * max dot size keeps its previous value.
     */
    public void applyScanConfig(ScanInfo scanInfo) {
        Constants.ScanInfo.MAX_SIZE = Integer.parseInt(scanInfo.getMaxDistance());
        Constants.ScanInfo.MIN_SIZE = Integer.parseInt(scanInfo.getMinDistance());
        Constants.ScanInfo.PIC_QUALITY = Integer.parseInt(scanInfo.getPicQuality());
        if (scanInfo.getMaxDotSize() != null && scanInfo.getMaxDotSize().length() > 0) {
            Constants.ScanInfo.MAX_DOT_SIZE = Integer.parseInt(scanInfo.getMaxDotSize());
        }

        // In test mode the camera choice is left untouched; otherwise only the string "2" selects
        // Camera2, and any other value, null included, turns it off.
        if (!Constants.Test.isTest) {
            CameraConfiguration.isUseCamera2 = "2".equals(scanInfo.getCameraType());
        }
    }

    public void setHaveNet(boolean isHaveNet) {
        Constants.NetInfo.isHaveNet = isHaveNet;
    }
}
