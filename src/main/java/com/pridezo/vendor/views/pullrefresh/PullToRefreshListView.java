/*
 * Supplies PullToRefreshBase with the ListView it wraps and with two edge tests that report
 * whether the list sits at its top or its bottom edge.
 */
package com.pridezo.vendor.views.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持下拉刷新、上拉加载更多的 ListView, 在布局文件中使用.
 * 通过 getRefreshableView() 拿到里面的 ListView 设置 adapter 和点击事件.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 不把 attrs 传给 ListView, 否则它会拿到和本控件相同的 id
        return new ListView(context);
    }

    /**
     * 列表为空、还没布局, 或第一项完整显示在顶部时可以下拉.
     */
    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // Any row above the first on screen means the list is scrolled down, whatever the pixel
        // offsets are.
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        // Row 0 is on screen, but it counts as fully shown only when its top reaches the top
        // padding: with padding 8, a top of 8 gives true, and a top of 5 (scrolled by 3 px) gives
        // false.
        return listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    /**
     * 列表为空、还没布局, 或最后一项完整显示在底部(包括不满一屏)时可以上拉.
     */
    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        int lastPosition = listView.getLastVisiblePosition();
        if (lastPosition < listView.getCount() - 1) {
            return false;
        }
        // getChildAt takes an on-screen index, so the adapter position is shifted by the first
        // visible one: first 3 and last 7 reads child 4. The bottom must lie inside the bottom
        // padding, which also holds when the rows don't fill the list.
        View lastChild = listView.getChildAt(lastPosition - listView.getFirstVisiblePosition());
        return lastChild != null
                && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
