/*
 * Shows one answer area whose content is chosen at run time from the ViewStubs in qa_display: an
 * empty message, a text block, a single image, or a paged image set with a circle indicator.
 * setImage and setImages keep the image addresses in two forms. The strings are what the pager
 * loads, and the parsed Uris are handed to ImageGalleryActivity with the index of the tapped
 * image. Each setter fills only its own stub. Only setEmpty and showImage switch the empty and
 * single-image stubs against each other.
 */
package cn.com.ry.app.common.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.ui.ImageGalleryActivity;
import cn.com.ry.app.common.ui.widget.vpi.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 用户显示的组件
 *
 */
public class QaDisplayView extends FrameLayout {

    private ViewStub emptyStub;
    private ViewStub textStub;
    private ViewStub imageStub;

    private ViewStub imagePagerStub;
    private ViewPager imagePager;
    /**
     * String addresses backing ImagePagerAdapter. Only setImages assigns it, so its size is the
     * pager's page count.
     */
    private ArrayList<String> imageUrls;
    /**
     * Parsed Uris, in the same order as the strings they came from, passed to the gallery.
     * showImage replaces it with a one-item list.
     */
    private ArrayList<Uri> imageUris;

    public QaDisplayView(Context context) {
        this(context, null);
    }

    public QaDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QaDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.qa_display, this);

        emptyStub = (ViewStub) findViewById(R.id.vs_empty);
        textStub = (ViewStub) findViewById(R.id.vs_text);
        imageStub = (ViewStub) findViewById(R.id.vs_image);
        imagePagerStub = (ViewStub) findViewById(R.id.vs_image_pager);
    }

    public void showImage(String uri, boolean showGallery) {
        imageUris = new ArrayList<>();
        imageUris.add(Uri.parse(uri));
        // Making the stub visible inflates it on first use, before the QaImageView is looked up by
        // id.
        imageStub.setVisibility(View.VISIBLE);
        emptyStub.setVisibility(View.GONE);

        QaImageView qaImageView = (QaImageView) findViewById(R.id.layout_qa_image);
        qaImageView.setImage(uri);

        // With showGallery false, the image is made unclickable and no listener is set, so taps do
        // nothing.
        qaImageView.setClickable(showGallery);

        if (showGallery) {
            qaImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The single image always opens the gallery at index 0.
                    ImageGalleryActivity.start(getContext(), imageUris, 0);
                }
            });
        }
    }

    /**
     * 设置空数据
     */
    public void setEmpty(int textResId) {
        // Only the single-image view is hidden; a text or pager view shown earlier stays visible.
        emptyStub.setVisibility(View.VISIBLE);
        imageStub.setVisibility(View.GONE);

        TextView emptyTextView = (TextView) findViewById(R.id.tv_empty);
        emptyTextView.setText(textResId);
    }

    /**
     * 设置图片
     */
    public void setImage(String uri) {
        showImage(uri, true);
    }

    /**
     * 设置多个图片
     */
    public void setImages(ArrayList<String> uris) {
        imageUrls = uris;
        // A single entry takes the single-image path, where imageUris is rebuilt from that entry.
        // Any other size, including zero, builds the pager, which has no pages when the list is
        // empty.
        if (uris.size() == 1) {
            setImage(uris.get(0));
        } else {
            imageUris = new ArrayList<>();
            for (String uri : uris) {
                imageUris.add(Uri.parse(uri));
            }
            
            // inflate replaces the stub in the hierarchy, so this branch can run only once per
            // view.
            View inflatedView = imagePagerStub.inflate();
            imagePager = (ViewPager) inflatedView.findViewById(R.id.vp_image);
            CirclePageIndicator circlePageIndicator = (CirclePageIndicator) inflatedView.findViewById(R.id.vpi_image);
            imagePager.setAdapter(new ImagePagerAdapter());
            circlePageIndicator.setViewPager(imagePager);
        }
    }

    /**
     * 设置文本数据
     */
    public void setText(String text) {
        View inflatedView = textStub.inflate();
        TextView textView = (TextView) inflatedView.findViewById(R.id.tv_qa);
        textView.setText(text);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final QaImageView qaImageView = (QaImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.qa_display_image,
                    container, false);
            qaImageView.setImage(imageUrls.get(position));
            qaImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagePager != null) {
                        // The gallery opens at the pager's current page, with the full imageUris
                        // list.
                        ImageGalleryActivity.start(getContext(), imageUris, imagePager.getCurrentItem());
                    }
                }
            });
            container.addView(qaImageView, 0);
            return qaImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }
}
