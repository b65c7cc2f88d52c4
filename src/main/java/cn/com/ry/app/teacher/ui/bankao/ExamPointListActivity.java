/*
 * Shows a two-level expandable list of exam point groups passed in through the launching Intent
 * and turns taps on each exam point's three actions into navigation. The summary and
 * classic-question taps open their screens directly with the exam point's testPointId. The
 * wrong-question tap first fetches the teacher's classes for that point, and opens the
 * wrong-question list only when at least one class comes back. A toolbar scan action starts the
 * barcode scanner; the scanned text is sent to the server, and the path of the URL it returns
 * picks the next screen. Both requests share one progress HUD field, and each keeps its own
 * subscription, which is cancelled before a new request of that kind and in onDestroy.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.google.zxing.integration.android.IntentIntegrator;
import com.kaopiz.kprogresshud.KProgressHUD;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.ui.WebViewActivity;
import cn.com.ry.app.common.util.BarcodeScanUtils;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.ClassListResponse;
import cn.com.ry.app.teacher.api.response.UrlResponse;
import cn.com.ry.app.teacher.model.ExamPoint;
import cn.com.ry.app.teacher.model.ExamPointGroup;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

public class ExamPointListActivity extends ToolbarActivity {

    /**
     * Replaced in onCreate by the Intent extra, which is null when the extra is absent.
     * getGroupCount guards against null, but the other adapter methods and click handlers index
     * into it directly.
     */
    private ArrayList<ExamPointGroup> examPoints = new ArrayList<>();

    private ExpandableListView examPointView;

    /**
     * Shared by the scan and class requests. Each new request overwrites the reference, and
     * callbacks and onDestroy dismiss whatever HUD it currently holds.
     */
    private KProgressHUD progressHud;
    /**
     * Kept so that a repeated request can cancel the previous one of the same kind, and onDestroy
     * can drop callbacks still pending.
     */
    private Subscription scanSubscription;
    private Subscription classesSubscription;

    /**
     * The extra keys must match those read in onCreate. catalogName becomes the toolbar title and
     * examPoints feeds the list.
     */
    public static void start(Context context, String catalogName, ArrayList<ExamPointGroup> examPoints) {
        Intent intent = new Intent(context, ExamPointListActivity.class);
        intent.putExtra("extra_catalog_name", catalogName);
        intent.putExtra("extra_edu_aid_exam_point_list", examPoints);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the barcode scanner
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // parseScanResult extracts the scanned text from the scanner's result Intent, and that
            // text is sent to the server as customUrl.
            String result = BarcodeScanUtils.parseScanResult(requestCode, resultCode, data);
            requestScanUrl(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_point_list);
        showBackButton();

        Intent intent = getIntent();
        // Must be assigned before the adapter is created below, because the adapter keeps no list
        // of its own and reads this field on every call.
        examPoints = intent.getParcelableArrayListExtra("extra_edu_aid_exam_point_list");

        String catalogName = intent.getStringExtra("extra_catalog_name");
        setToolbarTitle(catalogName);

        examPointView = (ExpandableListView) findViewById(R.id.elv_exam_point);
        examPointView.setAdapter(new ExamPointAdapter());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies menu_scan, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.activity_exam_point_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling both requests here stops late responses from starting activities or showing
        // errors for an activity that is being destroyed.
        RxUtils.unsubscribeQuietly(scanSubscription);
        RxUtils.unsubscribeQuietly(classesSubscription);

        ProgressHudUtils.dismissProgressHud(progressHud);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_scan:
                // The scanner's result comes back through onActivityResult with
                // IntentIntegrator.REQUEST_CODE, which leads to requestScanUrl.
                BarcodeScanUtils.startScan(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the scanned text with the user's access token to checkScanUrl and routes on the
     * returned URL. It returns silently when there is no valid user, so no HUD is shown in that
     * case.
     */
    private void requestScanUrl(String customUrl) {
        User user = App.getCurrentUser();
        if (!User.isValid(user)) {
            return;
        }

        // The earlier scan request is cancelled so that only the latest scan's response can
        // navigate.
        RxUtils.unsubscribeQuietly(scanSubscription);
        progressHud = ProgressHudUtils.createProgressHud(this);
        scanSubscription = ApiClient.getApi()
                .checkScanUrl(user.accessToken, customUrl)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                        ErrorHandler.showError(ExamPointListActivity.this, e);
                    }

                    // Not an override; onNext forwards each emitted item here. Routing example: a
                    // returned URL with path /bankao/bookActivation and query bookId=12 opens
                    // ActivateBookActivity with that URL's url parameter and "12". Path /webview
                    // opens the url parameter in WebViewActivity. Any other path passes the whole
                    // Uri to NavigationUtils.openUri.
                    public void onResponse(UrlResponse response) {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                        if (response.isSuccess()) {
                            Uri uri = Uri.parse(response.url);
                            String path = uri.getPath();
                            // getQueryParameter returns null when the parameter is missing, so url
                            // and bookId may be null when passed on.
                            String url = uri.getQueryParameter("url");
                            String bookId = uri.getQueryParameter("bookId");
                            if (path.equals("/webview")) {
                                WebViewActivity.start(
                                        ExamPointListActivity.this,
                                        url, "", false
                                );

                            } else if (path.equals("/bankao/bookActivation")) {
                                ActivateBookActivity.startWithScanUrl(ExamPointListActivity.this, url, bookId);

                            } else {
                                NavigationUtils.openUri(ExamPointListActivity.this, uri);
                            }

                        } else {
                            // On a non-success response, ErrorHandler decides how it is reported;
                            // no navigation happens.
                            ErrorHandler.handleResponse(ExamPointListActivity.this, response);
                        }
                    }

                    // The subscriber is raw, so onNext receives Object and forwards it to the
                    // typed onResponse. The cast holds only while checkScanUrl emits
                    // UrlResponse.
                    @Override
                    public void onNext(Object response) {
                        onResponse((UrlResponse) response);
                    }
                });
    }

    /**
     * testPointId is final because the anonymous subscriber passes it to WrongQuestionListActivity
     * once the classes arrive. It returns silently without a valid user.
     */
    private void loadClasses(final int testPointId) {
        User user = App.getCurrentUser();
        if (!User.isValid(user)) {
            return;
        }

        // Cancelling the earlier class request means that rapid taps on several exam points open
        // the list only for the last one tapped.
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
                        ErrorHandler.showError(ExamPointListActivity.this, e);
                    }

                    public void onResponse(ClassListResponse response) {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                        if (response.isSuccess()) {
                            // A null or empty class list shows a toast instead of opening the
                            // list. For example, 0 classes gives the toast, and 2 classes launch
                            // WrongQuestionListActivity with both.
                            if (response.classes == null || response.classes.size() == 0) {
                                ToastUtils.showToast(ExamPointListActivity.this, R.string.ptr_list_empty);
                            } else {
                                WrongQuestionListActivity.launch(
                                        ExamPointListActivity.this,
                                        testPointId,
                                        response.classes
                                );
                            }

                        } else {
                            ErrorHandler.handleResponse(ExamPointListActivity.this, response);
                        }
                    }

                    // As in the scan request, the raw subscriber casts here, so getClasses must
                    // emit ClassListResponse.
                    @Override
                    public void onNext(Object response) {
                        onResponse((ClassListResponse) response);
                    }
                });
    }

    /**
     * Groups are the ExamPointGroup entries and children are each group's examPoints list. Row
     * views are recycled through holders stored in each view's tag.
     */
    private class ExamPointAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater = LayoutInflater.from(ExamPointListActivity.this);

        @Override
        public int getGroupCount() {
            return examPoints == null ? 0 : examPoints.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // This assumes that every group's examPoints list is non-null.
            return examPoints.get(groupPosition).examPoints.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return examPoints.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return examPoints.get(groupPosition).examPoints.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. With hasStableIds true, they stay valid only because
            // examPoints is never changed after onCreate. Child ids repeat across groups, so child
            // 0 of every group has id 0.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ExamPointGroupHolder holder;
            // A freshly inflated view gets a new holder stored in its tag; a recycled view reuses
            // the holder already stored there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_group_exam_point, parent, false);
                holder = new ExamPointGroupHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_exam_point);
                holder.dividerTop = convertView.findViewById(R.id.divider_top);
                holder.dividerBottom = convertView.findViewById(R.id.divider_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ExamPointGroupHolder) convertView.getTag();
            }

            ExamPointGroup group = examPoints.get(groupPosition);
            int indicatorRes = isExpanded ? R.drawable.ic_expandable_list_group_expanded : R.drawable.ic_expandable_list_group;
            holder.title.setCompoundDrawablesWithIntrinsicBounds(indicatorRes, 0, 0, 0);
            // The top divider is hidden for the first group, and the bottom divider is hidden
            // while a group is expanded. For example, collapsed group 0 shows only the bottom
            // divider, and expanded group 2 shows only the top one.
            holder.dividerTop.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
            holder.dividerBottom.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            // When the group is null, the title is not set, so a recycled view keeps the text from
            // its previous binding.
            if (group != null) {
                holder.title.setText(group.title);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ExamPointItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_exam_point, parent, false);
                holder = new ExamPointItemHolder();
                holder.examPointName = (TextView) convertView.findViewById(R.id.tv_exam_point);
                holder.frequency = (TextView) convertView.findViewById(R.id.tv_frequency);
                holder.weight = (TextView) convertView.findViewById(R.id.tv_weight);

                holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
                // Listeners are attached only once per inflated view. Because views are recycled,
                // each listener reads the position from the view's tags at click time instead of
                // capturing it.
                holder.summary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int groupPosition = (int) v.getTag(R.id.tag_group);
                        int childPosition = (int) v.getTag(R.id.tag_child);
                        ExamPoint examPoint = examPoints.get(groupPosition).examPoints.get(childPosition);
                        ExamPointSummaryActivity.start(ExamPointListActivity.this, examPoint.testPointId);
                    }
                });

                holder.classicQuestion = (TextView) convertView.findViewById(R.id.tv_classic_question);
                holder.classicQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int groupPosition = (int) v.getTag(R.id.tag_group);
                        int childPosition = (int) v.getTag(R.id.tag_child);
                        ExamPoint examPoint = examPoints.get(groupPosition).examPoints.get(childPosition);
                        ClassicQuestionListActivity.start(ExamPointListActivity.this, examPoint.testPointId);
                    }
                });

                holder.wrongQuestion = (TextView) convertView.findViewById(R.id.tv_wrong_question);
                holder.wrongQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int groupPosition = (int) v.getTag(R.id.tag_group);
                        int childPosition = (int) v.getTag(R.id.tag_child);
                        ExamPoint examPoint = examPoints.get(groupPosition).examPoints.get(childPosition);
                        loadClasses(examPoint.testPointId);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ExamPointItemHolder) convertView.getTag();
            }

            // The tags are rewritten on every bind so that a recycled row's buttons act on the
            // item now shown. For example, a view first bound to (0,1) and then reused for (2,0)
            // resolves clicks to group 2, child 0.
            holder.summary.setTag(R.id.tag_group, groupPosition);
            holder.summary.setTag(R.id.tag_child, childPosition);
            holder.classicQuestion.setTag(R.id.tag_group, groupPosition);
            holder.classicQuestion.setTag(R.id.tag_child, childPosition);
            holder.wrongQuestion.setTag(R.id.tag_group, groupPosition);
            holder.wrongQuestion.setTag(R.id.tag_child, childPosition);

            ExamPoint examPoint = examPoints.get(groupPosition).examPoints.get(childPosition);
            if (examPoint != null) {
                holder.examPointName.setText(examPoint.name);
                // A blank frequency or weight shows the "empty" string resource; otherwise the
                // value is formatted into the matching string.
                if (StringUtils.isBlank(examPoint.frequency)) {
                    holder.frequency.setText(R.string.format_ncee_frequency_empty);
                } else {
                    holder.frequency.setText(getString(R.string.format_ncee_frequency, examPoint.frequency));
                }
                if (StringUtils.isBlank(examPoint.weight)) {
                    holder.weight.setText(R.string.format_ncee_weight_empty);
                } else {
                    holder.weight.setText(getString(R.string.format_ncee_weight, examPoint.weight));
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * This holder caches the group row's views so that findViewById runs only when a view is
     * inflated.
     */
    private static class ExamPointGroupHolder {
        public TextView title;
        public View dividerTop;
        public View dividerBottom;
    }

    /**
     * This holder caches the child row's views; the three action views also carry tag_group and
     * tag_child, which their listeners read.
     */
    private static class ExamPointItemHolder {
        public TextView examPointName;
        public TextView frequency;
        public TextView weight;
        public TextView summary;
        public TextView classicQuestion;
        public TextView wrongQuestion;
    }
}
