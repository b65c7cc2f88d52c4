/*
 * Lists a teacher's wrong questions for one knowledge point and class source, with pull-to-refresh
 * and paging in pages of 15. onRefresh fetches the first page with cursor "0" and replaces
 * wrongQuestions, while onLoadMore passes the last item's cursor and appends the next page. Both
 * share loadMoreRequest, so starting either cancels the other. Tapping a row fetches that
 * question's detail behind a progress HUD and opens WrongQuestionDetailActivity with the response,
 * and onInvisible cancels pending requests and hides the HUD.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.PtrLoadMoreListFragment;
import cn.com.ry.app.common.ui.widget.QaDisplayView;
import cn.com.ry.app.common.util.DateUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.QuestionDetailResponse;
import cn.com.ry.app.teacher.api.response.WrongQuestionListResponse;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.model.WrongQuestion;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

public class WrongQuestionListFragment extends PtrLoadMoreListFragment {

  /**
   * Both ids are stored as ints, read back in onCreateView, and sent with every list and detail
   * request.
   */
  public static WrongQuestionListFragment newInstance(int knowledgePointId, int classSourceId) {
    Bundle args = new Bundle();

    WrongQuestionListFragment fragment = new WrongQuestionListFragment();
    args.putInt("arg_ry_test_point_id", knowledgePointId);
    args.putInt("arg_class_source_id", classSourceId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ptr_list, container, false);

    Bundle args = getArguments();
    // Bundle.getInt returns 0 for a missing key, so the -1 field defaults only hold until this
    // point.
    testPointId = args.getInt("arg_ry_test_point_id");
    classSourceId = args.getInt("arg_class_source_id");

    initDefaultViews(view);

    // The adapter reads wrongQuestions directly, so replacing or appending items only needs
    // notifyDataSetChanged.
    adapter = new WrongQuestionAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openQuestionDetail(position);
      }
    });

    return view;
  }

  private void openQuestionDetail(int position) {
    User user = App.getCurrentUser();

    if (User.isValid(user)) {
      // Any HUD still showing is dismissed before a new one is created, so repeated taps leave a
      // single HUD.
      ProgressHudUtils.dismissProgressHud(progressHud);
      progressHud = ProgressHudUtils.createProgressHud(getActivity());
      // A detail request still running is cancelled, so only the last tapped row opens a detail
      // screen.
      RxUtils.unsubscribeQuietly(detailRequest);

      WrongQuestion question = wrongQuestions.get(position);

      // Sends the row's testQuestionId and jeId together with this fragment's testPointId and
      // classSourceId.
      detailRequest = ApiClient.getApi().getBanKaoQuestionDetail(user.accessToken, question.testQuestionId, question.jeId, testPointId, classSourceId)
              .compose(RxUtils.<QuestionDetailResponse>ioToMainTransformer())
              .subscribe(new Subscriber() {

                public void onResponse(QuestionDetailResponse response) {
                  // The HUD is dismissed first, so it is gone whether the detail screen opens or
                  // the error is shown.
                  ProgressHudUtils.dismissProgressHud(progressHud);

                  if (response.isSuccess()) {
                    WrongQuestionDetailActivity.launch(getActivity(), response);
                  } else {
                    ErrorHandler.handleResponse(getActivity(), response);
                  }
                }

                @Override
                public void onError(Throwable e) {
                  ProgressHudUtils.dismissProgressHud(progressHud);
                  ErrorHandler.showError(getActivity(), e);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(Object o) {
                  onResponse((QuestionDetailResponse) o);
                }
              });
    }
  }

  public WrongQuestionAdapter adapter;
  private int testPointId = -1;
  private int classSourceId = -1;
  private ArrayList<WrongQuestion> wrongQuestions = new ArrayList<WrongQuestion>();

  private KProgressHUD progressHud;
  /**
   * Shared by refresh and load more, so only one list request runs at a time.
   */
  private Subscription loadMoreRequest;
  private Subscription detailRequest;

  @Override
  protected void onVisible() {
    // Reloads only when nothing is loaded yet, so coming back to a filled list keeps the items
    // already fetched.
    if (wrongQuestions == null || wrongQuestions.size() == 0) delayRefresh();
  }

  @Override
  protected void onInvisible() {
    // Cancelling here stops later callbacks from updating the list or opening a detail screen
    // while the fragment is hidden. finishLoading and the HUD dismissal then reset the loading
    // state.
    RxUtils.unsubscribeQuietly(loadMoreRequest);
    RxUtils.unsubscribeQuietly(detailRequest);
    finishLoading();
    ProgressHudUtils.dismissProgressHud(progressHud);
  }

  /**
   * The first page uses cursor "0". Refresh and load more share loadMoreRequest, so a refresh
   * cancels a load more still running.
   */
  @Override
  protected void onRefresh() {
    final User user = App.getCurrentUser();
    if (User.isValid(user)) {
      RxUtils.unsubscribeQuietly(loadMoreRequest);
      loadMoreRequest = ApiClient.getApi().noteQuestions(user.accessToken, 15, "0", testPointId, classSourceId)
              .compose(RxUtils.<WrongQuestionListResponse>ioToMainTransformer())
              .subscribe(new Subscriber() {

                public void onResponse(WrongQuestionListResponse response) {
                  if (response.isSuccess()) {
                    // The whole list is replaced and may become null; getCount treats null as zero
                    // rows.
                    wrongQuestions = response.questions;
                    adapter.notifyDataSetChanged();
                    // The first argument is true when the refreshed list is null or empty, and the
                    // second is passed as true.
                    loadMoreContainer.loadMoreFinish(wrongQuestions == null || wrongQuestions.size() <= 0, true);
                  } else {
                    ErrorHandler.handleResponse(getActivity(), response);
                  }
                }

                @Override
                public void onError(Throwable e) {
                  // The refresh indicator is closed in both onError and onCompleted, whichever one
                  // ends the stream.
                  refreshLayout.refreshComplete();
                  ErrorHandler.showError(getActivity(), e);
                }

                @Override
                public void onCompleted() {
                  refreshLayout.refreshComplete();
                }

                @Override
                public void onNext(Object o) {
                  onResponse((WrongQuestionListResponse) o);
                }
              });
    }
  }

  @Override
  protected void onLoadMore() {
    User user = App.getCurrentUser();
    // Load more needs at least one loaded item, because the next cursor comes from the last one.
    if (User.isValid(user) && wrongQuestions.size() != 0) {
      WrongQuestion last = wrongQuestions.get(wrongQuestions.size() - 1);
      // For example, with 15 items loaded, the cursor of the item at index 14 asks for the rows
      // after it.
      String cursor = last.cursor;

      RxUtils.unsubscribeQuietly(loadMoreRequest);
      loadMoreRequest = ApiClient.getApi().noteQuestions(user.accessToken, 15, cursor, testPointId, classSourceId)
              .compose(RxUtils.<WrongQuestionListResponse>ioToMainTransformer())
              .subscribe(new Subscriber() {

                public void onResponse(WrongQuestionListResponse response) {
                  if (response.isSuccess()) {
                    // A non-empty page is appended and finishes with true as the second argument,
                    // while an empty page finishes with false. For example, after 30 items an
                    // empty third page passes false.
                    if (response.questions.size() > 0) {
                      wrongQuestions.addAll(response.questions);
                      loadMoreContainer.loadMoreFinish(wrongQuestions.size() <= 0, true);
                    } else {
                      loadMoreContainer.loadMoreFinish(wrongQuestions.size() <= 0, false);
                    }
                    adapter.notifyDataSetChanged();
                  } else {
                    // A failure reports its message to the load-more footer as well as through
                    // ErrorHandler, and the refresh indicator is left alone here.
                    loadMoreContainer.loadMoreError(0, response.returnMsg);
                    ErrorHandler.handleResponse(getActivity(), response);
                  }
                }

                @Override
                public void onError(Throwable e) {
                  loadMoreContainer.loadMoreError(0, e.getMessage());
                  ErrorHandler.showError(getActivity(), e);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(Object o) {
                  onResponse((WrongQuestionListResponse) o);
                }
              });
    }
  }

  /**
   * Builds rows from wrongQuestions and reuses views through a WrongQuestionViewHolder kept in
   * each row's tag.
   */
  private class WrongQuestionAdapter extends BaseAdapter {

    private LayoutInflater inflater = LayoutInflater.from(getActivity());

    @Override
    public int getCount() {
      return wrongQuestions == null ? 0 : wrongQuestions.size();
    }

    @Override
    public Object getItem(int position) {
      return wrongQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      WrongQuestionViewHolder viewHolder;
      // A row is inflated and its views looked up only when no recycled view is given; otherwise
      // the holder comes back from the tag.
      if (convertView == null) {
        viewHolder = new WrongQuestionViewHolder();

        convertView = inflater.inflate(R.layout.list_item_bankao_wrong_question, parent, false);

        viewHolder.questionView = (QaDisplayView) convertView.findViewById(R.id.view_question);
        viewHolder.examNameView = (TextView) convertView.findViewById(R.id.tv_exam_name);
        viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);

        convertView.setTag(viewHolder);
      } else {
        viewHolder = (WrongQuestionViewHolder) convertView.getTag();
      }

      WrongQuestion wrongQuestion = wrongQuestions.get(position);
      if (wrongQuestion != null) {
        // A question without an image shows the empty placeholder instead of loading one.
        if (StringUtils.isEmpty(wrongQuestion.questionImage)) {
          viewHolder.questionView.setEmpty(R.string.qa_image_empty);
        } else {
          viewHolder.questionView.showImage(wrongQuestion.questionImage, false);
        }
        // The title is shown through the format_test_page_title template rather than as raw text.
        viewHolder.examNameView.setText(getString(R.string.format_test_page_title, wrongQuestion.title));
        viewHolder.dateView.setText(DateUtils.formatDate(wrongQuestion.date, DateUtils.yearMonthDayDotFormat));
      }
      return convertView;
    }
  }

  /**
   * Caches the three views of one row, so getView does not look them up on every bind.
   */
  private static class WrongQuestionViewHolder {
    public QaDisplayView questionView;
    public TextView examNameView;
    public TextView dateView;
  }
}
