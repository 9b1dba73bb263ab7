/*
 * Plain holder whose three String fields stay null until set, and which carry the reply's status,
 * message and page address.
 */
package com.priberio.decode.scan.result;

/**
 * plugins/scan的应答：code为"0"时erpip是商品信息页的地址，否则msg说明原因
 */
public class GoodsDetails {
    private String code;
    private String msg;
    private String erpip;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErpip() {
        return erpip;
    }

    public void setErpip(String erpip) {
        this.erpip = erpip;
    }
}
