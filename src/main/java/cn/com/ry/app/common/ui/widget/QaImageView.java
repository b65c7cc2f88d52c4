/*
 * Wraps a TopCropImageView from qa_image with a placeholder ImageView laid over it, and setImage
 * drives both. It shows the placeholder, then asks Glide to load the address into the image view
 * without animation and without the memory cache. When the image is ready it hides the
 * placeholder; when loading fails it swaps in an error drawable.
 */
package cn.com.ry.app.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.ry.app.common.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * 图片展示
 *
 */
public class QaImageView extends FrameLayout {

    TopCropImageView imageView;
    ImageView placeholderView;

    public QaImageView(Context context) {
        this(context, null);
    }

    public QaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.qa_image, this);
        imageView = (TopCropImageView) findViewById(R.id.iv);
        placeholderView = (ImageView) findViewById(R.id.iv_placeholder);
    }

    public void setImage(String uri) {
        placeholderView.setImageResource(R.drawable.ic_image_placeholder);
        placeholderView.setVisibility(View.VISIBLE);
        // Both callbacks return false, so Glide still applies its default handling of the result
        // to imageView; the listener only switches the placeholder.
        Glide.with(getContext()).load(uri).dontAnimate().skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                placeholderView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                placeholderView.setImageResource(R.drawable.ic_image_error);
                placeholderView.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(imageView);
    }
}
