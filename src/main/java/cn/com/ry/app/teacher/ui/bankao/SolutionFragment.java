/*
 * Shows a wrong question's solution steps as an image, or a placeholder when no image address is
 * given. The address travels from newInstance to onCreateView through the fragment arguments.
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

/**
 * 解题思路
 */
public class SolutionFragment extends LazyLoadFragment {

  private QaDisplayView solutionView;

  /**
   * The string goes under the key "arg_slove_step", and onCreateView reads
   * the same key.
   */
  public static SolutionFragment newInstance(String solutionImage) {
    Bundle args = new Bundle();
    args.putString("arg_slove_step", solutionImage);

    SolutionFragment fragment = new SolutionFragment();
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
    View view = inflater.inflate(R.layout.fragment_wq_solution, container, false);

    // Bundle.getString returns null when the key is absent, for example when the fragment was
    // created without newInstance.
    String solutionImage = getArguments().getString("arg_slove_step");

    solutionView = (QaDisplayView) view.findViewById(R.id.qv_solution);
    // A blank address shows the empty-image placeholder and loads nothing.
    if (StringUtils.isBlank(solutionImage)) {
      solutionView.setEmpty(R.string.qa_image_empty);
    } else {
      solutionView.setImage(solutionImage);
    }

    return view;
  }
}
