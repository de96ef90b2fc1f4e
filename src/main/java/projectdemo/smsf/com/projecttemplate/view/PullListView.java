package projectdemo.smsf.com.projecttemplate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

//下拉刷新、滑到底部加载更多的ListView
public class PullListView extends ListView implements AbsListView.OnScrollListener {
    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private LinearLayout mHeader;
    private TextView mHeaderText;
    private int mHeaderHeight;
    private int mState = IDLE;
    private float mStartY;
    private boolean mTracking;
    private boolean mGettingMore;
    private OnRefreshListener mOnRefreshListener;
    private OnGetMoreListener mOnGetMoreListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnGetMoreListener {
        void onGetMore();
    }

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeaderHeight = (int) (48 * getResources().getDisplayMetrics().density);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.parseColor("#999999"));
        mHeader = new LinearLayout(context);
        mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addHeaderView(mHeader, null, false);
        setState(IDLE);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        mOnGetMoreListener = listener;
    }

    public void refreshComplete() {
        setState(IDLE);
    }

    public void getMoreComplete() {
        mGettingMore = false;
    }

    private void setState(int state) {
        mState = state;
        mHeaderText.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
        if (state == IDLE) {
            mHeader.setPadding(0, -mHeaderHeight, 0, 0);
        } else if (state == REFRESHING) {
            mHeader.setPadding(0, 0, 0, 0);
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = atTop();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == REFRESHING) {
                    break;
                }
                if (!mTracking && atTop()) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                int pull = mTracking ? (int) ((ev.getY() - mStartY) / 2) : 0;
                if (pull > 0) {
                    mHeader.setPadding(0, Math.min(pull, 2 * mHeaderHeight) - mHeaderHeight, 0, 0);
                    setState(pull >= mHeaderHeight ? RELEASE : PULL);
                    return true;
                } else if (mState != IDLE) {
                    setState(IDLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mState == PULL || mState == RELEASE) {
                    ev.setAction(MotionEvent.ACTION_CANCEL); // a pull is no item click
                }
                if (mState == RELEASE && mOnRefreshListener != null) {
                    setState(REFRESHING);
                    mOnRefreshListener.onRefresh();
                } else if (mState != REFRESHING) {
                    setState(IDLE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !mGettingMore && mOnGetMoreListener != null
                && getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
            mGettingMore = true;
            mOnGetMoreListener.onGetMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
