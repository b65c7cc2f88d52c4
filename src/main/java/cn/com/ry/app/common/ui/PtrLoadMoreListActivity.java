/*
 * Base activity for a pull-to-refresh list with a load-more footer. After setContentView with a
 * layout holding the expected ids, the subclass calls initViews or initDefaultViews. A pull, or an
 * automatic refresh, leads to onRefresh. The footer leads to onLoadMore unless a refresh is
 * running. delayRefresh schedules an automatic refresh 150 ms later through a weakly held
 * RefreshRunnable.
 */
package cn.com.ry.app.common.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.ui.widget.loadmore.LoadMoreContainer;
import cn.com.ry.app.common.ui.widget.loadmore.LoadMoreHandler;
import cn.com.ry.app.common.ui.widget.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;

public abstract class PtrLoadMoreListActivity extends ToolbarActivity {

    protected PtrClassicFrameLayout refreshLayout;
    protected LoadMoreListViewContainer loadMoreContainer;
    protected TextView emptyView;
    protected ListView listView;

    /**
     * Uses findViewById on the activity, so it must run after setContentView. The ListView must
     * also have been found before the pull handler is first consulted.
     */
    protected void initViews(int emptyTextResId) {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.layout_ptr);
        // Keeps the refresh header showing for at least 1000 ms, even when onRefresh finishes
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the list cannot scroll further up, meaning its
                // first row is fully at the top.
                return !listView.canScrollVertically(-1);
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.container_lm);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.loadMoreFinish(false, true);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // A running refresh reloads the first page anyway, so a load-more that comes during
                // it is dropped rather than cancelling it.
                if (refreshLayout.isRefreshing()) {
                    PtrLoadMoreListActivity.this.loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    PtrLoadMoreListActivity.this.onLoadMore();
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText(emptyTextResId);

        listView = (ListView) findViewById(R.id.lv_ptr);
        // The empty-text view is shown in place of the list whenever the adapter has no items.
        listView.setEmptyView(emptyView);
    }

    protected void initDefaultViews() {
        initViews(R.string.ptr_list_empty);
    }

    protected void delayRefresh() {
        // Does nothing before initViews, while refreshLayout is still null, or while a refresh is
        // already running. This avoids stacking refreshes.
        if (null != refreshLayout && !refreshLayout.isRefreshing()) {
            refreshLayout.postDelayed(new RefreshRunnable(refreshLayout), 150);
        }
    }

    /**
     * Called from onRefreshBegin, both for a manual pull and for the autoRefresh started by
     * delayRefresh.
     */
    protected abstract void onRefresh();

    protected abstract void onLoadMore();

    /**
     * Refresh runnable
     */
    private static final class RefreshRunnable implements Runnable {
        /**
         * A weak reference lets a pending post outlive the layout without keeping it alive. If the
         * layout has been collected by run time, nothing happens.
         */
        private final WeakReference<PtrFrameLayout> frameRef;

        public RefreshRunnable(PtrFrameLayout frame) {
            this.frameRef = new WeakReference<>(frame);
        }

        @Override
        public void run() {
            PtrFrameLayout frame = frameRef.get();
            if (frame != null) {
                // Starts the refresh animation, which calls onRefreshBegin and so onRefresh.
                frame.autoRefresh(true);
            }
        }
    }

}
