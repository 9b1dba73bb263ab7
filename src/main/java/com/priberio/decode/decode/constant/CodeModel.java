/*
 * Two code verdicts, each pairing a display label with the marker string stored as an anti-fake
 * type.
 */
package com.priberio.decode.decode.constant;

/**
 * 码的结论：说明文字和在CodeDrawingInfo中作标记用的防伪类型
 */
public enum CodeModel {
    NORMAL("正常", ""),
    /**
     * 复制码：防伪类型换成这个标记后，上传的应答不再回调
     */
    CODECOPY_ERROR("复制码", "codecopy");

    /**
     * Public and non-final, so any caller can change a constant's label for the whole process.
     */
    public String value;
    public String antiFakeType;

    CodeModel(String value, String antiFakeType) {
        this.value = value;
        this.antiFakeType = antiFakeType;
    }
}
