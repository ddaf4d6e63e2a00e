package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (not served under this package),
 * with the members the app calls. The pull-down gesture and its indicator are the support
 * library's SwipeRefreshLayout, whose start of refreshing is told to the listener as it happens; a
 * pull-up while the content can't scroll further down is the load-more gesture, watched on the
 * touch events themselves (the app turns nested scrolling off). Each reaches the listener once
 * until it is finished.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private OnRefreshLoadMoreListener listener;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !loading && listener != null
                && downY - ev.getY() > touchSlop && !isRefreshing()) {
            // the content is the last child: SwipeRefreshLayout adds its indicator first
            View content = getChildAt(getChildCount() - 1);
            if (!content.canScrollVertically(1)) {
                loading = true;
                listener.onLoadMore(this);
            }
        }
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        // SwipeRefreshLayout starts refreshing when a pull-down far enough is let go
        if (!wasRefreshing && isRefreshing() && listener != null) {
            listener.onRefresh(this);
        }
        return handled;
    }
}
