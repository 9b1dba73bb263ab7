/*
 * Each constant carries, in its public value field, the string used for it in the code's first
 * segment.
 */
package com.priberio.decode.code.model;

/**
 * 防伪类型，标识码的首段
 */
public enum AntiFakeType {
    /**
     * 溯源码：只用于查询，不做鉴伪
     */
    SCAN("0");

    public String value;

    AntiFakeType(String value) {
        this.value = value;
    }
}
