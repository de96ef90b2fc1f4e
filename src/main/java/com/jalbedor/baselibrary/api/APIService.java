/*
 * Declares the two Retrofit form posts of the report server. Each method only builds a Call, which
 * sends nothing until the caller executes or enqueues it, and the reply body arrives wrapped in
 * ApiResult.
 */
package com.jalbedor.baselibrary.api;

import com.jalbedor.baselibrary.bean.ApiResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

// The report server's API, relative to SmReport's base URL
public interface APIService {
    @FormUrlEncoded
    @POST("report")
    Call<ApiResult<Object>> report(@Field("androidId") String androidId, @Field("versionName") String versionName,
                                   @Field("packageName") String packageName, @Field("manufacturer") String manufacturer,
                                   @Field("model") String model, @Field("msg") String msg);

    /**
     * Posts a notification record as form fields: the device and app identity, then the time,
     * title, content and status strings.
     */
    @FormUrlEncoded
    @POST("snmiReport")
    Call<ApiResult<Object>> snmiReport(@Field("androidId") String androidId, @Field("versionName") String versionName,
                                       @Field("packageName") String packageName, @Field("time") String time,
                                       @Field("title") String title, @Field("content") String content,
                                       @Field("status") String status);
}
