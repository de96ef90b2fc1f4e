// Stand-in for the swipetorefreshlayoutgoogle library: its layout is used as androidx SwipeRefreshLayout.
package com.tellh.swipetorefreshlayoutgoogle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshTestLayout extends SwipeRefreshLayout {
    public SwipeRefreshTestLayout(Context context) { super(context); }

    public SwipeRefreshTestLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
