/*
 * Shows the wrong questions for one test point as one tab per class, each tab holding a
 * WrongQuestionListFragment for that class. launch parcels the class list into the intent,
 * onCreate reads it back, and ClassPagerAdapter derives the page count, titles and fragments from
 * that list.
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
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.model.ClassItem;

import java.util.ArrayList;

public class WrongQuestionListActivity  extends ToolbarActivity{
    /**
     * ClassItem must be Parcelable to travel in the intent, and the order of classes becomes the
     * tab order.
     */
    public static void launch(Context context, int testPointId, ArrayList<ClassItem> classes) {
        Intent intent = new Intent(context, WrongQuestionListActivity.class);
        intent.putExtra("extra_ry_test_point_id", testPointId);
        intent.putParcelableArrayListExtra("extra_class_list", classes);
        context.startActivity(intent);
    }

    private int testPointId = -1;
    private ArrayList<ClassItem> classes = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ClassPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_question_list);

        setTitle(R.string.class_wrong_question);
        showBackButton();
        Intent intent = getIntent();
        if (intent != null) {
            // testPointId falls back to -1 when absent and is passed unchanged to every tab's
            // fragment.
            testPointId = intent.getIntExtra("extra_ry_test_point_id", -1);
            // This replaces the empty default list with the intent's list, which is null if the
            // extra is missing.
            classes = intent.getParcelableArrayListExtra("extra_class_list");

        } else {
            finish();
        }

        tabLayout = (TabLayout) findViewById(R.id.layout_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_class);
        pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved state,
     * so each page is rebuilt from its newInstance arguments.
     */
    private class ClassPagerAdapter extends FragmentStatePagerAdapter {
        public ClassPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WrongQuestionListFragment.newInstance(testPointId, classes.get(position).classId);
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return classes.get(position).className;
        }
    }
}
