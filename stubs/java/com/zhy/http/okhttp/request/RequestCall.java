// Stand-in for the okhttputils library: runs a built request on OkHttp and hands the result to a Callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {
    private final OkHttpRequestBuilder<?> builder;
    private Call call;

    public RequestCall(OkHttpRequestBuilder<?> builder) { this.builder = builder; }

    public Call getCall() { return call; }

    /**
     * This stub calls no onBefore or onAfter hooks, unlike okhttputils; only one of onError or
     * onResponse reaches the callback, on the main thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        try {
            call = utils.getOkHttpClient().newCall(builder.request());
        } catch (Exception e) {
            fail(utils, callback, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) { fail(utils, callback, c, e); }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("request failed, response's code is : " + response.code());
                    // The id passed to callbacks is always 0 here; okhttputils passes the id set
                    // on the builder.
                    final Object result = callback == null ? null : callback.parseNetworkResponse(response, 0);
                    utils.getDelivery().post(new Runnable() {
                        @Override
                        public void run() { if (callback != null) callback.onResponse(result, 0); }
                    });
                } catch (Exception e) {
                    fail(utils, callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private static void fail(OkHttpUtils utils, final Callback callback, final Call c, final Exception e) {
        if (callback == null) return;
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() { callback.onError(c, e, 0); }
        });
    }
}
