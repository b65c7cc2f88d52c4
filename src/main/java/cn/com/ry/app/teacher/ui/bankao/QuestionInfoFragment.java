/*
 * Builds the wrong-question analysis page from a QuestionDetailResponse passed as a Parcelable
 * argument. onCreateView takes the first question entry for the score and difficulty line, and
 * takes the response's knowledge points for a RecyclerView list. The current user's phase, which
 * falls back to 4 without a valid user, decides whether two extra info lines appear, and that
 * choice is made only when knowledge points exist. KpAdapter reads the shared knowledgePoints
 * field that onCreateView fills.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ry.app.common.ui.LazyLoadFragment;
import cn.com.ry.app.common.util.NumberFormatUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.response.QuestionDetailResponse;
import cn.com.ry.app.teacher.model.KnowledgePoint;
import cn.com.ry.app.teacher.model.QuestionDetail;
import cn.com.ry.app.teacher.model.User;

import java.util.ArrayList;

/**
 * 错题解析
 */
public class QuestionInfoFragment extends LazyLoadFragment {

  private TextView firstInfoView;
  private TextView secondInfoView;
  private TextView analysisView;
  private TextView emptyView; // 知识点详情为空时的提示
  private LinearLayout kpLayout;
  private RecyclerView kpRecycler;
  /**
   * Starts empty but is replaced by the response's list, which may be null. The adapter is
   * attached only when that list holds at least one entry, so getItemCount is never reached with
   * null.
   */
  private ArrayList<KnowledgePoint> knowledgePoints = new ArrayList<KnowledgePoint>();

  public static QuestionInfoFragment newInstance(QuestionDetailResponse response) {
    Bundle args = new Bundle();
    QuestionInfoFragment fragment = new QuestionInfoFragment();
    args.putParcelable("extra_wq_detail", response);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void onVisible() {

  }

  @Override
  protected void onInvisible() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_wq_info, container, false);

    QuestionDetailResponse response = getArguments().getParcelable("extra_wq_detail");
    knowledgePoints = response.knowledgePoints;
    // Only the first entry of questionVideos feeds the score and difficulty line.
    QuestionDetail question = response.questionVideos.get(0);

    firstInfoView = (TextView) view.findViewById(R.id.tv_info_2);
    secondInfoView = (TextView) view.findViewById(R.id.tv_info_3);
    analysisView = (TextView) view.findViewById(R.id.tv_info_1);
    // The analysis line appears only for a positive average score, and Float.compare orders NaN
    // above zero as well. For example, an avgScore of 0 hides the line and 3.5 shows it.
    if (Float.compare(question.avgScore, 0) > 0) {
      analysisView.setVisibility(View.VISIBLE);
      String analysis1 = getString(R.string.question_analysis_1, NumberFormatUtils.formatFloat(question.avgScore));
      String analysis2 = "";
      String difficulty = question.testDifficulty;
      // The difficulty sentence is appended only for a non-empty difficulty, so an empty
      // difficulty leaves just the score sentence.
      if (!difficulty.equals("")) {
        analysis2 = getString(R.string.question_analysis_2, difficulty);
      }
      String analysis = analysis1 + analysis2;
      analysisView.setText(analysis);
    } else {
      analysisView.setVisibility(View.GONE);
    }

    emptyView = (TextView) view.findViewById(R.id.tv_kp_empty);
    kpLayout = (LinearLayout) view.findViewById(R.id.layout_kp);
    kpRecycler = (RecyclerView) view.findViewById(R.id.rv_kp);

    // Phase 4 is the fallback when no valid user is signed in, and it is the only phase that shows
    // the two extra info lines.
    final int phase;
    User user = App.getCurrentUser();
    if (User.isValid(user)) {
      phase = user.phaseId;
    } else {
      phase = 4;
    }

    // With no knowledge points the placeholder replaces the list, and the two info lines keep
    // whatever visibility the layout gives them.
    if (knowledgePoints == null || knowledgePoints.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      kpLayout.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      kpLayout.setVisibility(View.VISIBLE);

      kpRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      // Nested scrolling is switched off on the list, so it does not take part in nested scrolling
      // with its parent.
      kpRecycler.setNestedScrollingEnabled(false);
      kpRecycler.setAdapter(new KpAdapter());

      if (phase == 4) {
        firstInfoView.setVisibility(View.VISIBLE);
        secondInfoView.setVisibility(View.VISIBLE);
      } else {
        firstInfoView.setVisibility(View.GONE);
        secondInfoView.setVisibility(View.GONE);
      }
    }

    return view;
  }

  /**
   * Holds the name, frequency and weight text views of one knowledge-point row, looked up once
   * when the row is inflated.
   */
  private static class KpViewHolder extends RecyclerView.ViewHolder {
    public TextView kpNameView;
    public TextView frequencyView;
    public TextView weightView;

    public KpViewHolder(View itemView) {
      super(itemView);
      kpNameView = (TextView) itemView.findViewById(R.id.tv_kp_name);
      frequencyView = (TextView) itemView.findViewById(R.id.tv_frequency);
      weightView = (TextView) itemView.findViewById(R.id.tv_weight);
    }
  }

  /**
   * Delegates creation and binding to its own helper methods and sizes itself from the fragment's
   * knowledgePoints list.
   */
  private class KpAdapter extends RecyclerView.Adapter<KpViewHolder> {

    @Override
    public KpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createKpViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(KpViewHolder holder, int position) {
      bindKpViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
      return knowledgePoints.size();
    }

    public KpViewHolder createKpViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_wq_info_kp, parent, false);
      return new KpViewHolder(itemView);
    }

    public void bindKpViewHolder(KpViewHolder holder, int position) {
      KnowledgePoint point = knowledgePoints.get(position);
      holder.kpNameView.setText(point.name);

      String frequencyStr = point.frequency;
      // A blank frequency or weight shows its dedicated empty string. Otherwise the value is put
      // into the matching format template.
      if (StringUtils.isBlank(frequencyStr)) {
        holder.frequencyView.setText(R.string.format_ncee_frequency_empty);
      } else {
        holder.frequencyView.setText(getString(R.string.format_ncee_frequency, frequencyStr));
      }
      if (StringUtils.isBlank(point.weight)) {
        holder.weightView.setText(R.string.format_ncee_weight_empty);
      } else {
        holder.weightView.setText(getString(R.string.format_ncee_weight, point.weight));
      }
    }
  }
}
