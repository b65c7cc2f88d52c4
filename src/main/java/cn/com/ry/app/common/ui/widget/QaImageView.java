package cn.com.ry.app.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.ry.app.common.R;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.g.f;
import com.bumptech.glide.load.resource.a.b_2;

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
        // The placeholder is reset on every call, so a reused view does not keep an earlier error
        // icon while loading.
        placeholderView.setImageResource(R.drawable.ic_image_placeholder);
        placeholderView.setVisibility(View.VISIBLE);
        // The listener hides the placeholder once a resource arrives and swaps in an error icon on
        // failure.
        e_2.b(getContext()).a(uri).d().a(true).a(new f<String, b_2>() {
            @Override
            public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                placeholderView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean a(Exception e, String model, j<b_2> target, boolean isFirstResource) {
                placeholderView.setImageResource(R.drawable.ic_image_error);
                placeholderView.setVisibility(View.VISIBLE);
                return false;
            }
        }).a(imageView);
    }
}
