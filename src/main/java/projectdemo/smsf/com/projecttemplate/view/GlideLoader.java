package projectdemo.smsf.com.projecttemplate.view;

import android.content.Context;
import android.widget.ImageView;

import com.yuyh.library.imgsel.ImageLoader;

import projectdemo.smsf.com.projecttemplate.utils.ImageLoaderUtils;

//图片选择器使用的Glide图片加载器
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        ImageLoaderUtils.display(context, imageView, path);
    }
}
