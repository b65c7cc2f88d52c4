package cn.com.ry.app.common.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * {@link ViewPager} does not do well with multi-touch and zooming.
 * This class extends view pager to catch the IllegalArgumentException thrown while handling touch events.
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Multi-touch gestures can make ViewPager throw IllegalArgumentException here. Returning false
     * hands the event on instead of crashing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            // ignored, the event is treated as not intercepted
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the event as unhandled after the exception.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            // ignored, the event is treated as not handled
        }

        return false;
    }

}
