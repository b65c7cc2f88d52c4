/*
 * Shows the teaching-aid books for one subject as a pull-to-refresh list with paging, grouped
 * under publish-year headers. onRefresh fetches the first page of 15 and replaces books, while
 * onLoadMore fetches the next 15 after the last received id and appends them. After either,
 * groupBooks rebuilds displayItems from the whole of books, and BookAdapter draws displayItems
 * with two row types chosen by each item's extra flag. Loading follows visibility: becoming
 * visible requests a refresh, and becoming hidden cancels the shared subscription.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.PtrLoadMoreListFragment;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.AidBook;
import cn.com.ry.app.teacher.model.BookGroup;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.AidBooksResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;

import java.util.ArrayList;

public class BookListFragment extends PtrLoadMoreListFragment {
    /**
     * Every book received so far, in server order; load-more reads its last element as the paging
     * cursor.
     */
    private ArrayList<AidBook> books = new ArrayList<AidBook>();
    /**
     * Rows the adapter shows: synthetic header items mixed with the same AidBook objects held in
     * books, rebuilt in full by groupBooks.
     */
    private ArrayList<AidBook> displayItems = new ArrayList<AidBook>();
    /**
     * Stays -1 until onCreateView reads it from the arguments.
     */
    private int subjectId = -1;
    /**
     * The one request in flight; replaced by each refresh or load-more and cancelled when the page
     * is hidden.
     */
    private Subscription subscription;
    private BookAdapter bookAdapter;

    /**
     * Linear search returning the position of the first group whose name matches, or -1 for a null
     * or empty list or no match; groupName is the receiver of equals, so it must not be null.
     */
    private int indexOfGroup(String groupName, ArrayList<BookGroup> groups) {
        if (groups == null || groups.size() == 0) {
            return -1;
        }

        int size = groups.size();
        for (int i = 0; i < size; i++) {
            if (groupName.equals(groups.get(i).groupName)) {
                return i;
            }
        }

        return -1;
    }

    // Flattens the books into a list of year headers (extra == 0), each followed by its books (extra == 1).
    private void groupBooks(ArrayList<AidBook> books) {
        // Groups keep the order in which each year first appears, and books keep server order
        // inside a group; publish years P, Q, P, R give groups P (2 books), Q, R and seven display
        // rows: three headers plus four books.
        ArrayList<BookGroup> bookGroups = new ArrayList<>();

        for (AidBook book : books) {
            int gIndex = indexOfGroup(book.publishYm, bookGroups);
            BookGroup group;

            if (gIndex == -1) {
                group = new BookGroup();
                group.groupName = book.publishYm;
                group.books = new ArrayList<>();
                group.books.add(book);
                bookGroups.add(group);

            } else {
                bookGroups.get(gIndex).books.add(book);
            }
        }

        // displayItems is cleared and rebuilt on every call, so the caller must pass the full book
        // list, not just the newest page.
        displayItems.clear();
        AidBook groupHeader;
        for (int i = 0; i< bookGroups.size(); i++) {
            // Header rows are fresh AidBook objects with only publishYm and extra set; their id,
            // name and keyFlag keep default values, so click and view code must check the row type
            // before using them.
            groupHeader = new AidBook();
            groupHeader.publishYm = bookGroups.get(i).groupName;
            groupHeader.extra = 0;
            displayItems.add(groupHeader);

            ArrayList<AidBook> groupBooks = bookGroups.get(i).books;
            AidBook groupBook;
            for (int j = 0; j < groupBooks.size(); j++) {
                groupBook = groupBooks.get(j);
                // The flag is written onto the shared book object itself, marking it as a content
                // row for getItemViewType.
                groupBook.extra = 1;
                displayItems.add(groupBook);
            }
        }
    }

    /**
     * Stores the subject id in the arguments bundle so it is still there when the fragment is
     * recreated; onCreateView reads it back under the same key.
     */
    public static BookListFragment newInstance(int subjectId) {
        Bundle args = new Bundle();
        args.putInt("arg_phase_subject_id", subjectId);
        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisible() {
        // Each time the page becomes visible a refresh is requested through delayRefresh, so the
        // list reloads from the first page.
        delayRefresh();
    }

    @Override
    protected void onInvisible() {
        // Cancels whichever request is running so its callbacks stop touching this hidden page,
        // then calls finishLoading.
        RxUtils.unsubscribeQuietly(subscription);
        finishLoading();
    }

    @Override
    protected void onRefresh() {
        // Without a valid signed-in user nothing is requested and the list keeps its current
        // content.
        final User user = App.getCurrentUser();
        if (!User.isValid(user)) {
            return;
        }

        // Refresh and load-more share one subscription, so a refresh cancels a load-more still
        // running.
        RxUtils.unsubscribeQuietly(subscription);
        // Cursor 0 with page size 15 requests the first page.
        subscription = ApiClient.getApi().getEduAidBooks(user.accessToken, subjectId, 0, 15)
                .compose(RxUtils.<AidBooksResponse>ioToMainTransformer())
                .subscribe(new Subscriber<AidBooksResponse>() {
                    @Override
                    public void onCompleted() {
                        // refreshComplete is called on completion and on error, so the pull
                        // indicator stops whichever way the request ends.
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        ErrorHandler.showError(getActivity(), e);
                    }

                    @Override
                    public void onNext(AidBooksResponse response) {
                        if (response.isSuccess()) {
                            // The response list replaces books outright, dropping any pages loaded
                            // earlier.
                            books = response.books;
                            groupBooks(books);
                            bookAdapter.notifyDataSetChanged();
                            // An empty result is reported as empty, and the second argument is
                            // true after a refresh, unlike an empty load-more page, which passes
                            // false.
                            loadMoreContainer.loadMoreFinish(displayItems.size() <= 0, true);

                        } else {
                            ErrorHandler.handleResponse(getActivity(), response);
                        }
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        final User user = App.getCurrentUser();
        if (!User.isValid(user)) {
            return;
        }

        // The running request is cancelled before the emptiness check, so a load-more on an empty
        // list still stops a pending refresh and then requests nothing.
        RxUtils.unsubscribeQuietly(subscription);
        if (displayItems.size() == 0) {
            return;
        }

        // The cursor is the last book received, in server order, not the last one displayed: with
        // interleaved years books A(id 1), B(id 2), A(id 3) display as A, 1, 3, B, 2, and lastId
        // is 3.
        int lastId = books.get(books.size() - 1).id;
        subscription = ApiClient.getApi().getEduAidBooks(user.accessToken, subjectId, lastId, 15)
                .compose(RxUtils.<AidBooksResponse>ioToMainTransformer())
                .subscribe(new Subscriber<AidBooksResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error marks load-more as failed with code 0 and the exception
                        // message, as a failed response does with the server message.
                        loadMoreContainer.loadMoreError(0, e.getMessage());
                        ErrorHandler.showError(getActivity(), e);
                    }

                    @Override
                    public void onNext(AidBooksResponse response) {
                        if (response.isSuccess()) {
                            // A non-empty page is appended and the whole list regrouped, so a book
                            // from a year already shown lands under that year's header rather than
                            // under a new header at the end.
                            if (response.books.size() > 0) {
                                books.addAll(response.books);
                                groupBooks(books);
                                loadMoreContainer.loadMoreFinish(displayItems.size() <= 0, true);

                            } else {
                                // An empty page ends paging: the second argument is false, and the
                                // first is true only when nothing was ever displayed.
                                loadMoreContainer.loadMoreFinish(displayItems.size() > 0 ? false : true, false);
                            }

                            bookAdapter.notifyDataSetChanged();

                        } else {
                            loadMoreContainer.loadMoreError(0, response.returnMsg);
                            ErrorHandler.handleResponse(getActivity(), response);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ptr_list, container, false);
        // Bundle.getInt returns 0 when the key is absent, so a fragment not built by newInstance
        // requests subject 0.
        subjectId = getArguments().getInt("arg_phase_subject_id");

        initDefaultViews(view);
        // The adapter reads displayItems directly, so any later change to that list only needs
        // notifyDataSetChanged.
        bookAdapter = new BookAdapter();
        listView.setAdapter(bookAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows, type 0, ignore clicks.
                if (bookAdapter.getItemViewType(position) == 0) {
                    return;
                }

                AidBook book = displayItems.get(position);
                // Books with keyFlag 0, drawn in gray by the adapter, open the activation screen;
                // all others open their content list.
                if(book.keyFlag == 0) {
                    ActivateBookActivity.startWithBookId(getActivity(), book.id, book.name);

                } else {
                    ContentListActivity.start(getActivity(), book.id, book.name);
                }
            }
        });

        return view;
    }

    private static class YearViewHolder {
        public TextView yearView;
    }

    private static class BookViewHolder {
        public TextView bookNameView;
    }

    /**
     * Maps displayItems to rows; its item ids are positions, so they change whenever the list is
     * regrouped.
     */
    private class BookAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BookAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView offer only a recycled view of the same type as the
            // position, which keeps the tag casts below matching their holders.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any extra value other than 0 counts as a book row.
            return displayItems.get(position).extra == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            AidBook book = displayItems.get(position);

            if (viewType == 0) {
                YearViewHolder holder;
                // A row is inflated and its holder stored as the tag only when no recycled view is
                // offered.
                if (convertView == null) {
                    holder = new YearViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_book_year, parent, false);
                    holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
                    convertView.setTag(holder);

                } else {
                    holder = (YearViewHolder) convertView.getTag();
                }

                if (book != null) {
                    holder.yearView.setText(book.publishYm);
                }

            } else {
                BookViewHolder holder;
                if (convertView == null) {
                    holder = new BookViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_book, parent, false);
                    holder.bookNameView = (TextView) convertView.findViewById(R.id.tv_book);
                    convertView.setTag(holder);

                } else {
                    holder = (BookViewHolder) convertView.getTag();
                }

                if (book != null) {
                    holder.bookNameView.setText(book.name);
                    // The color is set in both branches because a recycled row may still carry the
                    // other color.
                    if(book.keyFlag == 0) {
                        holder.bookNameView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gray));

                    } else {
                        holder.bookNameView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.dark));
                    }
                }
            }

            return convertView;
        }
    }
}
