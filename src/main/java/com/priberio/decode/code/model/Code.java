/*
 * Mutable pair of the vid and cid strings, each set through its own setter. A field that was never
 * set stays null.
 */
package com.priberio.decode.code.model;

/**
 * 码的厂商号（vid）和码图号（cid）
 */
public class Code {
    private String vid;
    private String cid;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
