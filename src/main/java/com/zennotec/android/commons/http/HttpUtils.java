/*
 * Wraps one shared static async client and one sync client for POST requests and bridges their
 * callbacks onto event buses. Async posts always carry a vcode parameter, computed by MD5.toMD5
 * over the URL plus the params text; sync posts instead attach a stored cookie header. simplePost
 * and loadApi turn success, failure and finish callbacks into events on the caller's bus.
 */
package com.zennotec.android.commons.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.zennotec.android.commons.eventbus.ApiResultBus;
import com.zennotec.android.commons.eventbus.BaseEventCode;
import com.zennotec.android.commons.eventbus.SimpleBus;
import com.zennotec.android.commons.utils.MD5;
import com.zennotec.android.commons.utils.SharedPreferenceUtils;

import org.apache.http.Header;

/**
 * HTTP 请求工具类
 */
public abstract class HttpUtils {

    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    private static SyncHttpClient syncHttpClient = new SyncHttpClient();

    static {
        // 30000 milliseconds, 30 seconds, is the default for both clients.
        asyncHttpClient.setTimeout(30000);
        syncHttpClient.setTimeout(30000);
    }
    
    /**
     * Takes seconds: 15 becomes 15000 milliseconds on both clients.
     */
    public static void setTimeout(int second){
        asyncHttpClient.setTimeout(second * 1000);
        syncHttpClient.setTimeout(second * 1000);
    }

    /**
     * Replaces the shared client that every later async post, including simplePost and loadApi,
     * goes through.
     */
    public static void setAsyncHttpClient(AsyncHttpClient asyncHttpClient,
            boolean addCookiesStore) {
        HttpUtils.asyncHttpClient = asyncHttpClient;
    }

    public static void setSyncHttpClient(SyncHttpClient syncHttpClient,
            boolean addCookiesStore) {
        HttpUtils.syncHttpClient = syncHttpClient;
    }

    public static RequestHandle post(String url,
            ResponseHandlerInterface responseHandler) {
        return post(url, null, responseHandler);
    }

    public static RequestHandle post(String url, RequestParams params,
            ResponseHandlerInterface responseHandler) {
        return post(null, url, params, responseHandler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params,
            ResponseHandlerInterface responseHandler) {
        // A null handler is replaced by a default one, so the client always gets a handler.
        if (responseHandler == null) {
            responseHandler = new DefaultHttpResponseHandler();
        }
        // Null params become an empty set so the vcode can still be added.
        if (params == null) {
            params = new RequestParams();
        }
        // The vcode is computed before it is put, so the digest covers only the caller's own
        // params.
        String vcode = getValidCode(url, params);
        params.put("vcode", vcode);
        return asyncHttpClient.post(context, url, params, responseHandler);
    }
    
    public static String getValidCode(String url, RequestParams params) {
        if(url.contains("?")){
            url += "&";
        }
        else{
            url += "?";
        }
        String vcode = MD5.toMD5(url + params);
        return vcode;
    }

    public static RequestHandle syncPost(String url,
            ResponseHandlerInterface responseHandler) {
        return syncPost(url, null, responseHandler);
    }

    public static RequestHandle syncPost(String url, RequestParams params,
            ResponseHandlerInterface responseHandler) {
        if (responseHandler == null) {
            responseHandler = new DefaultHttpResponseHandler();
        }
        // The cookie saved under mc.cookies is added to the shared sync client only when that key
        // exists.
        if (SharedPreferenceUtils.contains("mc.cookies")) {
            syncHttpClient.addHeader("Cookie",
                    SharedPreferenceUtils.getString("mc.cookies"));
        }
        // Unlike post, this path adds no vcode.
        return syncHttpClient.post(url, params, responseHandler);
    }

    /**
     * 基于EventBus方式加载数据
     * @param url
     * @param params
     * @param bus 用于EventBus处理
     */
    public static void simplePost(String url, RequestParams params,
            final SimpleBus<String> bus) {
        HttpUtils.post(url, params, new DefaultHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String response) {
                bus.postEvent(BaseEventCode.SUCCESS, response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                // The failure event carries only the code, with no payload.
                bus.postEvent(BaseEventCode.FAILURE);
            }

            @Override
            public void onFinish() {
                // FINISH is posted only for buses built with postEventOnFinish set to true.
                if (bus.isPostEventOnFinish()) {
                    bus.postEvent(BaseEventCode.FINISH);
                }
            }
        });
    }
    
    /**
     * api形式，定制化请求，包含请求参数和结果字符串
     * @param url
     * @param params
     * @param bus 用于EventBus处理
     */
    public static void loadApi(String url, RequestParams params,
            final ApiResultBus<?> bus) {
        HttpUtils.post(url, params, new DefaultHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String message) {
                // The raw text goes to ApiResultBus.postEvent(String), which parses it and posts
                // SERVER_ERROR if it cannot.
                bus.postEvent(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                // Posts NETWORK_ERROR (10102) with a null message.
                bus.postEvent(ApiResultCode.NETWORK_ERROR);
            }

            @Override
            public void onFinish() {
                // FINISH (10003) is posted every time, after success or failure, onto the same
                // bus; it matches none of ApiResultCode's values.
                bus.postEvent(BaseEventCode.FINISH);
            }
        });
    }
}
