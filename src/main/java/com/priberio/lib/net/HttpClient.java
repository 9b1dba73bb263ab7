/*
 * getApi only returns a newly built service from ApiClient.getService.
 */
package com.priberio.lib.net;

/**
 * 扫码结果上传用的客户端，与ApiClient共用同一接口
 */
public class HttpClient extends ApiClient {

    public Service getApi() {
        return getService();
    }
}
