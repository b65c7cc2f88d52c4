/*
 * Checks the book list reached from home's tile: one tab per subject, books grouped under year
 * headers, and further pages appended at the end. The static helpers turn a ListView into a list
 * of row texts and are shared with other tests in the package. bookList waits for a tab's fragment
 * and its first page. rows reads every row except the footers through the adapter, marking year
 * headers with "# ".
 */
package cn.com.ry.app.teacher.ui.bankao;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.HomePageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BookListTest extends ScreenTesting {

    @Test
    public void bankaoTileShowsEachSubjectsBooksUnderTheirYearsAndPagesOnAtTheEnd() throws Exception {
        signIn();
        launch(HomePageActivity.class).findViewById(R.id.layout_bankao).performClick();
        BookListActivity screen = (BookListActivity) open(nextStarted());
        TabLayout tabs = screen.findViewById(R.id.layout_tab);
        ListView maths = bookList(screen, 0);
        assertEquals(List.of("数学", "语文", "英语"), texts(tabs));
        List<String> firstPage = rows(maths);
        // The 17 rows include year headers. Rows 0–1 are the 2024 header and its first book, and
        // rows 10–12 are the last 2024 book, the 2023 header and the first 2023 book.
        assertEquals(17, firstPage.size());
        assertEquals(List.of("# 2024年", "七年级数学上册 同步练习"), firstPage.subList(0, 2));
        assertEquals(List.of("中考数学 真题汇编", "# 2023年", "七年级数学上册 课时作业"), firstPage.subList(10, 13));

        scrollToEnd(maths);
        waitUntil("the second page", () -> rows(maths).size() > 17);
        List<String> twoPages = rows(maths);
        // The second page leaves the first 17 rows as they were and adds two books after them. The
        // 2023 header still appears once, so a page that continues the same year adds no new
        // header.
        assertEquals(firstPage, twoPages.subList(0, 17));
        assertEquals(List.of("数学 计算能力训练", "数学 几何专项训练"), twoPages.subList(17, twoPages.size()));
        assertEquals(1, Collections.frequency(twoPages, "# 2023年"));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(List.of("# 2024年", "八年级语文上册 阅读训练", "# 2023年", "八年级语文 古诗文默写"),
                rows(bookList(screen, 1)));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEmptyPageEndsTheList() {
        signIn();
        ListView maths = bookList(launch(BookListActivity.class), 0);
        // The footer is the adapter's last view. It is kept so its text can be read after later
        // loads.
        View footer = maths.getAdapter().getView(maths.getAdapter().getCount() - 1, null, maths);
        loadMoreAfterAFailure(maths, "eduAid/getBooks");
        // After the failed request, the page is asked for again and arrives, giving 17 rows plus
        // 2.
        waitUntil("the second page", () -> rows(maths).size() == 19);
        scrollToEnd(maths);
        waitUntil("the end of the list", () -> texts(footer).equals(List.of("没有更多了")));

        // Once the end is shown, another scroll changes nothing: the footer text and the 19 rows
        // stay the same.
        scrollToEnd(maths);
        assertEquals(List.of("没有更多了"), texts(footer));
        assertEquals(19, rows(maths).size());
    }

    @Test
    public void theNextPageFollowsTheLastBookReceivedWhenYearsInterleave() {
        signIn();
        BookListActivity screen = launch(BookListActivity.class);
        bookList(screen, 0);
        ((ViewGroup) ((TabLayout) screen.findViewById(R.id.layout_tab)).getChildAt(0)).getChildAt(2).performClick();
        waitUntil("the English tab", () -> subjectList(screen, 3) != null);
        ListView english = subjectList(screen, 3);
        // Rows 15–16 are the 2023 header and a 2023 book. That book is the last row of the first
        // page.
        assertEquals(List.of("# 2023年", "英语 练习2"), loadedRows(english).subList(15, 17));

        scrollToEnd(english);
        waitUntil("the second page", () -> rows(english).size() > 17);
        // The next page's book comes right after the last book received, with no header repeated.
        assertEquals(List.of("# 2023年", "英语 练习2", "英语 练习16"), rows(english).subList(15, rows(english).size()));
    }

    /** The list of the subject tab at this position, once its first page has come. */
    static ListView bookList(BookListActivity screen, int tab) {
        // Waits for at least tab + 1 tabs and fragments, then takes the fragment at that index,
        // which assumes fragments are kept in tab order.
        waitUntil("the subject tabs", () -> ((TabLayout) screen.findViewById(R.id.layout_tab)).getTabCount() > tab);
        waitUntil("the tab's fragment", () -> screen.getSupportFragmentManager().getFragments().size() > tab);
        ListView list = screen.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.lv_ptr);
        loadedRows(list);
        return list;
    }

    /** The list of this subject's tab, once the tab has its view. */
    private static ListView subjectList(BookListActivity screen, int subjectId) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            // Fragments with no arguments or no view yet are passed over. null comes back until
            // the tab's view exists, and that is what the caller waits for.
            if (tab.getArguments() != null && tab.getArguments().getInt("arg_phase_subject_id") == subjectId && tab.getView() != null) {
                return tab.getView().findViewById(R.id.lv_ptr);
            }
        }
        return null;
    }

    /** The rows once the list's first page has come. */
    static List<String> loadedRows(ListView list) {
        // Any adapter item beyond the footers means the first page has arrived.
        waitUntil("the list to load", () -> list.getCount() > list.getFooterViewsCount());
        return rows(list);
    }

    /** The texts of the list's rows, a year header marked "# ". */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Footers are taken to sit at the end of the adapter, so the first count-minus-footers
        // items are the rows.
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row holding tv_year is a header, and its first text gets the "# " prefix, as in "#
            // 2024年".
            rows.add((row.findViewById(R.id.tv_year) != null ? "# " : "") + texts(row).get(0));
        }
        return rows;
    }
}
