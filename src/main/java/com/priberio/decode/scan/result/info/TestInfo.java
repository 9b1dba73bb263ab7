/*
 * Write-only record of one test-mode scan: it has setters but no getters, so its values can only
 * be read by code that inspects the fields directly, such as a reflective serializer. The fields
 * prefixed config carry the configured limits; three of them are ints and configMaxDotSize is a
 * String. Apart from decodeTime, the remaining fields are all text.
 */
package com.priberio.decode.scan.result.info;

public class TestInfo {
    private String markingString;
    private String minSpacing;
    private String maxSpacing;
    private int configMaxSize;
    private int configMinSize;
    /**
     * The only long field; it stays 0 if setDecodeTime is never called.
     */
    private long decodeTime;
    private int configPicQuality;
    private String configMaxDotSize;
    private String spacing;
    private String symbolName;
    private String picQuality;
    private String minQuality;
    private String dotSize;
    /**
     * Held as text, so a DecodeState code string can be stored here directly.
     */
    private String decodeState;

    public void setConfigMaxSize(int configMaxSize) {
        this.configMaxSize = configMaxSize;
    }

    public void setConfigMinSize(int configMinSize) {
        this.configMinSize = configMinSize;
    }

    public void setConfigPicQuality(int configPicQuality) {
        this.configPicQuality = configPicQuality;
    }

    public void setMaxSpacing(String maxSpacing) {
        this.maxSpacing = maxSpacing;
    }

    public void setConfigMaxDotSize(String configMaxDotSize) {
        this.configMaxDotSize = configMaxDotSize;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }

    public void setMinSpacing(String minSpacing) {
        this.minSpacing = minSpacing;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public void setSpacing(String spacing) {
        this.spacing = spacing;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public void setMinQuality(String minQuality) {
        this.minQuality = minQuality;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }
}
