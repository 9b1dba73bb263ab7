/*
 * Four setters the host calls to supply scan context; app and phone details arrive as whole value
 * objects.
 */
package com.priberio.decode.scan.control;

import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

/**
 * 宿主交给SDK的位置、用户、应用和手机信息，随扫码结果上传
 */
public interface ScanConfigurer {
    /**
     * Longitude comes before latitude in this signature.
     */
    void setLocationDetails(double longitude, double latitude, String address);

    void setUserName(String name);

    void setAppInfo(AppInfo appInfo);

    void setPhoneInfo(PhoneInfo phoneInfo);
}
