/*
 * Checks the contents screen of a book. It covers the catalog list with paging, opening a
 * catalog's exam points through an intent that survives a parcel, and edge cases around refresh,
 * repeated taps and an answer missing its catalogs. openContents signs in and opens the contents
 * of book 101 directly. parcelled copies an intent the way another process would receive it.
 */
package cn.com.ry.app.teacher.ui.bankao;

import static cn.com.ry.app.teacher.ui.bankao.BookListTest.bookList;
import static cn.com.ry.app.teacher.ui.bankao.BookListTest.loadedRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.model.ExamPointGroup;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

public class ContentListTest extends ScreenTesting {

    @Test
    public void activatedBookListsItsCatalogsAndACatalogItsExamPoints() throws Exception {
        signIn();
        // Row 1 is the first book under its year header.
        shadowOf(bookList(launch(BookListActivity.class), 0)).performItemClick(1);
        ContentListActivity contents = (ContentListActivity) open(nextStarted());
        ListView catalogs = contents.findViewById(R.id.lv_ptr);
        List<String> rows = loadedRows(catalogs);
        assertEquals("七年级数学上册 同步练习", title(contents.findViewById(R.id.tv_title)));
        assertEquals(15, rows.size());
        assertEquals(List.of("第1节 实数", "第2节 平方根"), rows.subList(0, 2));
        // The load-more fails once and is asked for again, taking the list from 15 rows to 17.
        loadMoreAfterAFailure(catalogs, "eduAid/getCatalogs");
        assertEquals(17, loadedRows(catalogs).size());

        shadowOf(catalogs).performItemClick(0);
        // The exam-point screen is given a copy rebuilt from a parcel, so its extras must survive
        // marshalling.
        ExamPointListActivity points = (ExamPointListActivity) open(parcelled(nextStarted()));
        assertEquals("第1节 实数", title(points.findViewById(R.id.tv_title)));
        ExpandableListView list = points.findViewById(R.id.elv_exam_point);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals(List.of("一、实数的概念"), texts(groups.getGroupView(0, false, null, list)));
        assertEquals(2, groups.getChildrenCount(0));
        // The first group has two exam points. This checks the first three texts of its second
        // child.
        assertEquals(List.of("实数的分类", "高考频度：中频", "高考分值：★★"),
                texts(groups.getChildView(0, 1, true, null, list)).subList(0, 3));
    }

    @Test
    public void aSecondCatalogTapLeavesNoProgressHudBehind() {
        ListView catalogs = refreshedList(openContents());
        shadowOf(catalogs).performItemClick(0);
        // The two taps come one after the other, and the test then waits until none of the shown
        // dialogs is still showing.
        shadowOf(catalogs).performItemClick(1);
        waitUntil("the progress huds to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void reachingTheEndDuringARefreshLetsTheRefreshEnd() {
        ContentListActivity contents = openContents();
        ListView catalogs = refreshedList(contents);
        PtrFrameLayout refresh = contents.findViewById(R.id.layout_ptr);
        // A TestScheduler stands in for the IO scheduler through RxJavaHooks, so the requests
        // queue up until triggerActions runs them.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            refresh.autoRefresh(true);
            // The list reaches its end while the refresh is still pending, so both the refresh and
            // the load-more are outstanding at once.
            restAtTheEnd(catalogs);
            // The calls reach the server only after the main thread has gone on, as on a phone.
            waitUntil("the main thread to go on", () -> true);
            io.triggerActions();
        } finally {
            // Restores the default IO scheduler even if a step throws, so later tests are not left
            // on the test scheduler.
            RxJavaHooks.setOnIOScheduler(null);
        }
        waitUntil("the refresh to end", () -> !refresh.isRefreshing());
        // The refresh ends, and the list holds the first page's 15 catalogs.
        assertEquals(15, loadedRows(catalogs).size());
    }

    @Test
    public void anAnswerWithoutCatalogsShowsAnEmptyList() {
        // The stub's answer leaves out its catalogs field, and the screen is expected to show an
        // empty list after a refresh.
        SERVER.omit("eduAid/getCatalogs", "catalogs");
        refreshedEmpty(openContents());
    }

    private static ContentListActivity openContents() {
        signIn();
        // The book id extra is the only input given, so the book list is skipped.
        return launch(ContentListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class)
                .putExtra("extra_edu_aid_book_id", 101));
    }

    /** The intent as another process gets it: the exam points travel in it through a parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound to 0 for createFromParcel to
        // read from the start.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy's extras are read with this class loader, so the ExamPointGroup objects in them
        // can be rebuilt.
        copy.setExtrasClassLoader(ExamPointGroup.class.getClassLoader());
        return copy;
    }

    private static String title(TextView view) {
        return view.getText().toString();
    }
}
