/*
 * Holds the endpoint strings for the SDK's HTTP calls. The three plugin URLs are built once, when
 * the class loads, from the value host has at that moment, so assigning host later does not change
 * them.
 */
package com.priberio.decode.network;

public final class HttpDataHleper {
    private static String hostCloud = "s.vendor.example/app";
    private static String hostLan = "192.168.1.119:8081";
    private static String hostTest = "192.168.1.116:8081";
    private static String host = hostCloud;
    public static String checkUrl = "http://" + host + "/plugins/checksdk";
    public static String scanUrl = "http://" + host + "/plugins/scan";
    public static String incompatibleModelUrl = "http://" + host + "/plugins/incompatibleModel/check";
    public static String decodeInsertUrl = "http://t.vendor.example:8011/decodeinfos/insert";

    public enum RequestMethod {
        GET, POST
    }
}
