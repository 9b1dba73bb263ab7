/*
 * Holds the current decode mode as one shared mutable static int that starts at 0.
 */
package com.priberio.decode.decode.constant;

public class DecodeConstant {
    /**
     * 当前解码模式：0查询，1鉴伪，2二维码
     */
    public static int decodeMode = 0;
}
