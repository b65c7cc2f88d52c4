/*
 * Activity base that wires a layout's Toolbar in as the support action bar after
 * setContentView(int). It hides the default title and sends titles to the tv_title TextView
 * instead. Tapping the home/up button finishes the activity. In layouts without these views, the
 * title and subtitle setters do nothing.
 */
package cn.com.ry.app.common.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.com.ry.app.common.R;

public abstract class ToolbarActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;

    private void initToolbar() {
        // The guard means the first layout that contains a toolbar binds it. Later setContentView
        // calls keep that reference and do not rebind.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);

                // Must follow setSupportActionBar, because getSupportActionBar is null until a
                // toolbar is installed.
                hideDefaultTitle();

                titleView = (TextView) toolbar.findViewById(R.id.tv_title);
            }
        }
    }

    public void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Uses the toolbar's own subtitle; null clears it. Does nothing without a toolbar.
     */
    public void setSubtitle(String subtitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    /**
     * Enables the up indicator with the given icon. A tap on it arrives as android.R.id.home and
     * finishes the activity.
     */
    public void setBackIcon(int resId) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    public void showBackButton() {
        setBackIcon(R.drawable.ic_back_green);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                ToolbarActivity.this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void hideDefaultTitle() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    /**
     * Replaces the framework behaviour without calling super, so the text goes only to tv_title.
     * The activity's own title is left as it was.
     */
    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

}
