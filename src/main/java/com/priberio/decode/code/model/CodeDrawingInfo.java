/*
 * Mutable holder filled one field at a time from a parsed marking string. encryptionCode and
 * markingString have setters but no getters, so they are written here and never read back; the
 * other six can be read. Every field but code is a String, including dot spacing, dot size and
 * quality, so callers parse them before doing arithmetic.
 */
package com.priberio.decode.code.model;

/**
 * 标识码解析出的码图信息（见CodeParser）
 */
public class CodeDrawingInfo {
    private String encryptionCode;      //加密码
    private String markingString;       //标识码
    private String antiFakeType;        //防伪类型
    /**
     * Stays null until setCode is called, so check it before reading vid or cid.
     */
    private Code code;                  //vid和cid
    private String codeDrawingQuality;  //图像质量
    private String decodeState;         //解码状态
    /**
     * Kept as text as parsed, with no unit conversion here.
     */
    private String dotSpacing;          //点间距
    private String dotSize;             //点大小

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }

    public String getAntiFakeType() {
        return antiFakeType;
    }

    public void setAntiFakeType(String antiFakeType) {
        this.antiFakeType = antiFakeType;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getCodeDrawingQuality() {
        return codeDrawingQuality;
    }

    public void setCodeDrawingQuality(String codeDrawingQuality) {
        this.codeDrawingQuality = codeDrawingQuality;
    }

    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getDotSpacing() {
        return dotSpacing;
    }

    public void setDotSpacing(String dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
