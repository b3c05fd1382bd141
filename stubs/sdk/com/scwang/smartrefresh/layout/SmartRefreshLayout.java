// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, not
// served by any registry). A FrameLayout around its content: pulling the content down at its top
// starts a refresh, pulling it up at its bottom starts a load-more (each only when a listener is
// set). A spinner built in code shows at the top or bottom until finishRefresh/finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, DRAG_DOWN = 1, DRAG_UP = 2, REFRESHING = 3, LOADING = 4;

    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private int state = IDLE;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = (int) (60 * density);
        int size = (int) (36 * density);
        int margin = (int) (12 * density);
        header = new ProgressBar(context);
        LayoutParams hp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        hp.topMargin = margin;
        header.setVisibility(GONE);
        addView(header, hp);
        footer = new ProgressBar(context);
        LayoutParams fp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        fp.bottomMargin = margin;
        footer.setVisibility(GONE);
        addView(footer, fp);
    }

    /** The wrapped content: the first child that is not one of the spinners. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private static View scrollTarget(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView || !(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                View target = scrollTarget(child);
                if (target != child || target.canScrollVertically(1) || target.canScrollVertically(-1)) {
                    return target;
                }
            }
        }
        return view;
    }

    private int dragDirection(float dy) {
        View content = content();
        if (content == null || Math.abs(dy) <= touchSlop) {
            return IDLE;
        }
        View target = scrollTarget(content);
        if (dy > 0 && refreshListener != null && !target.canScrollVertically(-1)) {
            return DRAG_DOWN;
        }
        if (dy < 0 && loadmoreListener != null && !target.canScrollVertically(1)) {
            return DRAG_UP;
        }
        return IDLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || state == LOADING) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                state = dragDirection(ev.getY() - downY);
                return state != IDLE;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || state == LOADING) {
            return super.onTouchEvent(ev);
        }
        View content = content();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = IDLE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    state = dragDirection(dy);
                }
                if (content != null && state == DRAG_DOWN) {
                    content.setTranslationY(Math.max(0, dy / 2));
                    header.setVisibility(VISIBLE);
                } else if (content != null && state == DRAG_UP) {
                    content.setTranslationY(Math.min(0, dy / 2));
                    footer.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy / 2) >= triggerDistance;
                if (release && state == DRAG_DOWN) {
                    startRefresh();
                } else if (release && state == DRAG_UP) {
                    startLoadmore();
                } else {
                    reset();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            content.animate().translationY(triggerDistance).setDuration(150).start();
        }
        refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        state = LOADING;
        footer.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            content.animate().translationY(-triggerDistance).setDuration(150).start();
        }
        loadmoreListener.onLoadmore(this);
    }

    private void reset() {
        state = IDLE;
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(150).start();
        }
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private RefreshLayout finish(final int which, int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == which) {
                    reset();
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finish(REFRESHING, delayed);
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return finish(LOADING, delayed);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
        return this;
    }
}
