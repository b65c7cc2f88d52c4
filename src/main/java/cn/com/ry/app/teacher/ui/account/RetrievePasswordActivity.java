/*
 * Runs the forgot-password screen: the user enters a username and phone, requests a verification
 * code for that phone, then submits the code with a new password. A tap on the code button
 * validates name and phone, disables the button, starts a 60-second countdown that rewrites the
 * button label each second, and sends the code request. If that request fails, the countdown is
 * cancelled and the button is restored by hand. The complete button runs the three validators in
 * order and only then submits the reset, which closes the screen on success. The three
 * subscriptions and the single progress HUD field are shared by these paths and released in
 * onDestroy.
 */
package cn.com.ry.app.teacher.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.BaseResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;
import cn.com.ry.app.teacher.network.RetrofitFactory;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.concurrent.TimeUnit;

/**
 * 获取密码
 */
public class RetrievePasswordActivity extends ToolbarActivity {

    private EditText usernameInput;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private Button verificationCodeButton;
    private EditText newPasswordInput;
    private Button completeButton;

    /**
     * Both network requests write this one field, each replacing it with a new HUD, so onDestroy
     * dismisses only the HUD created last.
     */
    private KProgressHUD progressHud;

    /**
     * Each stream is kept so that repeating an action can cancel the previous run first, and so
     * that onDestroy can release all three.
     */
    private Subscription countdownSubscription;
    private Subscription sendCodeSubscription;
    private Subscription retrieveSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        setTitle(R.string.retrieve_password);
        showBackButton();

        usernameInput = (EditText) findViewById(R.id.et_username);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
        verificationCodeButton = (Button) findViewById(R.id.btn_verification_code);
        verificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check shows its own toast and returns false, so the button stays
                // enabled and nothing starts.
                if (validateUsernameAndPhone()) {
                    // The button is disabled before the request goes out so a second tap cannot
                    // start a second countdown; it is enabled again only when the countdown
                    // completes or the send fails.
                    verificationCodeButton.setEnabled(false);
                    startCountdown();
                    requestVerificationCode();
                }
            }
        });
        newPasswordInput = (EditText) findViewById(R.id.et_password);
        completeButton = (Button) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so only the first failing check shows a toast: with a valid
                // name and phone but a blank code, the code message appears and the password is
                // never checked.
                if (validateUsernameAndPhone() && validateVerificationCode() && validatePassword()) {
                    submitPasswordReset();
                }
            }
        });
    }

    private void requestVerificationCode() {
        String username = usernameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // Cancels any send still in flight so that only the newest response is handled.
        RxUtils.unsubscribeQuietly(sendCodeSubscription);
        progressHud = ProgressHudUtils.createProgressHud(this);
        sendCodeSubscription = ApiClient.getApi().sendVerifyCode(username, phone, 0)
                                        .compose(RxUtils.<BaseResponse>ioToMainTransformer())
                                        .subscribe(new Subscriber<BaseResponse>() {
                                            @Override
                                            public void onNext(BaseResponse baseResponse) {
                                                handleResult(baseResponse);
                                            }

                                            @Override
                                            public void onCompleted() {
                                                // A Subscriber ends with either onCompleted or
                                                // onError, so dismissing in both terminal callbacks
                                                // covers every outcome.
                                                ProgressHudUtils.dismissProgressHud(progressHud);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ProgressHudUtils.dismissProgressHud(progressHud);
                                                ErrorHandler.showError(RetrievePasswordActivity.this, e);
                                                // Unsubscribing stops the countdown without calling
                                                // its onCompleted, so the button's enabled state and
                                                // label have to be restored here by hand.
                                                RxUtils.unsubscribeQuietly(countdownSubscription);
                                                verificationCodeButton.setEnabled(true);
                                                verificationCodeButton.setText(getString(R.string.get_verification_code));
                                            }

                                            private void handleResult(BaseResponse response) {
                                                // On success the countdown keeps running and holds
                                                // the button disabled until it reaches 0.
                                                if (response.isSuccess()) {
                                                    ToastUtils.showToast(RetrievePasswordActivity.this,
                                                                         String.format(getString(R.string
                                                                                                         .success_verification_code_send),
                                                                                       phoneInput.getText()
                                                                                                 .toString()));
                                                } else {
                                                    // A rejected request gets the same treatment as a
                                                    // network failure: the countdown is cancelled and
                                                    // the button reset so the user can try again at
                                                    // once.
                                                    ErrorHandler.handleResponse(RetrievePasswordActivity.this,
                                                                                response);
                                                    RxUtils.unsubscribeQuietly(countdownSubscription);
                                                    verificationCodeButton.setEnabled(true);
                                                    verificationCodeButton.setText(getString(R.string
                                                                                                     .get_verification_code));
                                                }
                                            }
                                        });
    }

    private void startCountdown() {
        RxUtils.unsubscribeQuietly(countdownSubscription);
        // Each value is written into the countdown_message format on the button label; completion
        // after the value 0 re-enables the button and restores its normal text.
        countdownSubscription = createCountdown(60).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer second) {
                verificationCodeButton.setText(String.format(getString(R.string.countdown_message),
                                                             String.valueOf(second)));
            }

            @Override
            public void onCompleted() {
                verificationCodeButton.setEnabled(true);
                verificationCodeButton.setText(getString(R.string.get_verification_code));
            }

            @Override
            public void onError(Throwable e) {
                // ignore error
            }
        });
    }

    /**
     * Emits time, time-1, and so on down to 0, one value per second, and then completes.
     */
    private Observable<Integer> createCountdown(int time) {
        // Clamping keeps take() at least 1, so an input of 0 or less emits a single 0 and then
        // completes.
        if (time < 0) time = 0;

        final int countTime = time;
        // With zero initial delay the interval emits tick 0 at once, then 1, 2 and so on every
        // second, and never ends on its own.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                         .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                         .map(new Func1<Long, Integer>() {
                             @Override
                             public Integer call(Long increaseTime) {
                                 // Converts elapsed ticks into remaining seconds: for time 60,
                                 // tick 0 gives 60 and tick 60 gives 0.
                                 return countTime - increaseTime.intValue();
                             }
                         })
                         .take(countTime + 1);
    }

    private void submitPasswordReset() {
        String username = usernameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String code = verificationCodeInput.getText().toString().trim();
        // Only the password goes through encodePassword before sending; the username, phone and
        // code are sent as trimmed text.
        String password = RetrofitFactory.encodePassword(newPasswordInput.getText().toString().trim());

        // Cancels an earlier submit that may still be running, so a double tap handles only the
        // latest response.
        RxUtils.unsubscribeQuietly(retrieveSubscription);
        progressHud = ProgressHudUtils.createProgressHud(this);
        retrieveSubscription = ApiClient.getApi().retrievePassword(username, phone, password, code)
                                        .compose(RxUtils.<BaseResponse>ioToMainTransformer())
                                        .subscribe(new Subscriber<BaseResponse>() {
                                            @Override
                                            public void onNext(BaseResponse baseResponse) {
                                                handleResult(baseResponse);
                                            }

                                            @Override
                                            public void onCompleted() {
                                                ProgressHudUtils.dismissProgressHud(progressHud);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ProgressHudUtils.dismissProgressHud(progressHud);
                                                ErrorHandler.showError(RetrievePasswordActivity.this, e);
                                            }

                                            private void handleResult(BaseResponse response) {
                                                if (response.isSuccess()) {
                                                    ToastUtils.showToast(RetrievePasswordActivity.this,
                                                                         R.string.success_retrieve_password);
                                                    // Closing the screen after the success toast returns
                                                    // the user to the activity that opened it.
                                                    finish();
                                                } else {
                                                    ErrorHandler.handleResponse(RetrievePasswordActivity.this,
                                                                                response);
                                                }
                                            }
                                        });
    }

    /**
     * Checks stop at the first failure, so at most one toast is shown; the phone must be non-blank
     * and must also pass StringUtils.isPhone.
     */
    private boolean validateUsernameAndPhone() {
        String username = usernameInput.getText().toString();
        String phone = phoneInput.getText().toString();

        boolean valid = false;
        String errorMessage = null;
        if (StringUtils.isBlank(username)) {
            errorMessage = getString(R.string.message_valid_username);
        } else if (StringUtils.isBlank(phone) || !StringUtils.isPhone(phone)) {
            errorMessage = getString(R.string.message_valid_phone_number);
        } else {
            valid = true;
        }

        if (!valid) {
            ToastUtils.showToast(this, errorMessage);
        }
        return valid;
    }

    private boolean validatePassword() {
        String password = newPasswordInput.getText().toString();

        // The password must be alphanumeric and between 6 and 20 characters long: "abc12" (5
        // characters) fails on length, while "abc123" passes.
        boolean valid = !StringUtils.isBlank(password)
                && StringUtils.isAlphanumeric(password)
                && password.length() > 5
                && password.length() < 21;
        if (!valid) {
            ToastUtils.showToast(this, R.string.message_valid_password);
        }
        return valid;
    }

    private boolean validateVerificationCode() {
        String verificationCode = verificationCodeInput.getText().toString();
        // Only a non-blank value is required here; no format or length check is made on the code.
        boolean valid = !StringUtils.isBlank(verificationCode);
        if (!valid) {
            ToastUtils.showToast(this, R.string.message_valid_verification_code);
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling all three streams keeps their callbacks from touching the views of a
        // destroyed activity.
        RxUtils.unsubscribeQuietly(countdownSubscription);
        RxUtils.unsubscribeQuietly(retrieveSubscription);
        RxUtils.unsubscribeQuietly(sendCodeSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }


}
