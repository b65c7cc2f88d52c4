/*
 * Full-screen pager that shows a list of image Uris, one ImagePageFragment per page, starting at a
 * chosen index. start packs the list and index into the launching Intent, and onCreate reads them
 * back. onCreate finishes at once if the Intent or list is missing or empty; otherwise it wires
 * the ViewPager, its adapter and a dot indicator. The adapter reads the activity's imageUris field
 * directly, so the list must be set before the adapter is attached.
 */
package cn.com.ry.app.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.ui.widget.vpi.CirclePageIndicator;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseActivity {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ArrayList<Uri> imageUris;
    private int position;

    public static void start(Context context, ArrayList<Uri> imageUris, int position) {
        Intent intent = createIntent(context, imageUris, position);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, ArrayList<Uri> imageUris, int position) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        // Uri is Parcelable, so the list travels as a parcelable array list and is read back with
        // getParcelableArrayListExtra.
        intent.putExtra("extra_image_uris", imageUris);
        intent.putExtra("extra_position", position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        imageUris = intent.getParcelableArrayListExtra("extra_image_uris");
        position = intent.getIntExtra("extra_position", 0);
        if (imageUris == null || imageUris.size() < 1) {
            finish();
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.vp_image);
        final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive, so at most three image fragments
        // exist at once.
        viewPager.setOffscreenPageLimit(1);

        indicator = (CirclePageIndicator) findViewById(R.id.vpi_image);
        indicator.setViewPager(viewPager);
        // The dots appear only when there is more than one image.
        indicator.setVisibility(imageUris.size() > 1 ? View.VISIBLE : View.GONE);

        // The start index is applied only on first creation, so recreation after a rotation does
        // not jump back to the original image.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * FragmentStatePagerAdapter saves and destroys pages that leave the offscreen range instead of
     * keeping every fragment.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Only indices 0 to size-1 are valid; anything else throws instead of returning null.
            if (position > -1 && position < imageUris.size()) {
                return ImagePageFragment.newInstance(imageUris.get(position));
            } else {
                throw new IllegalStateException("No fragment at position: " + position);
            }
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }
    }
}
