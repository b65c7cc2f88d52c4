/*
 * Shows the questions of one test as a pull-to-refresh list with paging, and opens a question's
 * detail when a row is tapped. start() packs the two ids and the title into the intent, and
 * onCreate reads them back, using -1 when an id is absent. Refresh fetches the first page and
 * replaces the questions list, while load-more appends the page after the last loaded item, and
 * both keep their request in listSubscription. A tap first fetches the detail data behind a
 * progress HUD and then starts QuestionDetailActivity with it. onDestroy cancels both kinds of
 * request.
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
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.JsonStringResponse;
import cn.com.ry.app.teacher.api.response.QuestionListResponse;
import cn.com.ry.app.teacher.model.Question;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.RetrofitFactory;
import cn.com.ry.app.teacher.network.ErrorHandler;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

public class QuestionListActivity extends PtrLoadMoreListActivity {
    private static final String EXTRA_JE_ID = "extra_je_id";
    private static final String EXTRA_JOT_ID = "extra_jot_id";
    private static final String EXTRA_JOT_NAME = "extra_jot_name";
    /**
     * Page size sent with every list request, whether refresh or load-more.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Ids come from the launching intent, where -1 means not given, and are sent unchanged to
     * every list and detail request.
     */
    private int jeId;
    private int jotId;
    private String jotName;
    /**
     * Backing list for the adapter: it starts empty, is replaced by each successful refresh
     * (possibly with null) and grows with each non-empty load-more page.
     */
    private ArrayList<Question> questions;
    private QuestionAdapter adapter;
    /**
     * The list and detail requests use separate fields, so each can be cancelled without touching
     * the other.
     */
    private Subscription listSubscription;
    private Subscription detailSubscription;
    /**
     * HUD of the current detail request; it is replaced on each tap and dismissed when that
     * request ends.
     */
    private KProgressHUD progressHud;

    public QuestionListActivity() {
        jeId = -1;
        jotId = -1;
        questions = new ArrayList<>();
    }

    /**
     * jotName becomes the toolbar title, and both ids are forwarded to every request this screen
     * makes.
     */
    public static void start(Context context, int jeId, int jotId, String jotName) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra(EXTRA_JE_ID, jeId);
        intent.putExtra(EXTRA_JOT_ID, jotId);
        intent.putExtra(EXTRA_JOT_NAME, jotName);
        context.startActivity(intent);
    }

    /**
     * Caches a row's two TextViews after one lookup; it is stored in the row's tag.
     */
    private static class QuestionViewHolder {
        public TextView nameView;
        public TextView numberView;
    }

    private class QuestionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public QuestionAdapter() {
            inflater = LayoutInflater.from(QuestionListActivity.this);
        }

        public int getCount() {
            // A refresh whose response has no list leaves questions null, so that case counts as
            // zero rows.
            return questions == null ? 0 : questions.size();
        }

        public Object getItem(int position) {
            return questions.get(position);
        }

        public long getItemId(int position) {
            // The position serves as the row id; the question's own id field is not used here.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder holder;
            // New rows are inflated and their children looked up once, while recycled rows bring
            // their holder back through the tag.
            if (convertView == null) {
                holder = new QuestionViewHolder();
                convertView = inflater.inflate(R.layout.list_item_question, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }

            Question question = questions.get(position);
            // A null entry skips binding, so the row keeps the texts it was inflated or recycled
            // with.
            if (question != null) {
                // format_question_name receives namePrefix and name as its arguments, in that
                // order.
                holder.nameView.setText(String.format(getString(R.string.format_question_name), question.namePrefix, question.name));
                holder.numberView.setText(String.valueOf(question.number));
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
        jotId = intent.getIntExtra(EXTRA_JOT_ID, -1);
        jotName = intent.getStringExtra(EXTRA_JOT_NAME);

        setToolbarTitle(jotName);
        showBackButton();

        // initViews belongs to the base class and receives the string shown when the list has no
        // rows.
        initViews(R.string.question_list_empty);

        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes questions directly, matching the adapter's rows one
                // to one.
                openDetail(questions.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests so their callbacks do not reach the views after destruction,
        // and dismisses the HUD of a detail request.
        RxUtils.unsubscribeQuietly(listSubscription);
        RxUtils.unsubscribeQuietly(detailSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the base class for a refresh on every resume, so the list is fetched again when the
        // screen returns to the front.
        delayRefresh();
    }

    private void openDetail(final Question question) {
        // checkSignIn yields the signed-in user or null, and with null no HUD is shown and nothing
        // is requested.
        User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            // A HUD or request left over from an earlier tap is cleared first, so only the latest
            // tap's reply can open a detail screen.
            ProgressHudUtils.dismissProgressHud(progressHud);
            progressHud = ProgressHudUtils.createProgressHud(this);
            RxUtils.unsubscribeQuietly(detailSubscription);
            // The request carries the token, 0, the test id, the exam id and the tapped question's
            // id; question is final so the callbacks can read its id later.
            detailSubscription = ApiClient.getApi().getQuestionsDetail(user.accessToken, 0, jotId, jeId, question.questionId)
                    .compose(RxUtils.<JsonStringResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<JsonStringResponse>() {
                        @Override
                        public void onCompleted() {
                            // Completion and error each hide the HUD, since either one ends the
                            // request.
                            ProgressHudUtils.dismissProgressHud(progressHud);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(QuestionListActivity.this, e);
                        }

                        @Override
                        public void onNext(JsonStringResponse response) {
                            if (response.isSuccess()) {
                                // The detail screen receives the same ids plus the raw data string
                                // from the response.
                                QuestionDetailActivity.start(QuestionListActivity.this, jeId, jotId, question.questionId, response.data);
                            } else {
                                ErrorHandler.handleResponse(QuestionListActivity.this, response);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onRefresh() {
        final User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            // Cursor 0 means the first page. This reuses the same subscription field as load-more,
            // and cancels a load-more still running so its page is not appended to the new list.
            RxUtils.unsubscribeQuietly(listSubscription);
            listSubscription = ApiClient.getApi().questionsList(user.accessToken, jeId, jotId, 0, PAGE_SIZE)
                    .compose(RxUtils.<QuestionListResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<QuestionListResponse>() {
                        @Override
                        public void onCompleted() {
                            // Completion and error both stop the pull-to-refresh indicator.
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            refreshLayout.refreshComplete();
                            ErrorHandler.showError(QuestionListActivity.this, e);
                        }

                        @Override
                        public void onNext(QuestionListResponse response) {
                            if (response.isSuccess()) {
                                // The reference is swapped rather than merged, so rows from
                                // earlier pages are dropped, and null is allowed because getCount
                                // handles it.
                                questions = response.questions;

                                adapter.notifyDataSetChanged();
                                // The first argument is true when the page is null or empty; the
                                // second is always true after a refresh.
                                loadMoreContainer.loadMoreFinish(questions == null || questions.size() <= 0, true);
                            } else {
                                ErrorHandler.handleResponse(QuestionListActivity.this, response);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onLoadMore() {
        final User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            // The cursor is the id of the last loaded question: if the last row has id 42, the
            // server is asked for up to 15 items after it. This needs at least one loaded
            // question, since an empty list would make the index -1.
            listSubscription = ApiClient.getApi().questionsList(user.accessToken, jeId, jotId, questions.get(questions.size() - 1).id, PAGE_SIZE)
                    .compose(RxUtils.<QuestionListResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<QuestionListResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Error code 0 and the exception's message go to the load-more footer,
                            // and ErrorHandler also shows the error.
                            loadMoreContainer.loadMoreError(0, e.getMessage());
                            ErrorHandler.showError(QuestionListActivity.this, e);
                        }

                        @Override
                        public void onNext(QuestionListResponse response) {
                            if (response.isSuccess()) {
                                // A non-empty page is appended with true as the second argument,
                                // while an empty or null page passes false. With rows already
                                // loaded, the first argument is false in both cases.
                                if (response.questions != null && response.questions.size() > 0) {
                                    questions.addAll(response.questions);
                                    adapter.notifyDataSetChanged();
                                    loadMoreContainer.loadMoreFinish(questions.size() <= 0, true);
                                } else {
                                    loadMoreContainer.loadMoreFinish(questions.size() <= 0, false);
                                }
                            } else {
                                // A failed response marks the load-more as failed with code 0 and
                                // the server's returnMsg, then ErrorHandler handles the response.
                                loadMoreContainer.loadMoreError(0, response.returnMsg);
                                ErrorHandler.handleResponse(QuestionListActivity.this, response);
                            }
                        }
                    });
        }
    }
}
