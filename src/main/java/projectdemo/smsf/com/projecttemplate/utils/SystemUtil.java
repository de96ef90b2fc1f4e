package projectdemo.smsf.com.projecttemplate.utils;

import android.content.Context;

public class SystemUtil {
    private static final String PREFERENCES_FILE = "extra_sm_preferences_file";

    //保存壁纸设置，SelectPhotoActivity从同一文件读取
    public static void saveWallpaper(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
