/*
 * Sends form, JSON or GET requests to Url.HOST plus a path through one shared OkHttp client, and
 * reports each outcome to a ResultCallback on the main thread. The three public entry points only
 * build a Request. enqueue runs it asynchronously, reads the body once, pulls msg and rel out of
 * the envelope, and then decides between onSuccess and onFailure. Callers never see raw HTTP
 * objects, only the body string or a code with a message.
 */
package com.fenrivia.cable.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求. Every reply is the envelope {"status":..,"rel":true|false,"msg":"..","data":..}:
 * HTTP 200 and rel true -> onSuccess(body); HTTP 200 and rel false -> onFailure(200, msg);
 * another HTTP status -> onFailure(status, msg or the status line); no answer -> onFailure(-1,
 * the exception's message). Callbacks run on the main thread.
 */
public class OkHttpManager {

    /**
     * Content type of the JSON POST body, declared as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client serves every request, so connections are pooled. A connect taking over 10 s
     * or a read taking over 15 s ends in the IOException path, which gives onFailure(-1, ...).
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface ResultCallback {
        void onSuccess(String response);

        void onFailure(int code, String msg);
    }

    /**
     * 表单 POST; null values are left out (FormBody refuses them)
     */
    public static void post(String path, Map<String, String> params, ResultCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // params must not be null, since it is iterated directly.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        // The path is appended to Url.HOST as it stands, so it must begin with "/".
        enqueue(new Request.Builder().url(Url.HOST + path).post(builder.build()).build(), callback);
    }

    /**
     * JSON POST
     */
    public static void post(String path, JSONObject json, ResultCallback callback) {
        // The whole JSONObject is serialized with toString() as the body.
        RequestBody body = RequestBody.create(JSON, json.toString());
        enqueue(new Request.Builder().url(Url.HOST + path).post(body).build(), callback);
    }

    /**
     * GET; the caller has built the query string
     */
    public static void get(String path, ResultCallback callback) {
        enqueue(new Request.Builder().url(Url.HOST + path).get().build(), callback);
    }

    private static void enqueue(Request request, final ResultCallback callback) {
        // A Handler is bound to the main looper for each request, and both outcomes are posted
        // through it, so callers may touch views from the callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A timeout or a lost connection comes here with code -1 and the
                        // exception's message, which may be null.
                        callback.onFailure(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // string() reads and closes the body on OkHttp's thread; it can be read only once,
                // so the same string is handed to onSuccess.
                final String body = response.body().string();
                String msg = null;
                boolean rel = false;
                try {
                    JSONObject jo = new JSONObject(body);
                    // optString with a null fallback leaves msg null when the key is absent, so
                    // the defaults below take over.
                    msg = jo.optString("msg", null);
                    rel = jo.optBoolean("rel", false);
                } catch (Exception e) {
                    // not an envelope: an HTTP error page, or a broken reply
                }
                if (msg == null) {
                    // Example: status 200 with a non-JSON body gives the fixed parse-error text,
                    // while status 500 with an HTML page gives "500" plus the reason phrase, such
                    // as "500 Internal Server Error".
                    msg = code == 200 ? "数据解析错误" : code + " " + response.message();
                }
                // Success needs both conditions. Status 200 with rel false goes to onFailure(200,
                // msg), and status 404 with rel true still fails.
                final boolean ok = code == 200 && rel;
                final String message = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(code, message);
                        }
                    }
                });
            }
        });
    }
}
