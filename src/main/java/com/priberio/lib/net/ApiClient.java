package com.priberio.lib.net;

import com.google.gson.Gson;
import com.priberio.decode.network.HttpDataHleper;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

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

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private static final Converter.Factory JSON_STRING = new Converter.Factory() {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return (Converter<Object, RequestBody>) value -> RequestBody.create(JSON_TYPE, new Gson().toJson(value));
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, String>) ResponseBody::string;
        }
    };

    /**
     * 每次按当前的baseUrl创建
     */
    public Service getService() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JSON_STRING)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Service.class);
    }
}
