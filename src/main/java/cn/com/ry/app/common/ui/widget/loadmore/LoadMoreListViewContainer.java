/*
 * Drives paging of a list. A scroll that stops on the last row calls the handler once, and the
 * caller reports back through loadMoreFinish or loadMoreError. The loading flag blocks repeat
 * calls until one of those reports clears it. The hasMore flag starts false, so the caller must
 * report at least one loadMoreFinish with more data before anything triggers. The optional footer
 * mirrors each state: loading, no more, or the error text.
 */
package cn.com.ry.app.common.ui.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ry.app.common.R;

/**
 * A load-more container for a list. Wraps its first child AbsListView: when a scroll comes to rest
 * with the last item visible, while more data may exist and no load is running, the handler's
 * onLoadMore is called. The state is shown in an optional footer.
 */
public class LoadMoreListViewContainer extends FrameLayout implements LoadMoreContainer {

    /**
     * Stays null when no child is an AbsListView; then no scroll listener is set and a load never
     * triggers.
     */
    private AbsListView absListView;
    private TextView footerView;
    private LoadMoreHandler loadMoreHandler;
    /**
     * True from the moment the handler is called until loadMoreFinish or loadMoreError clears it.
     */
    private boolean loading;
    /**
     * Starts false, so tryToLoadMore returns early until loadMoreFinish reports that more data
     * exists.
     */
    private boolean hasMore;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the first AbsListView child is used; any later ones are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                absListView = (AbsListView) child;
                break;
            }
        }

        if (absListView != null) {
            // An AbsListView holds a single scroll listener, so this replaces any set earlier, and
            // one set later would replace this one.
            absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The check runs only when scrolling stops, not in onScroll, so one fling asks
                    // at most once. Example: with 20 items, a last visible position of 19 is at
                    // least 19 and triggers, while 18 does not. An empty list never triggers.
                    if (scrollState == SCROLL_STATE_IDLE
                            && view.getCount() > 0
                            && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        tryToLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * Adds a text footer to the list. It is added as a non-selectable item, so taps on it never
     * reach the list's item listeners.
     */
    public void useDefaultFooter() {
        // Only a ListView accepts footer views, and at most one footer is ever added.
        if (footerView != null || !(absListView instanceof ListView)) {
            return;
        }
        footerView = new TextView(getContext());
        // 12 dp converted to pixels; at density 2.0 this gives 24 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setGravity(Gravity.CENTER);
        // INVISIBLE keeps the footer's height, so the list does not jump when text appears in it.
        footerView.setVisibility(View.INVISIBLE);
        ((ListView) absListView).addFooterView(footerView, null, false);
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        // Clearing loading lets the next scroll to the end load again, provided hasMore is now
        // true.
        this.loading = false;
        this.hasMore = hasMore;

        if (footerView != null) {
            // An empty list shows the list's own empty view, so the footer stays hidden then.
            if (!hasMore && !emptyResult) {
                footerView.setText(R.string.load_more_no_more);
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * errorCode is not read here. hasMore keeps its value, so a later scroll to the end retries
     * the same load.
     */
    public void loadMoreError(int errorCode, String errorMessage) {
        this.loading = false;

        if (footerView != null) {
            footerView.setText(errorMessage);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void tryToLoadMore() {
        if (loading || !hasMore || loadMoreHandler == null) {
            return;
        }
        // Set before the handler runs, so a handler that finishes at once clears it rather than
        // having its result overwritten.
        loading = true;

        if (footerView != null) {
            footerView.setText(R.string.load_more_loading);
            footerView.setVisibility(View.VISIBLE);
        }

        loadMoreHandler.onLoadMore(this);
    }
}
