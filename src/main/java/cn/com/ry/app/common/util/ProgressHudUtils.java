package cn.com.ry.app.common.util;

import android.content.Context;

public class ProgressHudUtils {

    /**
     * Builds the hud with the SPIN_INDETERMINATE style; it is not shown here.
     */
    public static com.kaopiz.kprogresshud.f createProgressHud(Context context) {
        return com.kaopiz.kprogresshud.f.a(context, com.kaopiz.kprogresshud.f.b_2.SPIN_INDETERMINATE)
                .a((String) null)
                .b(null)
                .a(false)
                .a();
    }

    /**
     * Null is ignored, so this can run before a hud exists.
     */
    public static void dismissProgressHud(com.kaopiz.kprogresshud.f progressHud) {
        if (progressHud != null && progressHud.b()) {
            progressHud.c();
        }
    }
}
