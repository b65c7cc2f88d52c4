package cn.com.ry.app.common.ui.widget.loadmore;

/**
 * 加载更多的容器
 */
public interface LoadMoreContainer {

    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * Ends a load. emptyResult tells whether the list is empty now, hasMore whether a further
     * page may exist.
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    /**
     * Ends a load that failed; the message is shown in place of the loading text.
     */
    void loadMoreError(int errorCode, String errorMessage);
}
