/*
 * Adapts an RxJava observer of reply strings to a NetCallback, forwarding the subscription, each
 * value and each error one to one.
 */
package com.priberio.lib.net.observer;

import com.priberio.lib.net.callback.NetCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 把请求的结果交给NetCallback
 */
public class CallbackObserver implements Observer<String> {
    private NetCallback callback;

    public CallbackObserver(NetCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(String s) {
        callback.onSuccess(s);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    /**
     * Completion is not forwarded, so a callback learns that a request ended only through
     * onSuccess or onError.
     */
    @Override
    public void onComplete() {
    }
}
