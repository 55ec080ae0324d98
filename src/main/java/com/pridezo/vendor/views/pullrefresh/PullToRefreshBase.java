package com.pridezo.vendor.views.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pridezo.vendor.views.pullrefresh.ILoadingLayout.State;

/**
 * 下拉刷新 / 上拉加载的基类: 竖直的 LinearLayout, 依次放头部 LoadingLayout、可刷新的 View、
 * 底部 LoadingLayout. 负的上下 padding 把头部和底部藏在可见区域外, 拉动时用 scrollTo 露出它们.
 *
 * 手势: 按下时记下 Y, 之后按手指相对按下点的距离(不做阻尼和惯性)移动内容.
 * 可刷新的 View 在顶部时往下拉, 超过头部高度后松手, 回调 onPullDownToRefresh;
 * 在底部(或内容不满一屏)时往上拉, 超过底部高度后松手, 回调 onPullUpToRefresh.
 * 刷新进行中不会再开始新的拉动, 直到调用对应的 onPullXxxRefreshComplete.
 *
 * @param <T> 可刷新的 View 类型
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新回调
     */
    public interface OnRefreshListener<V extends View> {

        /**
         * 下拉松手后(或 doPullRefreshing)回调
         */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /**
         * 上拉松手后回调
         */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** 当前手势: 没有拉动 / 正在下拉头部 / 正在上拉底部 */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;

    private float downY = -1;
    private int pullMode = PULL_NONE;

    /** doPullRefreshing 延迟执行的任务, 重复调用时只保留最后一次 */
    private final Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            startPullDownRefreshing();
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, false);
        footerLayout = new LoadingLayout(context, true);
        refreshableView = createRefreshableView(context, attrs);

        addView(headerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerLayout.getContentSize()));
        // 可刷新的 View 放进一个 FrameLayout, 用 weight 占满本控件的高度
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(wrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, footerLayout.getContentSize()));

        // 头部在内容上方、底部在内容下方, 平时都在可见区域外
        setPadding(0, -headerLayout.getContentSize(), 0, -footerLayout.getContentSize());
        footerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 创建可刷新的 View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的 View 是否已在顶部, 可以下拉
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 可刷新的 View 是否已在底部, 可以上拉
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 是否允许手势下拉刷新(不影响 doPullRefreshing)
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
        headerLayout.setVisibility(pullRefreshEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否允许手势上拉加载
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
        footerLayout.setVisibility(pullLoadEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 延迟 delayMillis 毫秒后开始一次下拉刷新, 回调 onPullDownToRefresh.
     * 手势下拉关闭时也会回调, 只是不露出头部. 已经在下拉刷新时不重复回调.
     *
     * @param smoothScroll 保留参数, 头部直接显示
     * @param delayMillis  延迟的毫秒数
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        removeCallbacks(delayedRefresh);
        postDelayed(delayedRefresh, delayMillis);
    }

    /**
     * 下拉刷新结束: 头部恢复初始状态并隐藏
     */
    public void onPullDownRefreshComplete() {
        headerLayout.setState(State.RESET);
        if (pullMode == PULL_DOWN) {
            pullMode = PULL_NONE;
        }
        resetScroll();
    }

    /**
     * 上拉加载结束: 底部恢复初始状态并隐藏
     */
    public void onPullUpRefreshComplete() {
        footerLayout.setState(State.RESET);
        if (pullMode == PULL_UP) {
            pullMode = PULL_NONE;
        }
        resetScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                pullMode = PULL_NONE;
                // 按下交给子 View, 它可能只是要滚动或点击
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == PULL_NONE) {
                    startPullIfReady(event);
                }
                return pullMode != PULL_NONE;
            default:
                return pullMode != PULL_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子 View 没有消费按下(比如列表为空被隐藏), 由这里接手后续事件
                downY = event.getRawY();
                pullMode = PULL_NONE;
                return pullRefreshEnabled || pullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == PULL_NONE) {
                    startPullIfReady(event);
                } else {
                    pull(event.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pullMode != PULL_NONE) {
                    pull(event.getRawY() - downY);
                    release();
                }
                downY = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // 手势被取消不触发刷新, 只收起头部/底部
                if (pullMode == PULL_DOWN && headerLayout.getState() != State.REFRESHING) {
                    headerLayout.setState(State.RESET);
                } else if (pullMode == PULL_UP && footerLayout.getState() != State.REFRESHING) {
                    footerLayout.setState(State.RESET);
                }
                pullMode = PULL_NONE;
                downY = -1;
                resetScroll();
                return true;
            default:
                return true;
        }
    }

    /**
     * 手指移动超过 touchSlop 时, 按方向和可刷新 View 的位置决定是否开始下拉或上拉.
     */
    private void startPullIfReady(MotionEvent event) {
        if (downY < 0 || isRefreshing()) {
            return;
        }
        float deltaY = event.getRawY() - downY;
        if (Math.abs(deltaY) <= touchSlop) {
            return;
        }
        if (deltaY > 0 && pullRefreshEnabled && isReadyForPullDown()) {
            pullMode = PULL_DOWN;
        } else if (deltaY < 0 && pullLoadEnabled && isReadyForPullUp()) {
            pullMode = PULL_UP;
        } else {
            return;
        }
        pull(deltaY);
    }

    /**
     * 按手指相对按下点的距离移动内容, 并更新头部/底部的状态.
     */
    private void pull(float deltaY) {
        if (pullMode == PULL_DOWN) {
            int offset = (int) Math.max(0, deltaY);
            scrollTo(0, -offset);
            int size = headerLayout.getContentSize();
            headerLayout.setState(offset >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
            headerLayout.onPull(offset / (float) size);
        } else if (pullMode == PULL_UP) {
            int offset = (int) Math.max(0, -deltaY);
            scrollTo(0, offset);
            int size = footerLayout.getContentSize();
            footerLayout.setState(offset >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
            footerLayout.onPull(offset / (float) size);
        }
    }

    /**
     * 松手: 拉够距离就开始刷新, 否则收回.
     */
    private void release() {
        int mode = pullMode;
        pullMode = PULL_NONE;
        downY = -1;
        if (mode == PULL_DOWN) {
            if (headerLayout.getState() == State.RELEASE_TO_REFRESH) {
                startPullDownRefreshing();
                return;
            }
            headerLayout.setState(State.RESET);
        } else if (mode == PULL_UP) {
            if (footerLayout.getState() == State.RELEASE_TO_REFRESH) {
                footerLayout.setState(State.REFRESHING);
                resetScroll();
                if (refreshListener != null) {
                    refreshListener.onPullUpToRefresh(this);
                }
                return;
            }
            footerLayout.setState(State.RESET);
        }
        resetScroll();
    }

    private void startPullDownRefreshing() {
        if (headerLayout.getState() == State.REFRESHING) {
            return;
        }
        headerLayout.setState(State.REFRESHING);
        resetScroll();
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    private boolean isRefreshing() {
        return headerLayout.getState() == State.REFRESHING
                || footerLayout.getState() == State.REFRESHING;
    }

    /**
     * 按当前状态摆放内容: 下拉刷新中露出头部, 上拉加载中露出底部, 否则都藏起来.
     */
    private void resetScroll() {
        if (pullRefreshEnabled && headerLayout.getState() == State.REFRESHING) {
            scrollTo(0, -headerLayout.getContentSize());
        } else if (footerLayout.getState() == State.REFRESHING) {
            scrollTo(0, footerLayout.getContentSize());
        } else {
            scrollTo(0, 0);
        }
    }
}
