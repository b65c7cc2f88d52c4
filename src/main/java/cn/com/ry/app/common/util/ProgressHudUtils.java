package cn.com.ry.app.common.util;

import android.content.Context;

/**
 * Creates and shows a spinning progress HUD that the user cannot cancel, and dismisses one.
 * dismissProgressHud does nothing for a null or hidden HUD.
 */
public class ProgressHudUtils {

    /**
     * Builds the hud with the SPIN_INDETERMINATE style and shows it.
     */
    public static com.kaopiz.kprogresshud.KProgressHUD createProgressHud(Context context) {
        // Because the HUD is not cancellable, it stays on screen until dismissProgressHud is
        // called.
        return com.kaopiz.kprogresshud.KProgressHUD.create(context, com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(null)
                .setDetailsLabel(null)
                .setCancellable(false)
                .show();
    }

    public static void dismissProgressHud(com.kaopiz.kprogresshud.KProgressHUD progressHud) {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }
}
