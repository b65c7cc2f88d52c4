/*
 * Shows one wrong question in detail from a QuestionDetailResponse passed whole as a parcelable
 * extra. The first entry of its questionVideos supplies up to two image URLs for the question
 * view, and also the question for the answer and solution tabs. A three-tab pager then shows the
 * answer, the solution steps and the info built from the whole response, with TabLayout titles
 * taken from the adapter.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.ui.widget.QaDisplayView;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.QuestionDetail;
import cn.com.ry.app.teacher.api.response.QuestionDetailResponse;

import java.util.ArrayList;

public class WrongQuestionDetailActivity extends ToolbarActivity {
    /**
     * The whole response is parcelled into the intent, so QuestionDetailResponse must be
     * Parcelable and small enough to travel as an intent extra.
     */
    public static void launch(Context context, QuestionDetailResponse detail) {
        Intent launchIntent = new Intent(context, WrongQuestionDetailActivity.class);
        launchIntent.putExtra("extra_wq_detail", detail);
        context.startActivity(launchIntent);
    }

    private QuestionDetailResponse detail;
    private QaDisplayView qaView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_question_detail);
        setTitle(R.string.label_wrong_question_detail);
        showBackButton();

        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            finish();
        } else {
            detail = launchIntent.getParcelableExtra("extra_wq_detail");
        }

        qaView = (QaDisplayView) findViewById(R.id.qv_question);
        // title and title2 of the first question entry serve as image URLs; each is added only
        // when non-empty, so zero, one or two images are shown.
        String url1 = detail.questionVideos.get(0).title;
        String url2 = detail.questionVideos.get(0).title2;
        ArrayList<String> images = new ArrayList<String>();
        if (!StringUtils.isEmpty(url1)) {
            images.add(url1);
        }
        if (!StringUtils.isEmpty(url2)) {
            images.add(url2);
        }
        // With no image URLs the view shows the empty-image message instead.
        if(images.size() > 0) {
            qaView.setImages(images);

        } else {
            qaView.setEmpty(R.string.qa_image_empty);
        }

        tabLayout = (TabLayout) findViewById(R.id.layout_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_detail);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's count and page titles, so both
        // must agree on the same three positions.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page reads the first questionVideos entry; only the info page gets the whole
            // response.
            QuestionDetail question = detail.questionVideos.get(0);
            switch (position) {
                case 0:
                    return QuestionAnswerFragment.newInstance(question);
                case 1:
                    return SolutionFragment.newInstance(question.solveStep);
                case 2:
                    return QuestionInfoFragment.newInstance(detail);
                default:
                    // Positions past 2 cannot occur while getCount returns 3; the exception guards
                    // that assumption here and in getPageTitle.
                    throw new IllegalStateException("No fragment at position: " + position);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_wq_answer);
                case 1:
                    return getString(R.string.title_wq_solution);
                case 2:
                    return getString(R.string.title_wq_kp);
                default:
                    throw new IllegalStateException("No fragment at position: " + position);
            }
        }
    }
}
