/*
 * Shared string keys and type codes used across screens, plus two mutable static flags that live
 * only as long as the process.
 */
package com.fenrivia.cable.constant;

/**
 * 公用常量
 */

public class Common {
    // 免登陆标志
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    // 记住密码的标志
    public static final String IS_REMEMBER = "isRemember";
    /**
     * These are plain string keys like the flags above. isUpdate below is set by
     * HomeBaseActivity.checkUpdate on each successful reply.
     */
    public static final String USER_NAME = "userName";
    public static final String PWD = "pwd";

    public static final String TAG = "tag";

    // 推送别名
    public static final String Alias = "Alias";

    // 普通会员标记
    public static final int user_type_hui_yuan = 1;
    // 经销商标记
    public static final int user_type_jing_xiao_shang = 2;
    // 大家标记
    public static final int user_type_da_jia = 3;

    // 更新UI部分界面
    public static final String REFRESH_UI = "refresh_ui";
    // 返回积分
    public static final String GET_SCORE = "get_score";

    // 是否是扫描获取积分
    public static boolean isGetScoreByScan = false;

    // 是否在检查app更新
    public static boolean isUpdate = false;
}
