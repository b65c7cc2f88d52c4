/*
 * Lists the students of one class for one test point with pull-to-refresh and paging of 15, and
 * opens a web summary for an activated student. onRefresh replaces students with the first page,
 * onLoadMore appends the page after the last student's id, and StudentAdapter draws students
 * directly. Tapping an activated student calls openSummary, which fetches a web token key and
 * appends it to the student's summary URL before launching StudentSummaryActivity. The list and
 * token requests are held in separate subscriptions, each cancelled before it is replaced, and
 * onDestroy cancels both and dismisses the progress HUD.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.kaopiz.kprogresshud.KProgressHUD;

import cn.com.ry.app.common.ui.PtrLoadMoreListActivity;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.Student;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.StudentsResponse;
import cn.com.ry.app.teacher.api.response.WebTokenKeyResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

public class StudentListActivity extends PtrLoadMoreListActivity {
    /**
     * Both ids default to -1 when the launch intent lacks them and are sent unchanged with every
     * students request.
     */
    private int testPointId = -1;
    private int classSourceId = -1;
    /**
     * Shared by the adapter and the click listener; refresh swaps in the response's list and
     * load-more appends to it.
     */
    private ArrayList<Student> students = new ArrayList<>();
    private Subscription studentsCall;
    /**
     * Kept apart from studentsCall so opening a summary does not cancel list loading, and list
     * loading does not cancel a summary.
     */
    private Subscription tokenCall;
    private StudentAdapter adapter;
    /**
     * HUD shown while the web token key loads; openSummary dismisses any previous one before
     * creating another.
     */
    private KProgressHUD progressDialog;

    private static class StudentViewHolder {
        public TextView nameView;
        public TextView frequencyView;
        public TextView wqCountView;
    }

    private class StudentAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public StudentAdapter() {
            inflater = LayoutInflater.from(StudentListActivity.this);
        }

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not student ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudentViewHolder holder;

            // The row's three text views are found and cached only when no recycled view is
            // offered; with a single view type every recycled view carries a StudentViewHolder.
            if (convertView == null) {
                holder = new StudentViewHolder();
                convertView = inflater.inflate(R.layout.list_item_student, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.frequencyView = (TextView) convertView.findViewById(R.id.tv_frequency);
                holder.wqCountView = (TextView) convertView.findViewById(R.id.tv_wq_count);
                convertView.setTag(holder);
            } else {
                holder = (StudentViewHolder) convertView.getTag();
            }

            Student student = students.get(position);
            if (student != null) {
                holder.nameView.setText(student.name);
                // Only activated values 0 and 1 set a color; 0 is gray, matching the students
                // whose tap only shows the not-activated toast.
                if(student.activated == 0) {
                    holder.nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(StudentListActivity.this, R.color.gray));
                } else if(student.activated == 1){
                    holder.nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(StudentListActivity.this, R.color.dark));
                }

                // Mastery levels 1 to 4 pick their own icon; any other value, such as 0 or 5,
                // keeps the unknown-level icon.
                int frequencyIcon = R.drawable.ic_kp_level_unknown;
                switch (student.masteryLevel) {
                    case 1:
                        frequencyIcon = R.drawable.ic_kp_level_1;
                        break;
                    case 2:
                        frequencyIcon = R.drawable.ic_kp_level_2;
                        break;
                    case 3:
                        frequencyIcon = R.drawable.ic_kp_level_3;
                        break;
                    case 4:
                        frequencyIcon = R.drawable.ic_kp_level_4;
                        break;
                }
                holder.frequencyView.setText(student.frequencyText);
                // The icon is drawn at the start of the frequency text, with no top, end or bottom
                // drawable.
                holder.frequencyView.setCompoundDrawablesWithIntrinsicBounds(frequencyIcon, 0, 0, 0);

                holder.wqCountView.setText(getString(R.string.format_wq_count, student.wqCount));
            }

            return convertView;
        }
    }

    /**
     * Puts both ids and the class name in extras; onCreate reads them back under the same keys and
     * uses the name as the toolbar title.
     */
    public static void launch(Context context, int testPointId, int classId, String className) {
        Intent launchIntent = new Intent(context, StudentListActivity.class);
        launchIntent.putExtra("extra_ry_test_point_id", testPointId);
        launchIntent.putExtra("extra_class_source_id", classId);
        launchIntent.putExtra("extra_class_name", className);
        context.startActivity(launchIntent);
    }

    private void openSummary(final Student student) {
        final User user = App.getCurrentUser();
        if(!User.isValid(user)) {
            return;
        }

        // Cancelling the previous token request first means that after two quick taps only the
        // later student's summary is launched.
        RxUtils.unsubscribeQuietly(tokenCall);
        ProgressHudUtils.dismissProgressHud(progressDialog);
        progressDialog = ProgressHudUtils.createProgressHud(this);
        tokenCall = ApiClient.getApi().getWebTokenKey(user.accessToken)
                .compose(RxUtils.<WebTokenKeyResponse>ioToMainTransformer())
                .subscribe(new Subscriber<WebTokenKeyResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The HUD is dismissed here and at the start of onNext, so it closes
                        // whichever way the request ends.
                        ProgressHudUtils.dismissProgressHud(progressDialog);
                        ErrorHandler.showError(StudentListActivity.this, e);
                    }

                    @Override
                    public void onNext(WebTokenKeyResponse tokenResponse) {
                        ProgressHudUtils.dismissProgressHud(progressDialog);
                        if (tokenResponse.isSuccess()) {
                            // The token key is appended by plain string concatenation, so
                            // summaryUrl is expected to end exactly where the key belongs.
                            StudentSummaryActivity.launch(StudentListActivity.this, student.name,
                                    student.summaryUrl + tokenResponse.webTokenKey);

                        } else {
                            ErrorHandler.handleResponse(StudentListActivity.this, tokenResponse);
                        }
                    }
                });
    }

    @Override
    protected void onRefresh() {
        final User user = App.getCurrentUser();
        if (!User.isValid(user)) {
            return;
        }

        RxUtils.unsubscribeQuietly(studentsCall);
        // Cursor 0 with page size 15 requests the first page.
        studentsCall = ApiClient.getApi().getStudents(user.accessToken, testPointId, classSourceId, 0, 15)
                .compose(RxUtils.<StudentsResponse>ioToMainTransformer())
                .subscribe(new Subscriber<StudentsResponse>() {
                    @Override
                    public void onCompleted() {
                        // refreshComplete is called on completion and on error, so the pull
                        // indicator stops in both cases.
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        ErrorHandler.showError(StudentListActivity.this, e);
                    }

                    @Override
                    public void onNext(StudentsResponse studentsResponse) {
                        if (studentsResponse.isSuccess()) {
                            // The field now points at the response's own list, and later load-more
                            // pages are appended to that list.
                            students = studentsResponse.students;
                            adapter.notifyDataSetChanged();
                            // An empty first page is reported as empty; the second argument true
                            // leaves load-more enabled after a refresh.
                            loadMoreContainer.loadMoreFinish(students.size() <= 0, true);

                        } else {
                            ErrorHandler.handleResponse(StudentListActivity.this, studentsResponse);
                        }
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        final User user = App.getCurrentUser();
        if (!User.isValid(user)) {
        	return;
        }
        
        // The running request is cancelled before the emptiness check, so an empty list still
        // stops a pending refresh and then requests nothing.
        RxUtils.unsubscribeQuietly(studentsCall);
        if (students.size() == 0) {
            return;
        }

        // The cursor is the id of the last student held; with ids 7, 9 and 12 loaded, the next
        // request passes 12.
        int lastId = students.get(students.size() - 1).id;
        studentsCall = ApiClient.getApi().getStudents(user.accessToken, testPointId, classSourceId, lastId, 15)
                .compose(RxUtils.<StudentsResponse>ioToMainTransformer())
                .subscribe(new Subscriber<StudentsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadMoreContainer.loadMoreError(0, e.getMessage());
                        ErrorHandler.showError(StudentListActivity.this, e);
                    }

                    @Override
                    public void onNext(StudentsResponse studentsResponse) {
                        if (studentsResponse.isSuccess()) {
                            if (studentsResponse.students.size() > 0) {
                                students.addAll(studentsResponse.students);
                                loadMoreContainer.loadMoreFinish(students.size() <= 0, true);

                            } else {
                                // An empty page ends paging with false as the second argument; the
                                // first argument is true only while the list is still empty.
                                loadMoreContainer.loadMoreFinish(students.size() > 0 ? false : true, false);
                            }

                            // notifyDataSetChanged runs in both branches, after the list may have
                            // grown.
                            adapter.notifyDataSetChanged();

                        } else {
                            // A failed response marks load-more as failed with the server's
                            // message, as a network error does with the exception message.
                            loadMoreContainer.loadMoreError(0, studentsResponse.returnMsg);
                            ErrorHandler.handleResponse(StudentListActivity.this, studentsResponse);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptr_list);
        showBackButton();

        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            finish();
        } else {
            testPointId = launchIntent.getIntExtra("extra_ry_test_point_id", -1);
            classSourceId = launchIntent.getIntExtra("extra_class_source_id", -1);
            setToolbarTitle(launchIntent.getStringExtra("extra_class_name"));
        }

        initDefaultViews();
        adapter = new StudentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A student with activated 0 only gets a toast; any other value opens the summary.
                Student student = students.get(position);
                if (student.activated == 0) {
                    ToastUtils.showToast(StudentListActivity.this, R.string.message_student_no_activate);

                } else {
                    openSummary(student);
                }
            }
        });

        // The first load is requested once the list and its adapter are ready.
        delayRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled so no callback reaches the destroyed activity, and any HUD
        // still showing is dismissed.
        RxUtils.unsubscribeQuietly(studentsCall);
        RxUtils.unsubscribeQuietly(tokenCall);
        ProgressHudUtils.dismissProgressHud(progressDialog);
    }
}
