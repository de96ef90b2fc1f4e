/*
 * Sets up the shared libraries once per process, before any screen runs. Utils comes first,
 * because CommonUtils.getAndroidID reads the app through it; then MMKV, then an OkHttp client with
 * 10-second connect and read timeouts, and last the stored device ID.
 */
package projectdemo.smsf.com.projecttemplate;

import android.app.Application;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.tencent.mmkv.MMKV;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        MMKV.initialize(this);
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build());
        // Every request sends it as DeviceId
        SPStaticUtils.put("androidId", CommonUtils.getAndroidID());
    }
}
