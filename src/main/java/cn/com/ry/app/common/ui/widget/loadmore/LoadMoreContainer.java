package cn.com.ry.app.common.ui.widget.loadmore;

/**
 * 加载更多的容器
 */
public interface LoadMoreContainer {
}
