/*
 * Sends analytics messages to a fixed report endpoint through Retrofit, building a new client for
 * each call and using a converter that discards response bodies. report(msg, retry) enqueues the
 * call. On failure, the message gets a timestamp and is stored in an MMKV cache, and a
 * connectivity error also clears a shared flag and runs the one-shot netWorkRun hook. On any
 * response the flag is set again, and when retry is true the cached messages are resent.
 * showNetWorkErr reads that flag and shows a warning toast at most once every ten seconds. The
 * title and content variant sends only after the privacy flag is set and ignores failures.
 */
package com.jalbedor.baselibrary.utils;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.jalbedor.baselibrary.api.APIService;
import com.jalbedor.baselibrary.bean.ApiResult;
import com.tencent.mmkv.MMKV;
import com.xuexiang.xui.widget.toast.XToast;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SmReport {
    public static String REPORT_TYPE_SHOW = "显示";
    public static String REPORT_TYPE_CLICK = "点击";
    public static String REPORT_TYPE_QUIT = "退出";
    public static String REPORT_TYPE_QUIT_BACK = "返回键";
    public static String REPORT_TYPE_QUIT_HOME = "Home键退后台";
    public static String REPORT_TYPE_QUIT_RECENT = "Recent键退后台";
    private static final String URL_API_REPORT = "https://report.example/te/tk/";
    /**
     * False after a connectivity failure, true after any response; showNetWorkErr reads it.
     */
    private static boolean userNetWork = true;
    private MMKV logCache = MMKV.mmkvWithID("logCache");
    /**
     * Runs once, on the next connectivity failure; any response clears it without running it.
     */
    public static Runnable netWorkRun = null;
    public static boolean showNetToast = true;
    /**
     * Set while a warning toast is within its ten-second quiet window.
     */
    private static boolean showNetErr;

    // Stores a failed report so it can be resent after the next successful one
    private void saveReportCache(String msg) {
        // The key is the current millisecond and a nanosecond stamp, so failures in the same
        // millisecond keep their own entries.
        String key = System.currentTimeMillis() + "_" + System.nanoTime();
        // The time is added only once, so a message that fails again on resend keeps its first
        // failure time: m becomes m={"api_timeout":"now as yyyy_MM_dd_HH_mm_ss"}.
        if (!msg.contains("api_timeout\":")) {
            HashMap<String, String> value = new HashMap<>();
            value.put("api_timeout", TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy_MM_dd_HH_mm_ss")));
            msg = msg + "=" + GsonUtils.toJson(value);
        }
        logCache.encode(key, msg);
    }

    private void reportRetry() {
        String[] allKey = logCache.allKeys();
        // MMKV returns null when the cache has no keys.
        if (allKey == null) return;
        for (String s : allKey) {
            String jso = logCache.getString(s, null);
            // The entry is removed before resending; if the resend fails, onFailure stores it
            // again under a new key.
            logCache.remove(s);
            if (!TextUtils.isEmpty(jso)) {
                // Resends pass false, so a successful resend does not start another pass over the
                // cache.
                report(jso, false);
                Log.d("report_cache", jso);
            }
        }
    }

    /**
     * Without retry, cached messages are only flushed when some caller passes true.
     */
    public void report(String msg) {
        report(msg, false);
    }

    public void report(String msg, boolean retry) {
        try {
            Retrofit mRetrofit = new Retrofit.Builder().baseUrl(URL_API_REPORT)
                    .addConverterFactory(new Factory())
                    .build();
            APIService service = mRetrofit.create(APIService.class);
            // Each report carries the Android ID, app version name, package name, manufacturer and
            // model alongside the message.
            Call<ApiResult<Object>> reportCall = service.report(CommonUtils.getAndroidID(),
                    com.blankj.utilcode.util.AppUtils.getAppVersionName(), com.blankj.utilcode.util.AppUtils.getAppPackageName(), DeviceUtils.getManufacturer(), DeviceUtils.getModel(), msg);
            reportCall.enqueue(new Callback<ApiResult<Object>>() {
                @Override
                public void onResponse(Call<ApiResult<Object>> call, Response<ApiResult<Object>> response) {
                    if (retry) {
                        reportRetry();
                    }
                    // Any HTTP response, whatever its status, counts as the network working.
                    userNetWork = true;
                    netWorkRun = null;
                }

                @Override
                public void onFailure(Call<ApiResult<Object>> call, Throwable t) {
                    // Every failure is cached, whatever its cause; only the connectivity errors
                    // below also change the network state.
                    saveReportCache(msg);
                    if (t instanceof ConnectException || t instanceof TimeoutException || t instanceof SocketTimeoutException || t instanceof NetworkErrorException || t instanceof UnknownHostException) {
                        userNetWork = false;
                        if (netWorkRun != null) {
                            netWorkRun.run();
                            // Cleared after running, so the hook fires at most once per
                            // assignment.
                            netWorkRun = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An error while building or enqueuing the call is only printed; the message is not
            // cached.
            e.printStackTrace();
        }
    }

    public void snmiReport(String title, String content) {
        report(title, content, "");
    }

    public void report(String title, String content, String status) {
        // Nothing is sent until the privacy dialog flag has been stored as true.
        if (!SPStaticUtils.getBoolean("KEY_IS_SHOW_PRIVACYDIALOG", false)) return;
        try {
            Retrofit mRetrofit = new Retrofit.Builder().baseUrl(URL_API_REPORT)
                    .addConverterFactory(new Factory())
                    .build();
            APIService service = mRetrofit.create(APIService.class);
            Call<ApiResult<Object>> reportCall = service.snmiReport(CommonUtils.getAndroidID(),
                    com.blankj.utilcode.util.AppUtils.getAppVersionName(), com.blankj.utilcode.util.AppUtils.getAppPackageName(), System.currentTimeMillis() + "", title, content, status);
            reportCall.enqueue(new Callback<ApiResult<Object>>() {
                @Override
                public void onResponse(Call<ApiResult<Object>> call, Response<ApiResult<Object>> response) {
                    Log.i("snmiReport", title + "    " + content);
                }

                @Override
                public void onFailure(Call<ApiResult<Object>> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast is skipped when toasts are disabled, when the network is marked as working, or
     * inside the quiet window.
     */
    public static void showNetWorkErr() {
        if (!showNetToast) return;
        if (userNetWork) return;
        if (showNetErr) return;
        // The flag is set before posting, so calls during the next ten seconds return above; the
        // delayed task clears it.
        showNetErr = true;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because a response may mark the network as
                // working before this task runs.
                if (userNetWork) return;
                Toast toast = XToast.error(Utils.getApp(), "网络连接异常，避免数据丢失请检查网络设置");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNetErr = false;
            }
        }, 10 * 1000);
    }

    // Ignores the response body; only success or failure of the call matters
    private class Factory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Every response type gets this converter, so no body is parsed; the callbacks never
            // read it.
            return new NullStringConverter();
        }

        public class NullStringConverter implements Converter<ResponseBody, String> {
            @Override
            public String convert(ResponseBody value) {
                return "";
            }
        }
    }
}
