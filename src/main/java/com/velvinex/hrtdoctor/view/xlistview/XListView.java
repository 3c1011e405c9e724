/*
 * Extends ListView with a text header that the user drags open at the top of the list and a text
 * footer for loading more. Touch moves grow the header through setHeight; releasing past the
 * trigger height calls onRefresh and holds the header open until stopRefresh. The footer calls
 * onLoadMore on a tap or, with auto load on, when onScroll reaches the end; mLoading blocks
 * repeats until stopLoadMore or setPullLoadEnable. The flags and both views' heights are state
 * shared by the touch, scroll and public methods.
 */
package com.velvinex.hrtdoctor.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh (header, position 0 of the list) and load-more (footer: tap,
 * or reaching the end when auto load is on). Both report to an IXListViewListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTriggerHeight;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mEnableAutoLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private String mRefreshTime = "";
    private float mLastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Release distance for refresh and the footer's shown height: 60dp in pixels, e.g. 180 px
        // at density 3.
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        // Header and footer start at height 0 inside their boxes and are added as not selectable,
        // so they never take list selection.
        addHeaderView(wrap(mHeader), null, false);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setOnClickListener(v -> startLoadMore());
        addFooterView(wrap(mFooter), null, false);
        // The list is its own scroll listener for auto load; a later setOnScrollListener call
        // replaces it and auto load stops.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also clears mLoading and the footer text, so switching load-more off and on ends a
        // pending load. A false argument hides the footer by giving it height 0.
        mLoading = false;
        mFooter.setText("查看更多");
        setHeight(mFooter, enable ? mTriggerHeight : 0);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeight(mHeader, 0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    /** ListView measures a row of height 0 as unspecified; a box around the view takes just the view's height. */
    private View wrap(TextView view) {
        LinearLayout box = new LinearLayout(getContext());
        box.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return box;
    }

    private void setHeight(TextView view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Negative heights become 0. For example, a header at 10 px dragged up by 54 px (damped to
        // -30) closes to 0.
        params.height = Math.max(height, 0);
        view.setLayoutParams(params);
    }

    private void startLoadMore() {
        // onScroll calls this on every scroll event at the end of the list, so the mLoading check
        // keeps onLoadMore to one call until stopLoadMore.
        if (mEnablePullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("正在加载…");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a recorded down starts from its own position, which gives a delta
                // of 0.
                if (mLastY == -1) mLastY = ev.getRawY();
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeader.getLayoutParams().height;
                // The header only moves at the top of the list, and only when pulling down or when
                // it is already open. A partly open header therefore also shrinks when the finger
                // goes back up.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // The drag is damped by 1.8: a 90 px finger move grows the header by 50 px.
                    setHeight(mHeader, height + (int) (deltaY / 1.8f));
                    String state = mHeader.getLayoutParams().height > mTriggerHeight ? "松开刷新" : "下拉刷新";
                    mHeader.setText(mRefreshTime.isEmpty() ? state : state + "\n最近更新：" + mRefreshTime);
                    // setSelection(0) keeps the header in view, and returning true keeps ListView
                    // from also scrolling with the same move.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Every other action, including up and cancel, ends the drag. An open header past
                // the trigger height starts a refresh and rests at the trigger height; otherwise,
                // or with no listener, it closes. While refreshing, the header keeps its height
                // until stopRefresh.
                mLastY = -1;
                if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
                    if (mEnablePullRefresh && mHeader.getLayoutParams().height > mTriggerHeight && mListener != null) {
                        mRefreshing = true;
                        setHeight(mHeader, mTriggerHeight);
                        mHeader.setText("正在刷新…");
                        mListener.onRefresh();
                    } else {
                        setHeight(mHeader, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer, so a count above 2 means at least one data
        // row; an empty list never auto-loads.
        if (mEnableAutoLoad && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
