// Stand-in for the CustomPopWindow library: a builder over android.widget.PopupWindow that closes on an outside touch.
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The popup is focusable and has a transparent background, and create falls back to an empty View
 * and wrap-content size when setView or size was not called.
 */
public class CustomPopWindow {
    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindow popupWindow) { this.popupWindow = popupWindow; }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() { popupWindow.dismiss(); }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public PopupWindowBuilder(Context context) { this.context = context; }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CustomPopWindow create() {
            PopupWindow p = new PopupWindow(view != null ? view : new View(context), width, height, true);
            p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            p.setOutsideTouchable(true);
            return new CustomPopWindow(p);
        }
    }
}
