/*
 * Shows, for one test point, one tab per class that the server returns, each tab being a web
 * fragment keyed by that class's classKey. testPointId comes either from an Intent extra or from
 * the "tpid" query parameter of the Intent's data URI, and the source also decides the back icon.
 * Classes are reloaded on every onResume and whenever the failure view is tapped. Each result
 * toggles between the tab area and the failure view and sets hasStudentList, which decides whether
 * the student-list menu item is shown. That action opens StudentListActivity for the class on the
 * current tab.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.kaopiz.kprogresshud.KProgressHUD;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.ClassListResponse;
import cn.com.ry.app.teacher.model.ClassItem;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

public class ExamPointSummaryActivity extends ToolbarActivity {

    private LinearLayout classContainer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView emptyView;

    private ClassPagerAdapter pagerAdapter;

    private KProgressHUD progressHud;
    private Subscription classesSubscription;

    /**
     * Stays -1 when neither the extra nor a data URI provides a value.
     */
    private int testPointId = -1;
    /**
     * Starts true, so the student-list item is visible until the first load result sets it.
     */
    private boolean hasStudentList = true;
    /**
     * Starts empty so the pager reports zero pages before data arrives. A successful non-empty
     * response replaces it with the response's list.
     */
    private ArrayList<ClassItem> classList = new ArrayList<>();

    public static void start(Context context, int testPointId) {
        Intent intent = new Intent(context, ExamPointSummaryActivity.class);
        intent.putExtra("extra_ry_test_point_id", testPointId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_point_summary);
        setTitle(R.string.exam_point_summary);
        showBackButton();

        Intent intent = getIntent();
        // finish() only schedules closing, so the view setup below still runs, with testPointId
        // left at -1.
        if (intent == null) {
            finish();
        } else {
            Uri data = intent.getData();
            if (data == null) {
                testPointId = intent.getIntExtra("extra_ry_test_point_id", -1);
                showBackButton();

            } else {
                // A data URI with tpid=42 gives testPointId 42. If tpid is missing or not a
                // number, Integer.parseInt throws NumberFormatException.
                testPointId = Integer.parseInt(data.getQueryParameter("tpid"));
                setBackIcon(R.drawable.ic_close_green);
            }
        }

        classContainer = (LinearLayout) findViewById(R.id.layout_class);
        tabLayout = (TabLayout) findViewById(R.id.layout_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_class);
        emptyView = (TextView) findViewById(R.id.tv_failed);
        // The failure view also serves as a retry button for the same test point.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClasses(testPointId);
            }
        });

        pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_exam_point_summary, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_student_list);
        // This re-runs after each supportInvalidateOptionsMenu call in the load callbacks, so the
        // item follows the latest load result.
        if (hasStudentList) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RxUtils.unsubscribeQuietly(classesSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_student_list:
                // The pager position is used as an index into classList, since the adapter builds
                // one page per entry in list order.
                int position = viewPager.getCurrentItem();
                StudentListActivity.launch(
                        ExamPointSummaryActivity.this,
                        testPointId,
                        classList.get(position).classId,
                        classList.get(position).className

                );
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate fetches the classes again each time the screen
        // returns to the foreground.
        loadClasses(testPointId);
    }


    private void loadClasses(int testPointId) {
        User user = App.getCurrentUser();
        if (!User.isValid(user)) {
            return;
        }

        // The previous load is cancelled so that only the latest result updates the views and the
        // menu.
        RxUtils.unsubscribeQuietly(classesSubscription);
        progressHud = ProgressHudUtils.createProgressHud(this);
        classesSubscription = ApiClient.getApi()
                .getClasses(user.accessToken, testPointId)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                        ErrorHandler.showError(ExamPointSummaryActivity.this, e);

                        // On failure, the tabs are hidden, the retry view is shown and the
                        // student-list item is turned off.
                        classContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        hasStudentList = false;
                        // menu visibility depends on hasStudentList
                        ExamPointSummaryActivity.this.supportInvalidateOptionsMenu();
                    }

                    public void onResponse(ClassListResponse response) {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                        if (response.isSuccess()) {
                            classContainer.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            // An empty or null class list is treated like a failure for display:
                            // the retry view is shown and the menu item is hidden.
                            if (response.classes == null || response.classes.size() == 0) {
                                classContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                hasStudentList = false;

                                ExamPointSummaryActivity.this.supportInvalidateOptionsMenu();

                            } else {
                                classContainer.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);

                                // classList is replaced before pagerAdapter.notifyDataSetChanged() is called, since
                                // the adapter reads it for page count, pages and titles.
                                classList = response.classes;
                                pagerAdapter.notifyDataSetChanged();
                                hasStudentList = true;

                                ExamPointSummaryActivity.this.supportInvalidateOptionsMenu();
                            }

                        } else {
                            // A non-success response gets the same layout as an empty list, and
                            // ErrorHandler then decides how it is reported.
                            classContainer.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            hasStudentList = false;

                            ExamPointSummaryActivity.this.supportInvalidateOptionsMenu();

                            ErrorHandler.handleResponse(ExamPointSummaryActivity.this, response);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        onResponse((ClassListResponse) response);
                    }
                });
    }

    private class ClassPagerAdapter extends FragmentStatePagerAdapter {

        public ClassPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page i shows class i's classKey in a TestPointWebFragment. getCount() below keeps the page
         * count equal to classList.size().
         */
        @Override
        public Fragment getItem(int position) {
            return TestPointWebFragment.newInstance(classList.get(position).classKey);
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab shows the class name at the same index as its page.
            return classList.get(position).className;
        }
    }
}
