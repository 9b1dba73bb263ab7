/*
 * Forwards exactly as CallbackObserver does; only the constructor narrows the accepted callback to
 * ResponseCallback.
 */
package com.priberio.lib.net.observer;

import com.priberio.lib.net.callback.ResponseCallback;

/**
 * 把扫码结果上传的应答交给ResponseCallback
 */
public class ResponseObserver extends CallbackObserver {

    public ResponseObserver(ResponseCallback callback) {
        super(callback);
    }
}
