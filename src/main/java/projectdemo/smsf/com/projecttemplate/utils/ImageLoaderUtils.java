package projectdemo.smsf.com.projecttemplate.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoaderUtils {

    public static void display(Context context, ImageView imageView, String path) {
        if (context == null || imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Glide refuses loads for a destroyed Activity
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        Glide.with(context).load(path).into(imageView);
    }
}
