/*
 * Draws a row of dots, one per page of the bound ViewPager's adapter, and fills the dot of the
 * selected page. setViewPager registers the view as the pager's page change listener, and
 * onPageSelected stores the page and redraws. onMeasure and onDraw read the page count from the
 * adapter on every call. With no pager or adapter the count is 0, so the view measures to its
 * padding and draws nothing.
 */
package cn.com.ry.app.common.ui.widget.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A page indicator of circles: draws one dot per page of the bound ViewPager, centred in a row,
 * and fills the dot of the current page.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius is 3 dp, and the gap between dots equals one diameter.
     */
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        // At density 2.0 this gives a radius of 6 px and a gap of 12 px.
        gap = 2 * radius;

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0xFFDDDDDD);
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(0xFF888888);
    }

    /**
     * Binds the indicator to the pager, whose adapter should already be set. Replaces any pager
     * bound before.
     */
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again changes nothing, so the listener is never added twice.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // The current page is taken at binding; later changes arrive through onPageSelected.
            currentPage = viewPager.getCurrentItem();
        }
        // The new pager may have a different page count, so both size and drawing are redone.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 4 pages at density 2.0 with no padding give 4 × 12 + 3 × 12 = 84 px wide and 12
        // px high. With 0 pages, max(0, -1) keeps the gap term at 0.
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * gap);
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        float contentWidth = getWidth() - left - getPaddingRight();
        float contentHeight = getHeight() - top - getPaddingBottom();
        float rowWidth = count * 2 * radius + (count - 1) * gap;

        // Centres the row in the content box, with cx at the first dot's centre. Example: content
        // 100 px and row 84 px give 8 + 6 = 14 px after the left padding. A view narrower than the
        // row gives a negative offset, and the end dots are clipped.
        float cx = left + (contentWidth - rowWidth) / 2 + radius;
        float cy = top + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0 to count - 1 leaves every dot unfilled.
            canvas.drawCircle(cx, cy, radius, i == currentPage ? currentPaint : pagePaint);
            cx += 2 * radius + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the settled selection is tracked, since onPageScrolled does nothing; the filled dot
        // jumps rather than slides.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
