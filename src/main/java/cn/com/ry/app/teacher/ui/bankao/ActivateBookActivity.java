/*
 * Activates a book from an activation code that the user types in. There are two entry points. One
 * comes from a book, with an id and a name; the other comes from a scan, with a scan URL and an
 * id. onCreate reads whichever extras were supplied. The activate button validates the code and
 * sends it to activateCardKey with the current user's token. On success the screen goes to the
 * book's content list, or to a URL returned by the server, and then closes. The hotline line is
 * coloured with a span, and tapping it places a call, either at once or after the call permission
 * result arrives.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.PermissionUtils;
import cn.com.ry.app.common.util.PhoneUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.UrlResponse;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 书籍激活
 */
public class ActivateBookActivity extends ToolbarActivity {

    private EditText activationCodeInput;
    private Button activateButton;
    private TextView hotlineView;

    private KProgressHUD progressHud;

    private Subscription activateSubscription;

    /**
     * The default -1 marks a missing id; onCreate reads the extra with the same default.
     */
    private int bookId = -1;
    /**
     * These initial values are overwritten in onCreate, where getStringExtra returns null for any
     * extra that was not put.
     */
    private String bookName = "";
    private String scanUrl = "";

    /**
     * Entry from a known book: no scan URL extra is put, so scanUrl becomes null.
     */
    public static void startWithBookId(Context context, int bookId, String bookName) {
        Intent starter = new Intent(context, ActivateBookActivity.class);
        starter.putExtra("extra_edu_aid_book_id", bookId);
        starter.putExtra("extra_edu_aid_book_name", bookName);
        context.startActivity(starter);
    }

    /**
     * Entry from a scan: the id arrives as text and is parsed here, so it must be a decimal
     * integer or Integer.parseInt throws NumberFormatException. No book name is put, so bookName
     * becomes null.
     */
    public static void startWithScanUrl(Context context, String scanUrl, String bookId) {
        Intent starter = new Intent(context, ActivateBookActivity.class);
        starter.putExtra("extra_scan_url", scanUrl);
        starter.putExtra("extra_edu_aid_book_id", Integer.parseInt(bookId));
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_book);
        setTitle(R.string.label_activate_book);
        showBackButton();

        Intent intent = getIntent();
        scanUrl = intent.getStringExtra("extra_scan_url");
        bookId = intent.getIntExtra("extra_edu_aid_book_id", -1);
        bookName = intent.getStringExtra("extra_edu_aid_book_name");

        activationCodeInput = (EditText) findViewById(R.id.et_activation_code);
        activateButton = (Button) findViewById(R.id.btn_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateActivationCode()) {
                    activateBook();
                }
            }
        });

        hotlineView = (TextView) findViewById(R.id.tv_hotline);
        initHotlineText();
        hotlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is placed here only when requestCallPermission returns true; otherwise
                // onRequestPermissionsResult decides whether it happens.
                if (PermissionUtils.requestCallPermission(ActivateBookActivity.this)) {
                    PhoneUtils.callHotline(ActivateBookActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribeQuietly(activateSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }

    private void activateBook() {
        User user = App.getCurrentUser();
        // Without a valid current user no request is made and no message is shown.
        if (User.isValid(user)) {
            // The code is sent as entered, without trimming; validation has already required it to
            // be non-blank and alphanumeric.
            String activationCode = activationCodeInput.getText().toString();
            RxUtils.unsubscribeQuietly(activateSubscription);
            progressHud = ProgressHudUtils.createProgressHud(this);
            // The request carries both bookId and scanUrl; whichever one the entry point did not
            // supply stays at -1 or null.
            activateSubscription = ApiClient.getApi().activateCardKey(user.accessToken, bookId, activationCode, scanUrl)
                                            .compose(RxUtils.<UrlResponse>ioToMainTransformer())
                                            .subscribe(new Subscriber<UrlResponse>() {
                                                @Override
                                                public void onNext(UrlResponse redirectUrlResponse) {
                                                    handleResult(redirectUrlResponse);
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    ProgressHudUtils.dismissProgressHud(progressHud);
                                                    ErrorHandler.showError(ActivateBookActivity.this, e);
                                                }

                                                private void handleResult(UrlResponse response) {
                                                    // The HUD is dismissed here because onCompleted is
                                                    // empty, so it is gone before the next screen opens
                                                    // or an error is shown.
                                                    ProgressHudUtils.dismissProgressHud(progressHud);
                                                    if (response.isSuccess()) {
                                                        ToastUtils.showToast(ActivateBookActivity.this,
                                                                             R.string.message_activate_success);
                                                        // A blank url sends the user to the book's content
                                                        // list, using the id and name read in onCreate; any
                                                        // other value is parsed and opened as a URI.
                                                        if (StringUtils.isBlank(response.url)) {
                                                            ContentListActivity.start(ActivateBookActivity.this,
                                                                                      bookId,
                                                                                      bookName);
                                                        } else {
                                                            Uri uri = Uri.parse(response.url);
                                                            NavigationUtils.openUri(ActivateBookActivity.this, uri);
                                                        }
                                                        // Finishing on success in both branches keeps this
                                                        // screen out of the back stack.
                                                        finish();
                                                    } else {
                                                        ErrorHandler.handleResponse(ActivateBookActivity.this,
                                                                                    response);
                                                    }
                                                }
                                            });
        }
    }

    private void initHotlineText() {
        Resources resources = getResources();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String hint = resources.getString(R.string.hint_activate_book_2);
        stringBuilder.append(hint);

        // start marks where the hotline text begins, so only that part is coloured: a 10-character
        // hint colours positions 10 to the end.
        final int start = hint.length();
        stringBuilder.append(resources.getString(R.string.service_hotline));
        int color = ContextCompat.getColor(this, R.color.green);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the span
        // uncoloured.
        stringBuilder.setSpan(new ForegroundColorSpan(color), start, stringBuilder.length(),
                              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hotlineView.setText(stringBuilder);
    }

    private boolean validateActivationCode() {
        String activateCode = activationCodeInput.getText().toString();

        // Codes must be non-blank and alphanumeric: "AB12" passes and "AB-12" fails.
        boolean valid = !StringUtils.isBlank(activateCode)
                && StringUtils.isAlphanumeric(activateCode);
        if (!valid) {
            ToastUtils.showToast(this, R.string.message_invalid_activate_code);
        }
        return valid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 10005 is acted on, and the call is placed only when verifyPermissions
        // accepts the grant results.
        if (requestCode == 10005 && PermissionUtils.verifyPermissions(this, grantResults)) {
            PhoneUtils.callHotline(this);
        }
    }
}
