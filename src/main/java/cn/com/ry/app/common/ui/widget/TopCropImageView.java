package cn.com.ry.app.common.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 下面裁切的ImageView
 *
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        // setImageMatrix only takes effect with MATRIX. Other scale types recompute the matrix and
        // would undo setFrame.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Matrix matrix = getImageMatrix();
        boolean result;

        // Without a drawable the default frame is applied and the matrix is left unchanged.
        if (getDrawable() == null) {
            result = super.setFrame(l, t, r, b);
        } else {
            float scale;
            // The new frame's size, as getWidth and getHeight still give the old one here.
            int viewWidth = r - l - getPaddingLeft() - getPaddingRight();
            int viewHeight = b - t - getPaddingTop() - getPaddingBottom();
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();


            // the height factor is applied only when the image is wider than the view (in proportion)
            if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
                scale = (float) viewHeight / (float) drawableHeight;
            } else {
                scale = (float) viewWidth / (float) drawableWidth;
            }

            // scaling only, without translation, keeps the image aligned to the view's top-left corner
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
            result = super.setFrame(l, t, r, b);
        }

        return result;
    }

}
