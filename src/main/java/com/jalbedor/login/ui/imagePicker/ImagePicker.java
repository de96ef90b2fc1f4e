/*
 * Keeps the picker's settings in one shared instance. The chained setters write fields that
 * ImagePickerActivity reads from that same instance, and start only launches that activity for a
 * result. Settings persist between uses, so each caller should set every option it relies on.
 */
package com.jalbedor.login.ui.imagePicker;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.ImageLoader;

// Settings of the gallery picker; start opens ImagePickerActivity, which reads them from the singleton
public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();
    String title;
    boolean showCamera, showImage = true, showVideo, singleType;
    /**
     * When never set, images are listed, videos are not, and only one item can be selected.
     */
    int maxCount = 1;
    ImageLoader imageLoader;

    public static ImagePicker getInstance() { return INSTANCE; }

    public ImagePicker setTitle(String title) { this.title = title; return this; }

    public ImagePicker showCamera(boolean show) { showCamera = show; return this; }

    public ImagePicker showImage(boolean show) { showImage = show; return this; }

    public ImagePicker showVideo(boolean show) { showVideo = show; return this; }

    public ImagePicker setSingleType(boolean single) { singleType = single; return this; }

    public ImagePicker setMaxCount(int max) { maxCount = max; return this; }

    public ImagePicker setImageLoader(ImageLoader loader) { imageLoader = loader; return this; }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
