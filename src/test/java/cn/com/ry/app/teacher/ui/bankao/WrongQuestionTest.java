/*
 * Covers the wrong-question flow of an exam point. It starts with a per-class tabbed list that
 * pages through a load-more footer. Each row opens a detail screen whose pager holds the answer,
 * the solution and an info page. wrongQuestions and detail are chained helpers; detail taps a row
 * and opens whatever it started. Question and solution images launch the image gallery with a list
 * of URIs, which galleryImages reduces to file names. Questions differ in kind, so the answer view
 * and the info page show or hide parts depending on the item picked.
 */
package cn.com.ry.app.teacher.ui.bankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ry.app.common.ui.ImageGalleryActivity;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WrongQuestionTest extends ScreenTesting {

    @Test
    public void wrongQuestionsAreListedPerClass() throws Exception {
        ListView list = wrongQuestions();
        TabLayout tabs = ((Activity) list.getContext()).findViewById(R.id.layout_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("八年级(2)班", tabs.getTabAt(1).getText().toString());
        // Footer views are subtracted so that only the three data rows of the first page are
        // counted.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(List.of("来源：下列各数中，是无理数的是（ ）", "2024.04.20"), texts(list.getAdapter().getView(0, null, list)));
        // Paging is also exercised through a failed load-more followed by a retry against this
        // endpoint.
        loadMoreAfterAFailure(list, "eduAid/noteQuestions");
    }

    @Test
    public void questionDetailShowsAnswerSolutionAndKnowledgePoints() throws Exception {
        Activity detail = detail(wrongQuestions(), 0);
        TabLayout tabs = detail.findViewById(R.id.layout_tab);
        assertEquals("解析", tabs.getTabAt(1).getText().toString());
        assertEquals(List.of("C"), texts(detail.findViewById(R.id.qv_answer)));
        detail.findViewById(R.id.qv_solution).findViewById(R.id.layout_qa_image).performClick();
        assertEquals(List.of("ss9201.png"), galleryImages(nextStarted()));

        ((ViewPager) detail.findViewById(R.id.vp_detail)).setCurrentItem(2);
        assertEquals(List.of("本题平均得分3.5分，难度：0.62"), texts(detail.findViewById(R.id.tv_info_1)));
        RecyclerView points = detail.findViewById(R.id.rv_kp);
        // A holder is created and bound directly for position 0, so its texts can be read without
        // relying on the RecyclerView laying out rows.
        RecyclerView.ViewHolder row = points.getAdapter().createViewHolder(points, 0);
        points.getAdapter().bindViewHolder(row, 0);
        assertEquals(List.of("无理数的识别", "高考频度：高频", "高考分值：★★★"), texts(row.itemView));
    }

    @Test
    public void questionImagesOpenInTheGallery() throws Exception {
        Activity detail = detail(wrongQuestions(), 1);
        ViewGroup pager = detail.findViewById(R.id.qv_question).findViewById(R.id.vp_image);
        // Tapping the first image still hands the gallery every image of the question, two here,
        // as the gallery's adapter count confirms.
        pager.getChildAt(0).performClick();
        Intent gallery = nextStarted();
        assertEquals(List.of("wq9202.png", "wq9202b.png"), galleryImages(gallery));
        ViewPager pages = open(gallery).findViewById(R.id.vp_image);
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void answerAndInfoFollowTheQuestion() throws Exception {
        ListView list = wrongQuestions();
        Activity subjective = detail(list, 1);
        assertEquals(View.VISIBLE, subjective.findViewById(R.id.qv_answer).findViewById(R.id.layout_qa_image).getVisibility());
        // This question's answer is shown as an image, so the text answer view is absent from the
        // hierarchy altogether.
        assertNull(subjective.findViewById(R.id.tv_qa));

        Activity unscored = detail(list, 2);
        ((ViewPager) unscored.findViewById(R.id.vp_detail)).setCurrentItem(2);
        // Item 2 has no score data, so the info line is hidden and the knowledge-point area shows
        // its empty text instead.
        assertEquals(View.GONE, unscored.findViewById(R.id.tv_info_1).getVisibility());
        assertEquals(List.of("暂无知识点"), texts(unscored.findViewById(R.id.tv_kp_empty)));
    }

    @Test
    public void pointWithoutClassesHasNoWrongQuestionsToShow() throws Exception {
        tapOnExamPoint(1, 0, R.id.tv_wrong_question);
        waitUntil("the toast", () -> latestToast() != null);
        assertEquals("暂无数据", latestToast());
        // The toast is the only outcome; no activity was started for a point without classes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ListView wrongQuestions() throws Exception {
        tapOnExamPoint(0, 0, R.id.tv_wrong_question);
        return refreshedList(open(nextStarted()));
    }

    private static Activity detail(ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        return open(nextStarted());
    }

    private static List<String> galleryImages(Intent intent) {
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // Only each URI's last path segment is compared, so the host and directory of the images
        // do not matter.
        return intent.<Uri>getParcelableArrayListExtra("extra_image_uris").stream().map(Uri::getLastPathSegment).toList();
    }
}
