/*
 * Asks the window manager for the default display and fills a new Point with its size in pixels on
 * every call.
 */
package cn.com.ry.app.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 屏幕尺寸（像素），x 为宽，y 为高
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
