package cn.com.ry.app.common.ui;

/**
 * 懒加载
 */
public abstract class LazyLoadFragment extends SupportBaseFragment {
    /**
     * Holds the latest hint even before views exist, so the lifecycle overrides below can replay
     * it.
     */
    private boolean userVisible;

    protected abstract void onVisible();
    protected abstract void onInvisible();

    protected boolean isUserVisible() {
        return userVisible;
    }

    /**
     * onVisible can fire here and again from onResume() within one visible period, so subclasses must
     * tolerate repeated calls.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;
        // setUserVisibleHint 可能会早于 OnCreate() 和 OnCreateView() 执行，
        // 所以这里要做一个为空判断。
        if (null != getView()) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment marked visible gets onVisible here. Hidden pages stay idle.
        if (isUserVisible()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume(): onInvisible fires only if the fragment was marked visible.
        if (isUserVisible()) {
            onInvisible();
        }
    }

}
