/*
 * Bean for the authorization's scan rules; every field is a String that stays null until its
 * setter runs. Constants.ScanInfo keeps its rules as ints, so any copy of these values there has
 * to convert the text and must handle null or non-numeric fields at that point.
 */
package com.priberio.decode.scan.model;

/**
 * 授权给出的扫码规则，数值以字符串保存（JSON缓存24小时）
 */
public class ScanInfo {
    /**
     * Has no counterpart among the four fields of Constants.ScanInfo.
     */
    private String cameraType;
    private String maxDistance;
    private String minDistance;
    private String picQuality;
    private String maxDotSize;

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }
}
