/*
 * Signs a user in with a username and password. On success it stores the returned user in App and
 * replaces this screen with the home page. The sign-in button validates both fields, encodes the
 * password and sends the login request, while the forgot-password link opens the retrieve-password
 * screen. An UpdateManager is created in onCreate and driven through pause and destroy in step
 * with the activity. The static start method opens this screen as the root of a fresh task.
 */
package cn.com.ry.app.teacher.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.UserResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;
import cn.com.ry.app.teacher.network.RetrofitFactory;
import cn.com.ry.app.teacher.ui.HomePageActivity;
import cn.com.ry.app.teacher.ui.update.UpdateManager;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 登录
 */
public class SignInActivity extends ToolbarActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private Button signInButton;
    private TextView forgotPasswordView;

    private KProgressHUD progressHud;

    /**
     * Kept so that a repeated sign-in cancels the previous request and onDestroy can release it.
     */
    private Subscription loginSubscription;

    /**
     * Created in onCreate, then told about onPause and onDestroy; the null checks guard those
     * calls in case the field was never assigned.
     */
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setTitle(R.string.sign_in);

        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        forgotPasswordView = (TextView) findViewById(R.id.tv_retrieve_password);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openActivity(SignInActivity.this, RetrievePasswordActivity.class);
            }
        });

        updateManager = UpdateManager.create(this);
        // Passes the saved state straight through; it is null on a first launch.
        updateManager.handleCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a login still in flight so its callbacks never touch a destroyed activity.
        RxUtils.unsubscribeQuietly(loginSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);

        if (updateManager != null) {
            updateManager.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (updateManager != null) {
            updateManager.pause();
        }
    }

    private void signIn() {
        if (validateInput()) {
            String username = usernameInput.getText().toString().trim();
            // The password is trimmed and then encoded before sending; the username is only
            // trimmed.
            String password = RetrofitFactory.encodePassword(passwordInput.getText().toString().trim());

            progressHud = ProgressHudUtils.createProgressHud(this);
            // Any earlier login is cancelled before the new one starts, so only the latest
            // response opens the home page.
            RxUtils.unsubscribeQuietly(loginSubscription);
            loginSubscription = ApiClient.getApi().login(username, password)
                                         .compose(RxUtils.<UserResponse>ioToMainTransformer())
                                         .subscribe(new Subscriber<UserResponse>() {
                                             @Override
                                             public void onNext(UserResponse userResponse) {
                                                 handleResult(userResponse);
                                             }

                                             @Override
                                             public void onCompleted() {
                                                 // A Subscriber ends with either onCompleted or
                                                 // onError, so the HUD is dismissed on every outcome.
                                                 ProgressHudUtils.dismissProgressHud(progressHud);
                                             }

                                             @Override
                                             public void onError(Throwable e) {
                                                 ProgressHudUtils.dismissProgressHud(progressHud);
                                                 ErrorHandler.showError(SignInActivity.this, e);
                                             }

                                             private void handleResult(UserResponse response) {
                                                 if (response.isSuccess()) {
                                                     // login success, updates current user
                                                     App.setUser(response.user);
                                                     NavigationUtils.openActivity(SignInActivity.this,
                                                                                  HomePageActivity.class);
                                                     // Finishing removes sign-in from the back stack, so
                                                     // Back from the home page does not return here.
                                                     finish();
                                                 } else {
                                                     ErrorHandler.handleResponse(SignInActivity.this, response);
                                                 }
                                             }
                                         });
        }
    }

    private boolean validateInput() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Only emptiness is checked, and one toast covers both fields.
        boolean valid = !StringUtils.isBlank(username) && !StringUtils.isBlank(password);
        if (!valid) {
            ToastUtils.showToast(SignInActivity.this, R.string.empty_username_or_password);
        }
        return valid;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SignInActivity.class);
        // NEW_TASK together with CLEAR_TASK clears every activity in the existing task and makes
        // this screen its root, so Back cannot reach screens of the previous session; NEW_TASK
        // also lets a non-activity context call this.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }
}
