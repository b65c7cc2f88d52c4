/*
 * Shows a pull-to-refresh, paged list of classic questions for one test point, and opens a
 * question's detail page when a row is tapped. onCreate reads the test point id from the intent,
 * binds QuestionAdapter to the shared questions list and triggers the first refresh. onRefresh
 * replaces that list with the first page of 15, and onLoadMore appends further pages using the
 * last loaded questionId as the cursor. Tapping a row first fetches a web token key, then starts
 * ClassicQuestionDetailActivity with the question URL plus that key. Each request is held in a
 * subscription that is cancelled when replaced and in onDestroy.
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

import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.PtrLoadMoreListActivity;
import cn.com.ry.app.common.ui.widget.QaDisplayView;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.TestQuestion;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.TypicalQuestionResponse;
import cn.com.ry.app.teacher.api.response.WebTokenKeyResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

/**
 * 经典题列表界面
 *
 * @see ClassicQuestionDetailActivity
 */
public class ClassicQuestionListActivity extends PtrLoadMoreListActivity {
    /**
     * Test point sent with every list request. It stays -1 when the launching intent lacks the
     * extra, and -1 is then sent to the server unchanged.
     */
    private int testPointId = -1;
    /**
     * Shared by onRefresh and onLoadMore, so at most one list request is live at a time.
     */
    private Subscription listSubscription;
    /**
     * Token request for the row last tapped; it is cancelled and replaced on each new tap.
     */
    private Subscription detailSubscription;
    private KProgressHUD progressHud;
    public QuestionAdapter questionAdapter;
    /**
     * Backing data for QuestionAdapter. A refresh swaps in the response's list object, while
     * load-more appends to whatever list is current, so the adapter reads this field on every call
     * instead of holding its own reference.
     */
    private ArrayList<TestQuestion> questions = new ArrayList<>();

    /**
     * Launches the screen; the id travels under the same extra key that onCreate reads back.
     */
    public static void start(Context context, int testPointId) {
        Intent intent = new Intent(context, ClassicQuestionListActivity.class);
        intent.putExtra("extra_ry_test_point_id", testPointId);
        context.startActivity(intent);
    }


    /**
     * Does nothing when no valid user is signed in. Otherwise it cancels any earlier token request
     * and closes its HUD before showing a new one, so rapid taps leave only one HUD and only the
     * last tap opens a detail page.
     */
    private void openQuestionDetail(final String url) {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            RxUtils.unsubscribeQuietly(detailSubscription);
            ProgressHudUtils.dismissProgressHud(progressHud);
            progressHud = ProgressHudUtils.createProgressHud(this);
            detailSubscription = ApiClient.getApi().getWebTokenKey(
                    user.accessToken
            ).compose(
                    RxUtils.<WebTokenKeyResponse>ioToMainTransformer()
            ).subscribe(
                    new Subscriber<WebTokenKeyResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The HUD is closed on both the error and the response path;
                            // onCompleted leaves it alone.
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(ClassicQuestionListActivity.this, e);
                        }

                        @Override
                        public void onNext(WebTokenKeyResponse response) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            if (response.isSuccess()) {
                                // The key is concatenated straight onto the end of url with no
                                // separator added, so url must already end where the key belongs.
                                // For example, a url ending in key= and a key abc open the page at
                                // ...key=abc.
                                ClassicQuestionDetailActivity.startWithUrl(
                                        ClassicQuestionListActivity.this,
                                        url + response.webTokenKey
                                );
                            } else {
                                ErrorHandler.handleResponse(
                                        ClassicQuestionListActivity.this,
                                        response
                                );
                            }
                        }
                    }
            );
        }
    }

    @Override
    protected void onRefresh() {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            RxUtils.unsubscribeQuietly(listSubscription);
            listSubscription = ApiClient.getApi()
                    .getTypicalTqs(user.accessToken, testPointId, 0, 15)
                    .compose(RxUtils.<TypicalQuestionResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<TypicalQuestionResponse>() {
                        @Override
                        public void onCompleted() {
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            refreshLayout.refreshComplete();
                            ErrorHandler.showError(ClassicQuestionListActivity.this, e);
                        }

                        @Override
                        public void onNext(TypicalQuestionResponse response) {
                            if (response.isSuccess()) {
                                // Replaces the list instead of merging, which drops rows added by
                                // earlier load-more calls. The response's list may be null, and
                                // getCount treats that as zero rows.
                                questions = response.questions;
                                questionAdapter.notifyDataSetChanged();
                                // The first argument is true when the new page is empty. The
                                // second is true after any successful refresh, whatever the page
                                // size.
                                loadMoreContainer.loadMoreFinish(questions == null || questions.size() <= 0, true);
                            } else {
                                ErrorHandler.handleResponse(ClassicQuestionListActivity.this, response);
                            }
                        }
                    });
        }
    }


    @Override
    protected void onLoadMore() {
        User user = App.getCurrentUser();
        // At least one loaded row is needed because the cursor is taken from the last one; with an
        // empty list no request is made.
        if (User.isValid(user) && questions.size() != 0) {
            // Cursor for the next page. If the list ends with questionId 42, the request carries
            // 42 where onRefresh sends 0.
            int lastQuestionId = questions.get(questions.size() - 1).questionId;
            // Shares listSubscription with onRefresh, so starting a page load cancels an earlier
            // one still running; none starts while a refresh runs.
            RxUtils.unsubscribeQuietly(listSubscription);
            listSubscription = ApiClient.getApi()
                    .getTypicalTqs(user.accessToken, testPointId, lastQuestionId, 15)
                    .compose(RxUtils.<TypicalQuestionResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<TypicalQuestionResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Thrown errors and failure responses both report to the load-more
                            // footer with code 0, then to ErrorHandler.
                            loadMoreContainer.loadMoreError(0, e.getMessage());
                            ErrorHandler.showError(ClassicQuestionListActivity.this, e);
                        }

                        @Override
                        public void onNext(TypicalQuestionResponse response) {
                            if (response.isSuccess()) {
                                // A non-empty page is appended and reported with true as the
                                // second argument. An empty page leaves the list unchanged and
                                // passes false.
                                if (response.questions.size() > 0) {
                                    questions.addAll(response.questions);
                                    loadMoreContainer.loadMoreFinish(questions.size() <= 0, true);
                                } else {
                                    loadMoreContainer.loadMoreFinish(questions.size() <= 0, false);
                                }
                                questionAdapter.notifyDataSetChanged();
                            } else {
                                loadMoreContainer.loadMoreError(0, response.returnMsg);
                                ErrorHandler.handleResponse(ClassicQuestionListActivity.this, response);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptr_list);
        setTitle(R.string.classic_question);
        showBackButton();
        // A missing extra yields -1, matching the field's default.
        testPointId = getIntent().getIntExtra("extra_ry_test_point_id", -1);
        initDefaultViews();
        questionAdapter = new QuestionAdapter();
        listView.setAdapter(questionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes questions directly, the same list the adapter draws from, so
                // the tapped row and the opened URL match.
                openQuestionDetail(questions.get(position).url);
            }
        });
        // Runs last so that testPointId, the adapter and the click listener are all in place
        // before any refresh can use them.
        delayRefresh();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both subscriptions keeps late responses from updating views or starting
        // activities after the screen is gone. The HUD is closed too, because a cancelled token
        // request never reaches its own dismiss call.
        super.onDestroy();
        RxUtils.unsubscribeQuietly(listSubscription);
        RxUtils.unsubscribeQuietly(detailSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }

    /**
     * Adapter over the activity's questions field. Recycled rows reuse their QuestionViewHolder,
     * so findViewById runs only once per inflated row.
     */
    private class QuestionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public QuestionAdapter() {
            inflater = LayoutInflater.from(ClassicQuestionListActivity.this);
        }

        @Override
        public int getCount() {
            return questions == null
                    ? 0
                    : questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder holder;
            if (convertView == null) {
                holder = new QuestionViewHolder();
                convertView = inflater.inflate(
                        R.layout.list_item_classic_question, parent, false
                );
                holder.questionView = (QaDisplayView) convertView.findViewById(R.id.view_question);
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }
            TestQuestion tq = questions.get(position);
            if (tq != null) {
                // A question with no content shows the placeholder string. Otherwise content is
                // handed to QaDisplayView to display as an image.
                if (StringUtils.isEmpty(tq.content)) {
                    holder.questionView.setEmpty(R.string.qa_image_empty);
                } else {
                    holder.questionView.showImage(tq.content, false);
                }
            }
            return convertView;
        }
    }

    private static class QuestionViewHolder {
        public QaDisplayView questionView;
    }

}
