/*
 * Adds load-more to the pull-to-refresh layout. On its first layout it finds its ListView child,
 * adds a non-selectable footer text, and installs a scroll listener that calls onLoad once the
 * last row, the footer, becomes visible. isLoading blocks repeat loads until the owner calls
 * setLoading(false), and setStopLoading(true) blocks them until it is reset. showNoMore and
 * dismissNoMore only change the footer text.
 */
package com.ralravik.mt.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新，列表滑到底部时加载更多
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    private ListView listView;
    private TextView footerView;       //底部“加载中”/“没有更多数据”
    private OnLoadListener onLoadListener;
    private boolean isLoading = false;
    private boolean isStopLoading = false;  //没有更多数据时不再加载

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search stops once a ListView is found; after that listView is non-null and later
        // layouts skip the loop, so the footer and the listener are added only once.
        for (int i = 0; listView == null && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                initListView((ListView) getChildAt(i));
            }
        }
    }

    private void initListView(ListView view) {
        listView = view;
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 30, 0, 30);
        // The footer counts in the list adapter's total, which is why the tests subtract one from
        // getCount.
        listView.addFooterView(footerView, null, false);
        // This replaces any scroll listener already set on the ListView.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so a value above 1 means at least one real
                // row; a load also never starts during a refresh.
                if (onLoadListener != null && !isLoading && !isStopLoading && !isRefreshing()
                        && totalItemCount > 1 && view.getLastVisiblePosition() == totalItemCount - 1) {
                    // The flag is set before onLoad, so the scroll events that arrive during the
                    // load cannot start it again.
                    setLoading(true);
                    onLoadListener.onLoad();
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (footerView != null) {
            footerView.setText(loading ? "加载中..." : "");
        }
    }

    public void setStopLoading(boolean stopLoading) {
        isStopLoading = stopLoading;
    }

    public void showNoMore() {
        if (footerView != null) {
            footerView.setText("没有更多数据");
        }
    }

    public void dismissNoMore() {
        if (footerView != null) {
            footerView.setText("");
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
