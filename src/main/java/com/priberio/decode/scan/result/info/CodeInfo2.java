package com.priberio.decode.scan.result.info;

public class CodeInfo2 {
    private String data;
    private String format;
    private String imagePath;
    private int codeType;
    private int codeLength;
    private long timestamp;
    private int errorCode;
    private String errorMessage;
    private String barcodeValue;
    private String symbolName;
    private String decodeResult;
    private String resultTag;
    private String extra;
    private String decodeState;

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBarcodeValue(String barcodeValue) {
        this.barcodeValue = barcodeValue;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public void setDecodeResult(String decodeResult) {
        this.decodeResult = decodeResult;
    }

    public void setResultTag(String resultTag) {
        this.resultTag = resultTag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }
}
