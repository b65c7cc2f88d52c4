/*
 * Callback that a load-more container calls when the next page is wanted.
 */
package cn.com.ry.app.common.ui.widget.loadmore;

/**
 * 加载更多的回调
 */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
