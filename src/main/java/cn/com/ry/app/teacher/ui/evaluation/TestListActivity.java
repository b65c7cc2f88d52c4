/*
 * Lists the tests of one exam as a pull-to-refresh list with paging, and opens a test's question
 * list on tap. start() puts the exam id and name in the intent, and onCreate reads them back,
 * using the name as the toolbar title. Refresh fetches the first page and replaces the tests list,
 * while load-more appends the page after the last test's id. Both keep their request in the single
 * subscription field that onDestroy cancels. A tapped row passes the exam id with that test's id
 * and name to QuestionListActivity.
 */
package cn.com.ry.app.teacher.ui.evaluation;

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

import cn.com.ry.app.common.ui.PtrLoadMoreListActivity;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.TestListResponse;
import cn.com.ry.app.teacher.model.Test;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.RetrofitFactory;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

public class TestListActivity extends PtrLoadMoreListActivity {
    private static final String EXTRA_JE_ID = "extra_je_id";
    private static final String EXTRA_JE_NAME = "extra_je_name";
    private static final int PAGE_SIZE = 15;

    /**
     * Taken from the intent with -1 when absent, and sent with every list request and every
     * question list opened from here.
     */
    private int jeId;
    /**
     * Backing list for the adapter: it starts empty, is replaced by each successful refresh
     * (possibly with null) and grows with each non-empty load-more page.
     */
    private ArrayList<Test> tests;
    private TestAdapter adapter;
    /**
     * A single field holds whichever list request, refresh or load-more, was started last.
     */
    private Subscription subscription;

    public TestListActivity() {
        jeId = -1;
        tests = new ArrayList<>();
    }

    public static void start(Context context, int jeId, String jeName) {
        Intent intent = new Intent(context, TestListActivity.class);
        intent.putExtra(EXTRA_JE_ID, jeId);
        intent.putExtra(EXTRA_JE_NAME, jeName);
        context.startActivity(intent);
    }

    private static class TestViewHolder {
        public TextView nameView;
    }

    private class TestAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public TestAdapter() {
            inflater = LayoutInflater.from(TestListActivity.this);
        }

        public int getCount() {
            // A refresh whose response has no list leaves tests null, so that case counts as zero
            // rows.
            return tests == null ? 0 : tests.size();
        }

        public Object getItem(int position) {
            return tests.get(position);
        }

        public long getItemId(int position) {
            // The position serves as the row id; the test's own id is read from the list on click
            // instead.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TestViewHolder holder;
            // New rows are inflated and looked up once, while recycled rows return their holder
            // through the tag.
            if (convertView == null) {
                holder = new TestViewHolder();
                convertView = inflater.inflate(R.layout.list_item_test, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (TestViewHolder) convertView.getTag();
            }

            Test test = tests.get(position);
            // A null entry skips binding, so the row keeps whatever name it was inflated or
            // recycled with.
            if (test != null) {
                holder.nameView.setText(test.name);
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptr_list);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        jeId = intent.getIntExtra(EXTRA_JE_ID, -1);
        String jeName = intent.getStringExtra(EXTRA_JE_NAME);

        setToolbarTitle(jeName);
        showBackButton();

        initViews(R.string.test_list_empty);

        adapter = new TestAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exam id plus the tapped test's id and name become the question list's ids
                // and toolbar title.
                QuestionListActivity.start(TestListActivity.this, jeId,
                        tests.get(position).id, tests.get(position).name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribeQuietly(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the base class for a refresh on every resume, so returning from a question list
        // fetches the tests again.
        delayRefresh();
    }

    @Override
    protected void onRefresh() {
        // checkSignIn yields the signed-in user or null, and with null no request is made.
        final User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            // Cursor 0 means the first page. This shares one subscription field with load-more, and
            // cancels a load-more still running so its page is not appended to the new list.
            RxUtils.unsubscribeQuietly(subscription);
            subscription = ApiClient.getApi().oresTestList(user.accessToken, jeId, 0, PAGE_SIZE)
                    .compose(RxUtils.<TestListResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<TestListResponse>() {
                        @Override
                        public void onCompleted() {
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            refreshLayout.refreshComplete();
                            ErrorHandler.showError(TestListActivity.this, e);
                        }

                        @Override
                        public void onNext(TestListResponse response) {
                            if (response.isSuccess()) {
                                // The reference is swapped rather than merged, dropping earlier
                                // pages, and null is allowed because getCount handles it.
                                tests = response.tests;

                                adapter.notifyDataSetChanged();
                                // The first argument is true when the page is null or empty; the
                                // second is always true after a refresh.
                                loadMoreContainer.loadMoreFinish(tests == null || tests.size() <= 0, true);
                            } else {
                                ErrorHandler.handleResponse(TestListActivity.this, response);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onLoadMore() {
        final User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            // The cursor is the last loaded test's id: with 15 tests loaded and the last having id
            // 30, the server is asked for up to 15 tests after 30. At least one test must already
            // be loaded, or the index becomes -1.
            subscription = ApiClient.getApi().oresTestList(user.accessToken, jeId, tests.get(tests.size() - 1).id, PAGE_SIZE)
                    .compose(RxUtils.<TestListResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<TestListResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Error code 0 and the exception's message go to the load-more footer,
                            // and ErrorHandler also shows the error.
                            loadMoreContainer.loadMoreError(0, e.getMessage());
                            ErrorHandler.showError(TestListActivity.this, e);
                        }

                        @Override
                        public void onNext(TestListResponse response) {
                            if (response.isSuccess()) {
                                // A non-empty page is appended with true as the second argument,
                                // while an empty or null page passes false. With rows already
                                // loaded, the first argument is false either way.
                                if (response.tests != null && response.tests.size() > 0) {
                                    tests.addAll(response.tests);
                                    adapter.notifyDataSetChanged();
                                    loadMoreContainer.loadMoreFinish(tests.size() <= 0, true);
                                } else {
                                    loadMoreContainer.loadMoreFinish(tests.size() <= 0, false);
                                }
                            } else {
                                // A failed response marks the load-more as failed with code 0 and
                                // the server's returnMsg, then ErrorHandler handles the response.
                                loadMoreContainer.loadMoreError(0, response.returnMsg);
                                ErrorHandler.handleResponse(TestListActivity.this, response);
                            }
                        }
                    });
        }
    }
}
