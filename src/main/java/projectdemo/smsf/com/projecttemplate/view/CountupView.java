package projectdemo.smsf.com.projecttemplate.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

//正计时：从给定的时长开始，每秒刷新 天/时/分/秒
public class CountupView extends TextView implements Runnable {
    private long mBase;
    private boolean mRunning;

    public CountupView(Context context) {
        super(context);
    }

    public CountupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(long elapsedMillis) {
        mBase = SystemClock.elapsedRealtime() - elapsedMillis;
        mRunning = true;
        removeCallbacks(this);
        run();
    }

    @Override
    public void run() {
        long ms = SystemClock.elapsedRealtime() - mBase;
        long s = Math.max(0, ms / 1000);
        setText(String.format(Locale.CHINA, "%d天%02d时%02d分%02d秒", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
        if (mRunning) {
            postDelayed(this, 1000 - (ms % 1000 + 1000) % 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            removeCallbacks(this);
            run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
