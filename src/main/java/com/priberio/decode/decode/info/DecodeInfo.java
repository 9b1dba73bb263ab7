/*
 * Mutable holder for one decode result: its text, scan mode and a long time. The setters do no
 * checking, so unset fields stay null or 0.
 */
package com.priberio.decode.decode.info;

import com.priberio.decode.code.model.ScanType;

public class DecodeInfo {

    private String text;
    private ScanType type;
    private long time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ScanType getType() {
        return type;
    }

    public void setType(ScanType type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
