/*
 * Shows the exam-diagnosis screen: a titled list with a back button and an empty-state message
 * from initViews, bound to an adapter that reports no rows. The refresh, load-more and row-click
 * handlers have empty bodies, and pull-to-refresh is switched off once the list is set up.
 */
package cn.com.ry.app.teacher.ui.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ry.app.common.ui.PtrLoadMoreListActivity;
import cn.com.ry.app.teacher.R;

public class ExamListActivity extends PtrLoadMoreListActivity {

    private ExamAdapter adapter;

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onLoadMore() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ptr_list);

        setTitle(R.string.exam_diagnosis);
        showBackButton();

        initViews(R.string.diagnosis_exam_list_empty);
        adapter = new ExamAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // With the refresh layout disabled, the pull gesture no longer starts a refresh on this
        // screen.
        refreshLayout.setEnabled(false);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public ImageView dotView;
    }

    private class ExamAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ExamAdapter() {
            inflater = LayoutInflater.from(ExamListActivity.this);
        }

        @Override
        public int getCount() {
            // A count of zero gives the list no rows, so getView is not called.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row can be reused: inflate one, look its views up once
            // and store the holder as its tag; otherwise read back the holder stored when that row
            // was inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_exam, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.dotView = (ImageView) convertView.findViewById(R.id.iv_evaluation_dot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }
}
