/*
 * Shows the correct answer of one wrong question. The question detail is stored as a Parcelable
 * argument by newInstance and read back when the view is built. Its subjective flag decides
 * whether the answer appears as text or as an image.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ry.app.common.ui.LazyLoadFragment;
import cn.com.ry.app.common.ui.widget.QaDisplayView;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.QuestionDetail;

/**
 * 错题答案
 */
public class QuestionAnswerFragment extends LazyLoadFragment {

  private QaDisplayView answerView;
  private QuestionDetail detail;

  public static QuestionAnswerFragment newInstance(QuestionDetail detail) {
    Bundle args = new Bundle();
    args.putParcelable("arg_wq_detail", detail);

    QuestionAnswerFragment fragment = new QuestionAnswerFragment();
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
    View view = inflater.inflate(R.layout.fragment_wq_answer, container, false);

    detail = getArguments().getParcelable("arg_wq_detail");

    answerView = (QaDisplayView) view.findViewById(R.id.qv_answer);

    String rightAnswer = detail.rightAnswer; // image or string
    String subjectiveFlg = detail.subjectiveFlg; // 0 选择题; 1 主观题
    // Flag "0" shows the answer as plain text, and flag "1" loads it as an image or shows a
    // placeholder when it is empty. Any other flag value leaves the view as the layout inflated
    // it.
    if (subjectiveFlg.equals("0")) {
      answerView.setText(rightAnswer);
    } else if (subjectiveFlg.equals("1")) {
      if (StringUtils.isEmpty(rightAnswer)) {
        answerView.setEmpty(R.string.qa_image_empty);
      } else {
        answerView.setImage(rightAnswer);
      }
    }
    return view;
  }
}
