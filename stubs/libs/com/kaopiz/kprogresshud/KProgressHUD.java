/*
 * Stand-in for the KProgressHUD library (com.kaopiz.kprogresshud), written for this project, which
 * cannot get that library from a registry. It has only the members the app calls.
 */
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress hud: a small dark box in the middle of the screen with a spinning indeterminate
 * progress bar and an optional label and details label. It lives in a Dialog, so it must be shown
 * and dismissed from the main thread with an Activity context.
 */
public class KProgressHUD {

    /**
     * The kind of progress the hud shows.
     */
    public enum Style {
        /**
         * The library's Style also has determinate kinds (pie, annulus and bar); this stub has
         * only the spinner.
         */
        SPIN_INDETERMINATE
    }

    private final Context context;
    private String label;
    private String detailsLabel;
    private boolean cancellable = true;

    private Dialog dialog;
    private TextView labelView;
    private TextView detailsLabelView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    /**
     * Creates a hud; nothing is shown until {@link #show()}.
     */
    public static KProgressHUD create(Context context, Style style) {
        // The style argument is ignored here and the hud is always the white spinner, whereas the
        // library builds its indicator view from the style.
        return new KProgressHUD(context);
    }

    /**
     * The main text under the spinner; null or empty shows none.
     */
    public KProgressHUD setLabel(String label) {
        this.label = label;
        applyText(labelView, label);
        return this;
    }

    /**
     * The smaller text under the label; null or empty shows none.
     */
    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        applyText(detailsLabelView, detailsLabel);
        return this;
    }

    /**
     * Whether the back key cancels (hides) the hud. A touch outside it never does.
     */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    /**
     * Shows the hud if it is not showing already. Nothing happens when the activity is finishing.
     */
    public KProgressHUD show() {
        if (!isShowing()) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return this;
            }
            if (dialog == null) {
                dialog = createDialog();
            }
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Hides the hud; does nothing when it is not showing.
     */
    public void dismiss() {
        if (isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone, and the hud with it.
            }
        }
    }

    private Dialog createDialog() {
        Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(20);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(100));
        box.setMinimumHeight(dp(100));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(10));
        box.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        }
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(48), dp(48)));

        labelView = createTextView(16);
        box.addView(labelView);
        detailsLabelView = createTextView(14);
        box.addView(detailsLabelView);
        applyText(labelView, label);
        applyText(detailsLabelView, detailsLabel);

        hud.setContentView(box);
        Window window = hud.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
        }
        hud.setCancelable(cancellable);
        hud.setCanceledOnTouchOutside(false);
        return hud;
    }

    private TextView createTextView(int textSizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        textView.setLayoutParams(params);
        return textView;
    }

    private static void applyText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
