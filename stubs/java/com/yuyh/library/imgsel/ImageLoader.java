// Stand-in for the imgsel library's ImageLoader: draws an image path into an ImageView.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader extends java.io.Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
