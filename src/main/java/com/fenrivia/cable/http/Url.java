package com.fenrivia.cable.http;

/**
 * 服务器地址
 */
public class Url {
    // 可选的服务器 IP (the login screen offers a choice when there is more than one)
    public static String[] IPS = {"http://127.0.0.1", "http://localhost"};

    public static String IP = IPS[0];

    // 接口根地址; every path the callers pass starts with "/"
    public static String HOST = IP + ":8762";
}
