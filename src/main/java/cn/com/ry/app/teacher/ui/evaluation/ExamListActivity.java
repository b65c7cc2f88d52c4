/*
 * Lists the teacher's exams for performance evaluation with pull-to-refresh and cursor-based
 * paging. onResume asks for a refresh, onRefresh fetches the first page and replaces the list, and
 * onLoadMore asks for the exams after the last one held and appends them. Both calls run on an I/O
 * thread, deliver on the main thread and then report to the load-more footer. The exams list is
 * shared by the two handlers, the adapter and the row-click listener, which opens the tapped
 * exam's test list.
 */
package cn.com.ry.app.teacher.ui.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.PtrLoadMoreListActivity;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.ExamListResponse;
import cn.com.ry.app.teacher.model.Exam;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;
import cn.com.ry.app.teacher.network.RetrofitFactory;

import java.util.ArrayList;

public class ExamListActivity extends PtrLoadMoreListActivity {

    private ExamAdapter adapter;
    /**
     * Starts empty so the adapter can be bound before any response; handleFirstPage later swaps in
     * the response's list, which may be null.
     */
    private ArrayList<Exam> exams = new ArrayList<>();
    /**
     * Holds only the latest request. A refresh cancels a load-more that is still running.
     */
    private Subscription subscription;

    @Override
    protected void onRefresh() {
        User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            RxUtils.unsubscribeQuietly(subscription);
            // The cursor "0" asks for the first page and 15 is the page size; load-more sends the
            // last exam's id in the same slot.
            subscription = ApiClient.getApi().examList(user.accessToken, "0", 15)
                    .compose(RxUtils.<ExamListResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<ExamListResponse>() {

                        @Override
                        public void onCompleted() {
                            // The refresh indicator is stopped both on completion and on error, so
                            // it does not keep spinning after a request ends.
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            refreshLayout.refreshComplete();
                            ErrorHandler.showError(ExamListActivity.this, e);
                        }

                        @Override
                        public void onNext(ExamListResponse examListResponse) {
                            handleFirstPage(examListResponse);
                        }
                    });
        }
    }

    @Override
    protected void onLoadMore() {
        User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            // Pages by the id of the last exam held, so a load-more needs at least one exam
            // already in the list.
            subscription = ApiClient.getApi().examList(user.accessToken, exams.get(exams.size() - 1).id, 15)
                    .compose(RxUtils.<ExamListResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<ExamListResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadMoreContainer.loadMoreError(0, e.getMessage());
                            ErrorHandler.showError(ExamListActivity.this, e);
                        }

                        @Override
                        public void onNext(ExamListResponse examListResponse) {
                            handleNextPage(examListResponse);
                        }
                    });
        }
    }

    private void handleFirstPage(ExamListResponse response) {
        if (response.isSuccess()) {
            // The response list replaces the old one rather than being merged, so a refresh drops
            // any pages loaded before it.
            exams = response.exams;
            adapter.notifyDataSetChanged();
            // The first flag is true when nothing came back and the second keeps paging open: 15
            // exams give (false, true), a null or empty list gives (true, true).
            loadMoreContainer.loadMoreFinish(exams == null || exams.size() <= 0, true);
        } else {
            ErrorHandler.handleResponse(this, response);
        }
    }

    private void handleNextPage(ExamListResponse response) {
        if (response.isSuccess()) {
            // An empty page ends paging: with 30 exams held it reports (false, false), so the
            // footer stops asking for more.
            if (response.exams == null || response.exams.size() <= 0) {
                loadMoreContainer.loadMoreFinish(exams.size() <= 0, false);
                return;
            }
            exams.addAll(response.exams);
            adapter.notifyDataSetChanged();
            loadMoreContainer.loadMoreFinish(exams.size() <= 0, true);
        } else {
            // A failed page is reported to the footer with the server message and also passed to
            // the shared response handler.
            loadMoreContainer.loadMoreError(0, response.returnMsg);
            ErrorHandler.handleResponse(this, response);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ptr_list);

        setTitle(R.string.performance_evaluation);
        showBackButton();

        initViews(R.string.evaluation_exam_list_empty);
        adapter = new ExamAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes exams directly, matching getItem, and the tapped exam's
                // jeId and name are passed on.
                TestListActivity.start(
                        ExamListActivity.this,
                        exams.get(position).jeId,
                        exams.get(position).name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops a late response from touching the adapter or refresh layout of
        // a finished screen.
        RxUtils.unsubscribeQuietly(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list each time the user comes back to this
        // screen.
        delayRefresh();
    }

    private static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public ImageView dotView;
    }

    private class ExamAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ExamAdapter() {
            inflater = LayoutInflater.from(ExamListActivity.this);
        }

        @Override
        public int getCount() {
            // A null list, possible after a first page without exams, counts as zero rows.
            return exams == null ? 0 : exams.size();
        }

        @Override
        public Object getItem(int position) {
            return exams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_exam, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.dotView = (ImageView) convertView.findViewById(R.id.iv_evaluation_dot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Exam exam = exams.get(position);
            if (exam != null) {
                holder.nameView.setText(exam.name);
                holder.timeView.setText(exam.time);
                // Visibility is set in both cases because a recycled row keeps the dot state of
                // the exam it showed before; dotFlag 0 hides it with GONE, any other value shows
                // it.
                holder.dotView.setVisibility(exam.dotFlag == 0 ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }
    }
}
