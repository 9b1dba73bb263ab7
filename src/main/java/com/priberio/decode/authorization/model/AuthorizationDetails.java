/*
 * Plain mutable holder for the authorization check reply, with one getter and one setter per
 * field. Every field is a String, including the distances, the picture quality and the dot size,
 * so callers must parse them before comparing them with numbers. A field missing from the reply
 * stays null.
 */
package com.priberio.decode.authorization.model;

/**
 * plugins/checksdk的应答：code为"0"表示已授权，其余字段是扫码规则
 */
public class AuthorizationDetails {
    private String code;
    /**
     * Compared with the text that CameraConfiguration.isUseCamera2 names for switching on Camera2.
     */
    private String cameraType;
    private String minDistance;
    private String maxDistance;
    private String picQuality;
    private String dotSize;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
