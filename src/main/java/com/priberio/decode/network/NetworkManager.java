/*
 * A lazily created singleton: the nested Holder class builds the single instance on the first
 * getInstance call, and class initialisation makes that thread-safe.
 */
package com.priberio.decode.network;

public class NetworkManager {

    private static final String TAG = "a";

    // 使用懒汉式 静态内部类 来实现单例类获取
    private static class Holder {
        public static NetworkManager INSTANCE = new NetworkManager();
    }

    private NetworkManager(){}
    public static NetworkManager getInstance() {
        return Holder.INSTANCE;
    }

    public void checkContext() {
    }
}
