/*
 * Shows a pull-to-refresh, paged list of catalog entries for one book. When an entry is tapped, it
 * fetches that entry's exam points and opens ExamPointListActivity with them. onCreate reads the
 * book id and name from the intent, shows the name as the toolbar title, binds ContentAdapter to
 * the shared catalogs list and triggers the first refresh. onRefresh replaces the list with the
 * first page of 15, and onLoadMore appends pages using the last loaded catalog id as the cursor.
 * The list request and the points request each keep their own subscription, which is cancelled
 * when replaced and in onDestroy.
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
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.PtrLoadMoreListActivity;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.Catalog;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.EduAidCatalogsResponse;
import cn.com.ry.app.teacher.api.response.PointsResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

/**
 * 教辅书目录界面
 */
public class ContentListActivity extends PtrLoadMoreListActivity {

    /**
     * Sent with every catalog request. It is -1 when the launching intent has no book id, and is
     * sent as is.
     */
    private int bookId = -1;
    /**
     * Shared by onRefresh and onLoadMore, so starting either cancels a list request still running.
     */
    private Subscription listSubscription;
    /**
     * Points request for the entry last tapped.
     */
    private Subscription pointsSubscription;
    private KProgressHUD progressHud;
    private ContentAdapter contentAdapter;
    /**
     * Backing list for ContentAdapter. A refresh swaps in the response's list object and load-more
     * appends to the current one, so the adapter reads the field on every call.
     */
    private ArrayList<Catalog> catalogs = new ArrayList<>();

    /**
     * Both values go under the keys onCreate reads; the name becomes the opened screen's toolbar
     * title.
     */
    public static void start(Context context, int bookId, String bookName) {
        Intent intent = new Intent(context, ContentListActivity.class);
        intent.putExtra("extra_edu_aid_book_id", bookId);
        intent.putExtra("extra_edu_aid_book_name", bookName);
        context.startActivity(intent);
    }

    /**
     * Skipped when no valid user is signed in. It cancels any earlier points request and closes
     * its HUD before opening a new one, so only the latest tap leads to ExamPointListActivity.
     * catalog is final because the callback still needs its name after the response returns.
     */
    private void loadExamPoints(final Catalog catalog) {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            RxUtils.unsubscribeQuietly(pointsSubscription);
            ProgressHudUtils.dismissProgressHud(progressHud);
            progressHud = ProgressHudUtils.createProgressHud(this);
            pointsSubscription = ApiClient.getApi()
                    .getPoints(user.accessToken, catalog.id)
                    .compose(RxUtils.<PointsResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<PointsResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(ContentListActivity.this, e);
                        }

                        @Override
                        public void onNext(PointsResponse response) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            if (response.isSuccess()) {
                                // Passes the tapped entry's name together with the response's
                                // catalogAndPoints.
                                ExamPointListActivity.start(
                                        ContentListActivity.this,
                                        catalog.name,
                                        response.catalogAndPoints
                                );
                            } else {
                                ErrorHandler.handleResponse(ContentListActivity.this, response);
                            }
                        }
                    });
        }
    }

    private static class ContentViewHolder {
        public TextView titleView;
    }

    /**
     * Adapter over the catalogs field, showing one title per row. Recycled rows reuse their
     * ContentViewHolder, so the TextView lookup happens only once per inflated row.
     */
    private class ContentAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ContentAdapter() {
            inflater = LayoutInflater.from(ContentListActivity.this);
        }

        @Override
        public int getCount() {
            return catalogs == null ? 0 : catalogs.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids shift when the list is refreshed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentViewHolder holder;
            if (convertView == null) {
                holder = new ContentViewHolder();
                convertView = inflater.inflate(R.layout.list_item_content, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
            }
            Catalog catalog = catalogs.get(position);
            if (catalog != null) {
                holder.titleView.setText(catalog.name);
            }
            return convertView;
        }
    }

    @Override
    protected void onRefresh() {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            RxUtils.unsubscribeQuietly(listSubscription);
            listSubscription = ApiClient.getApi()
                    .getEduAidCatalogs(user.accessToken, bookId, 0, 15)
                    .compose(RxUtils.<EduAidCatalogsResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<EduAidCatalogsResponse>() {
                        @Override
                        public void onCompleted() {
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            refreshLayout.refreshComplete();
                            ErrorHandler.showError(ContentListActivity.this, e);
                        }

                        @Override
                        public void onNext(EduAidCatalogsResponse response) {
                            if (response.isSuccess()) {
                                // Replaces the list rather than merging, which discards pages
                                // added by load-more. A null list from the response shows as zero
                                // rows through getCount.
                                catalogs = response.catalogs;
                                contentAdapter.notifyDataSetChanged();
                                // The first argument is true when the page is empty. The second is
                                // true after any successful refresh.
                                loadMoreContainer.loadMoreFinish(catalogs == null || catalogs.size() <= 0, true);
                            } else {
                                ErrorHandler.handleResponse(ContentListActivity.this, response);
                            }
                        }
                    });
        }
    }


    @Override
    protected void onLoadMore() {
        User user = App.getCurrentUser();
        // The cursor comes from the last row, so nothing is requested while the list is empty.
        if (User.isValid(user) && catalogs.size() != 0) {
            // If the last entry has id 7, the request carries 7 where onRefresh sends 0.
            int lastCatalogId = catalogs.get(catalogs.size() - 1).id;
            // Shares listSubscription with onRefresh, so starting a page load cancels an earlier
            // one still running; none starts while a refresh runs.
            RxUtils.unsubscribeQuietly(listSubscription);
            listSubscription = ApiClient.getApi()
                    .getEduAidCatalogs(user.accessToken, bookId, lastCatalogId, 15)
                    .compose(RxUtils.<EduAidCatalogsResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<EduAidCatalogsResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadMoreContainer.loadMoreError(0, e.getMessage());
                            ErrorHandler.showError(ContentListActivity.this, e);
                        }

                        @Override
                        public void onNext(EduAidCatalogsResponse response) {
                            if (response.isSuccess()) {
                                // A non-empty page is appended and reported with true as the
                                // second argument. An empty page leaves the list unchanged and
                                // passes false.
                                if (response.catalogs.size() > 0) {
                                    catalogs.addAll(response.catalogs);
                                    loadMoreContainer.loadMoreFinish(catalogs.size() <= 0, true);
                                } else {
                                    loadMoreContainer.loadMoreFinish(catalogs.size() <= 0, false);
                                }
                                contentAdapter.notifyDataSetChanged();
                            } else {
                                // Failure responses and thrown errors both report to the footer
                                // with code 0 before ErrorHandler shows them.
                                loadMoreContainer.loadMoreError(0, response.returnMsg);
                                ErrorHandler.handleResponse(ContentListActivity.this, response);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptr_list);
        showBackButton();
        Intent intent = getIntent();
        bookId = intent.getIntExtra("extra_edu_aid_book_id", -1);
        // This may be null when the extra is missing; it is passed straight to setToolbarTitle.
        String title = intent.getStringExtra("extra_edu_aid_book_name");
        setToolbarTitle(title);
        initDefaultViews();
        contentAdapter = new ContentAdapter();
        listView.setAdapter(contentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes catalogs directly, the same list the adapter draws from.
                Catalog catalog = catalogs.get(position);
                loadExamPoints(catalog);
            }
        });
        // Runs last so that bookId, the adapter and the click listener are set before any refresh.
        delayRefresh();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both requests stops late callbacks from touching views or starting
        // ExamPointListActivity after the screen is gone. The HUD is closed because a cancelled
        // request never reaches its dismiss call.
        super.onDestroy();
        RxUtils.unsubscribeQuietly(listSubscription);
        RxUtils.unsubscribeQuietly(pointsSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }
}
