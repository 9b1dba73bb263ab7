package com.priberio.lib.net.callback;

/**
 * 扫码结果上传的回调
 */
public interface ResponseCallback extends NetCallback {
}
