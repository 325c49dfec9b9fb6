/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a SwipeRefreshLayout that adds load-more at the end of its content; only the members this app calls. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/**
 * Pull-down refresh is SwipeRefreshLayout's own, and it is switched on only once an
 * OnRefreshListener is set. Load-more starts when the content (the first child from the layout
 * file) cannot scroll further down and the user drags upwards, or when a scroll ends there. Only
 * one load-more runs at a time: a new one can start after finishLoadmore(), or after the delay
 * given to finishLoadmore(int) has passed.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    /** Children SwipeRefreshLayout adds itself (its spinner); the content comes after them. */
    private final int builtInChildren;
    private final int touchSlop;
    private OnLoadmoreListener loadmoreListener;
    private boolean loading;
    private View watchedContent;
    private float downY;
    private boolean touching;
    private boolean firedThisGesture;
    private final Runnable rearm = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        builtInChildren = getChildCount();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // No spinner that nobody would ever stop: pull-down is enabled by setOnRefreshListener.
        setEnabled(false);
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        // The pull-down indicator is SwipeRefreshLayout's spinner, whatever header is given.
        return this;
    }

    // Fully qualified: inside this class the simple name would mean SwipeRefreshLayout's own listener.
    public SmartRefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        setEnabled(listener != null);
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    /** Hides the pull-down spinner; {@code success} would only choose a header text. */
    public SmartRefreshLayout finishRefresh(boolean success) {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        removeCallbacks(rearm);
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        removeCallbacks(rearm);
        postDelayed(rearm, delayed);
        return this;
    }

    @Override
    public boolean autoLoadmore() {
        post(new Runnable() {
            @Override
            public void run() {
                startLoadmore();
            }
        });
        return true;
    }

    private boolean startLoadmore() {
        if (loading || loadmoreListener == null) {
            return false;
        }
        loading = true;
        if (touching) {
            firedThisGesture = true;
        }
        loadmoreListener.onLoadmore(this);
        return true;
    }

    private View content() {
        return getChildCount() > builtInChildren ? getChildAt(builtInChildren) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchContentScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        watchContentScroll();
    }

    /** Catches flings that end at the bottom of the content (RecyclerView reports each scroll step too). */
    private void watchContentScroll() {
        final View content = content();
        if (content == null || content == watchedContent || Build.VERSION.SDK_INT < 23) {
            return;
        }
        watchedContent = content;
        content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!firedThisGesture && !v.canScrollVertically(1) && v.canScrollVertically(-1)) {
                    startLoadmore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                touching = true;
                firedThisGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                if (!firedThisGesture && content != null && downY - ev.getY() > touchSlop
                        && !content.canScrollVertically(1)) {
                    startLoadmore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
