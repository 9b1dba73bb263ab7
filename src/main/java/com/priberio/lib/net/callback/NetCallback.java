/*
 * Receives what CallbackObserver forwards: the subscription handle, each reply body, or the
 * failure.
 */
package com.priberio.lib.net.callback;

import io.reactivex.disposables.Disposable;

/**
 * 网络请求回调，data是应答体字符串
 */
public interface NetCallback {
    void onSuccess(String data);

    void onError(Throwable e);

    void onSubscribe(Disposable d);
}
