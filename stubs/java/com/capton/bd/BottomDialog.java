// Stand-in for the BottomDialog library (com.capton.bd): a full-width dialog at the bottom of the screen showing one layout.
package com.capton.bd;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Its window has no title, a transparent background and no decor padding, and the Builder stores
 * the context and layout until create inflates it.
 */
public class BottomDialog extends Dialog {
    private final View contentView;

    private BottomDialog(Context context, int layout) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(contentView);
        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.getDecorView().setPadding(0, 0, 0, 0);
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getContentView() { return contentView; }

    public static class Builder {
        private final Context context;
        private int layout;

        public Builder(Context context) { this.context = context; }

        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        public BottomDialog create() { return new BottomDialog(context, layout); }
    }
}
