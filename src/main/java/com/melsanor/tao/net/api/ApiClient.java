/*
 * Each public method fixes an endpoint path and the Gson type for the reply's data, then hands off
 * to post. post serializes params to JSON on the caller's thread and runs the request on a pooled
 * worker. send does the blocking HTTP POST and returns the raw body, and post then checks code and
 * unwraps data. Each error path goes through fail, so onFailure runs on the main thread just as
 * onSuccess does.
 */
package com.melsanor.tao.net.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melsanor.tao.R;
import com.melsanor.tao.mode.Banner;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.mode.Versions;
import com.melsanor.tao.net.callback.ApiCallback;
import com.melsanor.tao.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts each request's params as JSON to the server named by R.string.server_url, off the main
 * thread, and calls back on the main thread. The server answers {"code":0,"data":...}, or a
 * non-zero code with its message in "msg".
 */
public class ApiClient {
    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot
     * create two clients and two pools.
     */
    private static ApiClient instance;
    /**
     * Starts a thread for each concurrent request when none is idle and reuses idle ones, so
     * requests do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks may touch views whichever thread called post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void getConditions(Context context, Map<String, ?> params, ApiCallback<ArrayList<String>> callback) {
        // A TypeToken keeps the list's element type, which a plain ArrayList.class would lose to
        // erasure, so Gson builds real element objects.
        post(context, "api/conditions", params, new TypeToken<ArrayList<String>>() {}.getType(), callback);
    }

    public void getProductList(Context context, Map<String, ?> params, ApiCallback<ArrayList<ProductMainListMode>> callback) {
        post(context, "api/products", params, new TypeToken<ArrayList<ProductMainListMode>>() {}.getType(), callback);
    }

    public void requestHotWords(Context context, Map<String, ?> params, ApiCallback<ArrayList<String>> callback) {
        post(context, "api/hotWords", params, new TypeToken<ArrayList<String>>() {}.getType(), callback);
    }

    public void getRecommendProducts(Context context, Map<String, ?> params, ApiCallback<ArrayList<ProductMainListMode>> callback) {
        post(context, "api/recommend", params, new TypeToken<ArrayList<ProductMainListMode>>() {}.getType(), callback);
    }

    public void getProductDetail(Context context, Map<String, ?> params, ApiCallback<ProductMainListMode> callback) {
        post(context, "api/detail", params, ProductMainListMode.class, callback);
    }

    public void getShareTitle(Context context, Map<String, ?> params, ApiCallback<String> callback) {
        post(context, "api/shareTitle", params, String.class, callback);
    }

    public void getBannerList(Context context, Map<String, ?> params, ApiCallback<ArrayList<Banner>> callback) {
        post(context, "api/banners", params, new TypeToken<ArrayList<Banner>>() {}.getType(), callback);
    }

    /**
     * Sends the app's own version code; the server answers an error when it has nothing newer.
     */
    public void checkVersion(Context context, Map<String, ?> params, ApiCallback<Versions> callback) {
        // Copies the caller's map before adding versionCode, leaving the caller's map unchanged; a
        // null params map fails here on the calling thread.
        Map<String, Object> args = new HashMap<String, Object>(params);
        args.put("versionCode", AppUtils.getVersionCode(context));
        post(context, "api/version", args, Versions.class, callback);
    }

    private <T> void post(Context context, String path, Map<String, ?> params, final Type type, final ApiCallback<T> callback) {
        // path has no leading slash, so server_url has to end with one to form the full address.
        final String url = context.getString(R.string.server_url) + path;
        final String body = gson.toJson(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String reply = send(url, body);
                    JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
                    // A reply without code, or a non-zero one without msg, throws inside the try
                    // and ends in the generic failure below.
                    if (json.get("code").getAsInt() != 0) {
                        // The raw reply rides along as the exception message for logging.
                        fail(callback, json.get("msg").getAsString(), new Exception(reply));
                        return;
                    }
                    // Parsing happens on the worker, so only the finished object is handed to the
                    // main thread.
                    final T data = gson.fromJson(json.get("data"), type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reply, data);
                        }
                    });
                } catch (Exception e) {
                    // Covers timeouts, HTTP errors (getInputStream throws for status 400 and
                    // above), malformed JSON and Gson failures; the message puts the url first.
                    fail(callback, url + " " + e, e);
                }
            }
        });
    }

    private <T> void fail(final ApiCallback<T> callback, final String message, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message, throwable);
            }
        });
    }

    private static String send(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 s to connect and 10 s between reads, so a dead server fails within about
            // that time instead of holding the worker.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is released either way.
            connection.disconnect();
        }
    }
}
