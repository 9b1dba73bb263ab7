package com.priberio.decode.code.model;

/**
 * 上传扫码信息时附带的本地判定，决定服务器应答后回调的状态
 */
public enum ScanCodeState {
    /** 正常 */
    NORMAL,
    /** 查询模式扫到鉴伪码 */
    SEARECH_DISCERN_ERROR,
    /** 鉴伪模式扫到溯源码 */
    DISCERN_SEARECH_ERROR,
    /** 复制码 */
    CODECOPY_ERROR,
    /** 失败 */
    FAIL
}
