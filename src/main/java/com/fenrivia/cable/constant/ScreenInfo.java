package com.fenrivia.cable.constant;

/**
 * 屏幕信息(单位:像素)
 */

public class ScreenInfo {
    public static int WIDTH;// 屏幕宽度
    public static int HEIGHT;// 屏幕高度

    public static float DENSITY;// 屏幕密度
}
