/*
 * Builds a Retrofit service with one POST method that takes any path and body. The default base is
 * HttpDataHleper.checkUrl with plugins/checksdk cut out, so an address ending in
 * app/plugins/checksdk becomes one ending in app/.
 */
package com.priberio.lib.net;

import com.priberio.decode.network.HttpDataHleper;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 总部接口：请求体以JSON发送，应答体原样作为字符串交回
 */
public class ApiClient {
    /**
     * 接口基地址，默认是HttpDataHleper的云端地址（http://host/app/），运行和测试时改为本机地址
     */
    public static String baseUrl = HttpDataHleper.checkUrl.replace("plugins/checksdk", "");

    public interface Service {
        @POST
        Observable<String> request(@Url String path, @Body Object body);
    }

    /**
     * 每次按当前的baseUrl创建
     */
    public Service getService() {
        // Built anew on each call so later changes to baseUrl take effect. Scalars is registered
        // before Gson because Retrofit uses the first converter that accepts a type.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Service.class);
    }
}
