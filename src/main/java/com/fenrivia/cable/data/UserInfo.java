/*
 * Keeps the session's user state in mutable static fields shared by the whole process, including
 * the UserData, token, phone and login fields. Access is not synchronized, and values last until
 * overwritten or until the process ends.
 */
package com.fenrivia.cable.data;

public class UserInfo {
    public static UserData userData;
    public static String userType = "1";
    public static String token = "";
    public static String phone = "";
    public static String isChild = "";
    public static String UserName = "";
    public static int userId = 10;

    public static String Pwd = "";
    public static String isSpecial = "";
    public static boolean isTwoLevelDear;
    public static String uuid = "";


    public static boolean isLogin = false;
    public static String login_phone = "";
}
