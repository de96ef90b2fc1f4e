package projectdemo.smsf.com.projecttemplate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import projectdemo.smsf.com.projecttemplate.utils.DateFormatUtils;

//日期（可选时分）选择弹窗，范围限定在 begin~end 之间
public class CustomDatePicker {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private Callback mCallback;
    private final Calendar mBegin = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final int[] mValues = new int[FIELDS.length];
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private Dialog mDialog;
    private boolean mCanShowPreciseTime;
    private boolean mScrollLoop = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mCallback = callback;
        mBegin.setTimeInMillis(Math.min(beginTimestamp, endTimestamp));
        mEnd.setTimeInMillis(Math.max(beginTimestamp, endTimestamp));
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消", "#999999", dp);
        TextView title = button(context, "选择日期", "#333333", dp);
        title.setGravity(Gravity.CENTER);
        TextView confirm = button(context, "确定", "#FF6F91", dp);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    mValues[index] = newVal;
                    refresh();
                }
            });
            mPickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanShowAnim(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mCallback != null) {
                    mCallback.onTimeSelected(selectedTime());
                }
            }
        });
        setCanShowPreciseTime(false);
    }

    private static TextView button(Context context, String text, String color, float dp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor(color));
        tv.setPadding((int) (16 * dp), (int) (14 * dp), (int) (16 * dp), (int) (14 * dp));
        return tv;
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        for (int i = 3; i < mPickers.length; i++) {
            mPickers[i].setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        }
    }

    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
        for (NumberPicker picker : mPickers) {
            picker.setWrapSelectorWheel(canLoop);
        }
    }

    public void setCanShowAnim(boolean canShowAnim) {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(canShowAnim ? android.R.style.Animation_InputMethod : 0);
        }
    }

    //打开并定位到 dateStr，无法解析时定位到今天
    public void show(String dateStr) {
        if (mCallback == null) {
            return;
        }
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        if (time == 0) {
            time = DateFormatUtils.str2Long(dateStr, false);
        }
        Calendar c = Calendar.getInstance();
        if (time != 0) {
            c.setTimeInMillis(time);
        }
        for (int i = 0; i < FIELDS.length; i++) {
            mValues[i] = c.get(FIELDS[i]);
        }
        refresh();
        mDialog.show();
    }

    public void onDestroy() {
        mDialog.dismiss();
        mCallback = null;
    }

    //按上级字段重算每个滚轮的取值范围，超出范围的值收回到边界
    private void refresh() {
        Calendar c = Calendar.getInstance();
        c.clear();
        boolean atBegin = true, atEnd = true;
        int count = mCanShowPreciseTime ? FIELDS.length : 3;
        for (int i = 0; i < count; i++) {
            int field = FIELDS[i];
            int min = atBegin ? mBegin.get(field) : c.getActualMinimum(field);
            int max = atEnd ? mEnd.get(field) : c.getActualMaximum(field);
            int value = Math.max(min, Math.min(max, mValues[i]));
            NumberPicker picker = mPickers[i];
            if (picker.getDisplayedValues() == null || picker.getMinValue() != min || picker.getMaxValue() != max) {
                picker.setDisplayedValues(null);
                if (min > picker.getMaxValue()) {
                    picker.setMaxValue(max);
                }
                picker.setMinValue(min);
                picker.setMaxValue(max);
                String[] labels = new String[max - min + 1];
                for (int k = 0; k < labels.length; k++) {
                    labels[k] = String.format(Locale.CHINA, "%02d%s", field == Calendar.MONTH ? min + k + 1 : min + k, UNITS[i]);
                }
                picker.setDisplayedValues(labels);
                picker.setWrapSelectorWheel(mScrollLoop);
            }
            if (picker.getValue() != value) {
                picker.setValue(value);
            }
            mValues[i] = value;
            c.set(field, value);
            atBegin &= value == mBegin.get(field);
            atEnd &= value == mEnd.get(field);
        }
    }

    private long selectedTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        for (int i = 0; i < (mCanShowPreciseTime ? FIELDS.length : 3); i++) {
            c.set(FIELDS[i], mValues[i]);
        }
        return c.getTimeInMillis();
    }
}
