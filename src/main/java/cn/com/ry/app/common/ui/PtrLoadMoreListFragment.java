/*
 * Fragment base for a lazily loaded pull-to-refresh list with a load-more footer. The subclass
 * passes its inflated root view to initViews or initDefaultViews. A pull calls onRefresh, and the
 * footer calls onLoadMore unless a refresh is running. When a load ends, the subclass calls
 * finishLoading, which closes whichever indicator is active. delayRefresh schedules an automatic
 * refresh 150 ms later through a weakly held RefreshRunnable.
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

public abstract class PtrLoadMoreListFragment extends LazyLoadFragment {

    protected PtrClassicFrameLayout refreshLayout;
    protected LoadMoreListViewContainer loadMoreContainer;
    protected TextView emptyView;
    protected ListView listView;

    protected void delayRefresh() {
        // Does nothing before initViews, while refreshLayout is null, or while a refresh is
        // already running.
        if (null != refreshLayout && !refreshLayout.isRefreshing()) {
            refreshLayout.postDelayed(new RefreshRunnable(refreshLayout), 150);
        }
    }

    /**
     * Needs initViews to have run, since both views are used without a null check. It is meant to
     * be called after either a refresh or a load-more finishes.
     */
    protected void finishLoading() {
        // Only an active refresh is completed, so calling this after a load-more does not disturb
        // the header.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        loadMoreContainer.loadMoreFinish(true, true);
    }

    protected abstract void onRefresh();

    protected abstract void onLoadMore();

    /**
     * Takes the root view because the fragment's own view may not be attached yet when this runs
     * from onCreateView.
     */
    protected void initViews(View view, int emptyTextResId) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.layout_ptr);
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
                // A pull is accepted only when the list cannot scroll further up.
                return !listView.canScrollVertically(-1);
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.container_lm);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.loadMoreFinish(false, true);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // A running refresh reloads the first page anyway, so a load-more that comes during
                // it is dropped rather than cancelling it.
                if (refreshLayout.isRefreshing()) {
                    PtrLoadMoreListFragment.this.loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    PtrLoadMoreListFragment.this.onLoadMore();
                }
            }
        });

        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setText(emptyTextResId);

        listView = (ListView) view.findViewById(R.id.lv_ptr);
        // The empty-text view is shown in place of the list whenever the adapter has no items.
        listView.setEmptyView(emptyView);
    }

    protected void initDefaultViews(View view) {
        initViews(view, R.string.ptr_list_empty);
    }

    /**
     * Refresh runnable
     */
    private static final class RefreshRunnable implements Runnable {
        /**
         * A weak reference lets a pending post outlive the layout without keeping it alive. If the
         * layout has been collected by run time, run does nothing.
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
