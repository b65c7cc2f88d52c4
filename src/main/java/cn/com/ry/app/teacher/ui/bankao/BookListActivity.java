/*
 * Shows teaching-aid books as one tab per subject and handles barcode scans, which the server maps
 * to a destination screen. On first creation the subject list is fetched with the user's access
 * token. After recreation it is read back from the saved state instead, and in both cases the
 * pager adapter is told that the data changed. Each tab page is a BookListFragment built from its
 * subject's phaseSubjectId. The scan menu item starts a scanner, whose result returns through
 * onActivityResult and is sent to checkScanUrl. The path of the returned URL then picks
 * WebViewActivity, ActivateBookActivity or a plain URI open.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.ui.WebViewActivity;
import cn.com.ry.app.common.util.BarcodeScanUtils;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.UrlResponse;
import cn.com.ry.app.teacher.api.response.SubjectsResponse;
import cn.com.ry.app.teacher.model.PhaseSubject;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;

import com.google.zxing.integration.android.IntentIntegrator;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

public class BookListActivity extends ToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The adapter reads the subjects field on every call rather than keeping a copy, so it always
     * reflects the latest assignment.
     */
    private SubjectPagerAdapter pagerAdapter;

    private KProgressHUD progressHud;
    private Subscription subjectsSubscription;
    private Subscription scanSubscription;

    /**
     * Starts empty so the pager shows no tabs until loading or restoring replaces this reference.
     */
    private ArrayList<PhaseSubject> subjects = new ArrayList<PhaseSubject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        setTitle(R.string.label_bankao);
        showBackButton();

        tabLayout = (TabLayout) findViewById(R.id.layout_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_book_list);
        pagerAdapter = new SubjectPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Linking the tabs to the pager takes tab labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Only a first creation touches the network; a recreated activity reuses the list saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            loadSubjects();
        } else {
            // getParcelableArrayList returns null when the key is missing, and getCount treats
            // null as zero tabs.
            subjects = savedInstanceState.getParcelableArrayList("key_subject_list");
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_book_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_scan:
                // The scan result does not return here; it arrives later in onActivityResult.
                BarcodeScanUtils.startScan(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code together with RESULT_OK is handled, so a cancelled scan
        // does nothing.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String scanUrl = BarcodeScanUtils.parseScanResult(requestCode, resultCode, data);
            handleScanResult(scanUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the loaded list lets a recreated activity rebuild its tabs without another
        // request.
        outState.putParcelableArrayList("key_subject_list", subjects);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressHudUtils.dismissProgressHud(progressHud);
        RxUtils.unsubscribeQuietly(subjectsSubscription);
        RxUtils.unsubscribeQuietly(scanSubscription);
    }

    private void loadSubjects() {
        User user = App.getCurrentUser();
        // Without a valid current user nothing is requested and the pager stays empty.
        if (User.isValid(user)) {
            RxUtils.unsubscribeQuietly(subjectsSubscription);
            progressHud = ProgressHudUtils.createProgressHud(BookListActivity.this);
            subjectsSubscription = ApiClient.getApi().getEduAidSubjects(user.accessToken)
                                            .compose(RxUtils.<SubjectsResponse>ioToMainTransformer())
                                            .subscribe(new Subscriber<SubjectsResponse>() {
                                                @Override
                                                public void onNext(SubjectsResponse subjectsResponse) {
                                                    handleResponse(subjectsResponse);
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    ProgressHudUtils.dismissProgressHud(progressHud);
                                                    ErrorHandler.showError(BookListActivity.this, e);
                                                }

                                                private void handleResponse(SubjectsResponse response) {
                                                    // The HUD is dismissed in the onNext path because
                                                    // onCompleted is empty.
                                                    ProgressHudUtils.dismissProgressHud(progressHud);
                                                    if (response.isSuccess()) {
                                                        // The response list replaces the field outright, and
                                                        // notifyDataSetChanged makes the pager and tabs
                                                        // re-read count and titles.
                                                        subjects = response.subjects;
                                                        pagerAdapter.notifyDataSetChanged();
                                                    } else {
                                                        ErrorHandler.handleResponse(BookListActivity.this, response);
                                                    }
                                                }
                                            });
        }
    }

    private void handleScanResult(String scanUrl) {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            // A new scan cancels any check still running, so only the latest scan leads to
            // navigation.
            RxUtils.unsubscribeQuietly(scanSubscription);
            progressHud = ProgressHudUtils.createProgressHud(this);
            scanSubscription = ApiClient.getApi().checkScanUrl(user.accessToken, scanUrl)
                                        .compose(RxUtils.<UrlResponse>ioToMainTransformer())
                                        .subscribe(new Subscriber<UrlResponse>() {
                                            @Override
                                            public void onNext(UrlResponse redirectResponse) {
                                                handleResponse(redirectResponse);
                                            }

                                            @Override
                                            public void onCompleted() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ProgressHudUtils.dismissProgressHud(progressHud);
                                                ErrorHandler.showError(BookListActivity.this, e);
                                            }

                                            private void handleResponse(UrlResponse response) {
                                                ProgressHudUtils.dismissProgressHud(progressHud);
                                                if (response.isSuccess()) {
                                                    Uri uri = Uri.parse(response.url);
                                                    String path = uri.getPath();
                                                    // Both query values are read before the path is
                                                    // checked; each one is null when the URL does not
                                                    // contain it.
                                                    String targetUrl = uri.getQueryParameter("url");
                                                    String bookId = uri.getQueryParameter("bookId");
                                                    // Routing is by exact path. For example, path
                                                    // /bankao/bookActivation with query url=u&bookId=12
                                                    // starts ActivateBookActivity with scan URL u and id
                                                    // "12", which that screen parses to 12.
                                                    if (path.equals("/webview")) {
                                                        WebViewActivity.start(BookListActivity.this, targetUrl, "",
                                                                              false);
                                                    } else if (path.equals("/bankao/bookActivation")) {
                                                        ActivateBookActivity.startWithScanUrl(BookListActivity.this,
                                                                                              targetUrl, bookId);
                                                    } else {
                                                        // Any other path is passed unchanged to
                                                        // NavigationUtils.openUri.
                                                        NavigationUtils.openUri(BookListActivity.this, uri);
                                                    }
                                                } else {
                                                    ErrorHandler.handleResponse(BookListActivity.this, response);
                                                }
                                            }
                                        });
        }
    }

    /**
     * Builds one page per entry in the activity's subjects field, using the subject name as the
     * tab title.
     */
    private class SubjectPagerAdapter extends FragmentStatePagerAdapter {
        public SubjectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this again whenever a page's fragment has been
            // discarded, so each call builds a fresh fragment from the subject id.
            return BookListFragment.newInstance(subjects.get(position).phaseSubjectId);
        }

        @Override
        public int getCount() {
            // Null is reported as zero pages, which covers a restore that found no saved list.
            return subjects == null ? 0 : subjects.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subjects.get(position).subjectName;
        }
    }
}
