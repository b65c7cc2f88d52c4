/*
 * Home screen, which needs a valid signed-in user; without one it clears the user and opens
 * sign-in without setting up any views. With a valid user it wires the settings button and three
 * entry panels, shows the user name and an evaluation badge, and starts an UpdateManager driven by
 * this activity's create, pause and destroy. User info is fetched again on every start and that
 * request is cancelled on stop. The book-list panel first asks the server for subjects behind a
 * progress HUD. Back must be pressed twice within two seconds to leave.
 */
package cn.com.ry.app.teacher.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.SubjectsResponse;
import cn.com.ry.app.teacher.api.response.UserResponse;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;
import cn.com.ry.app.teacher.ui.account.SignInActivity;
import cn.com.ry.app.teacher.ui.bankao.BookListActivity;
import cn.com.ry.app.teacher.ui.evaluation.ExamListActivity;
import cn.com.ry.app.teacher.ui.settings.SettingsActivity;
import cn.com.ry.app.teacher.ui.update.UpdateManager;

import com.kaopiz.kprogresshud.KProgressHUD;

public class HomePageActivity extends ToolbarActivity {
    private Button settingsButton;
    private LinearLayout evaluationLayout;
    private LinearLayout diagnosisLayout;
    private LinearLayout bankaoLayout;
    private ImageView evaluationDot;
    private TextView usernameView;

    /**
     * Held so a later tap or onDestroy can cancel the subjects request still in flight.
     */
    private Subscription subjectsSubscription;
    /**
     * Held so onStop can cancel the user-info request started in onStart.
     */
    private Subscription userInfoSubscription;
    private KProgressHUD progressHud;

    /**
     * Time of the last back press that showed the exit toast. A starting value of 0 means the
     * first press always shows the toast.
     */
    private long lastBackPressTime = 0;
    private UpdateManager updateManager;

    /**
     * A null user leaves the views as they are; the dot is shown only when isOresFlagShow is true.
     */
    private void updateUserView(User user) {
        if (user != null) {
            evaluationDot.setVisibility(user.isOresFlagShow()? View.VISIBLE : View.GONE);
            usernameView.setText(user.userName);
        }
    }

    private void openBookList() {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            // Cancels any earlier subjects request first, so only the latest tap's response is
            // handled.
            RxUtils.unsubscribeQuietly(subjectsSubscription);
            progressHud = ProgressHudUtils.createProgressHud(this);
            subjectsSubscription = ApiClient.getApi().getEduAidSubjects(user.accessToken)
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new Subscriber<SubjectsResponse>() {
                        @Override
                        public void onNext(SubjectsResponse response) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            // A successful response opens BookListActivity only when the subject
                            // list is non-empty; a null or empty list shows the empty-list toast
                            // instead. The subjects themselves are not passed on.
                            if (response.isSuccess()) {
                                if (response.subjects == null || response.subjects.size() == 0) {
                                    ToastUtils.showToast(HomePageActivity.this, R.string.ptr_list_empty);
                                }
                                else {
                                    NavigationUtils.openActivity(HomePageActivity.this, BookListActivity.class);
                                }
                            }
                            else {
                                // Failure results go to ErrorHandler.handleResponse, which either
                                // shows the server message or redirects to sign-in.
                                ErrorHandler.handleResponse(HomePageActivity.this, response);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The HUD is dismissed here and in onNext, because onCompleted does
                            // nothing.
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(HomePageActivity.this, e);
                        }
                    });
        }
    }

    /**
     * Refreshes the stored user from the server. Failed results and thrown errors are both
     * ignored, so the user data already on screen stays.
     */
    private void loadUserInfo() {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            RxUtils.unsubscribeQuietly(userInfoSubscription);
            userInfoSubscription = ApiClient.getApi().userInfo(user.accessToken)
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new Subscriber<UserResponse>() {
                        @Override
                        public void onNext(UserResponse response) {
                            if (response.isSuccess()) {
                                User user = response.user;
                                // The server copy replaces the app-wide user before the views are
                                // updated, so later screens read the refreshed data.
                                App.setUser(user);
                                updateUserView(user);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        User user = App.getCurrentUser();
        // In this branch no view field and no updateManager are set, which is why onPause and
        // onDestroy check updateManager for null.
        if (!User.isValid(user)) {
            App.setUser(null);
            SignInActivity.start(this);
        }
        else {
            settingsButton = (Button) findViewById(R.id.btn_settings);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.openActivity(HomePageActivity.this, SettingsActivity.class);
                }
            });
            evaluationLayout = (LinearLayout) findViewById(R.id.layout_evaluation);
            evaluationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.openActivity(HomePageActivity.this, ExamListActivity.class);
                }
            });
            diagnosisLayout = (LinearLayout) findViewById(R.id.layout_diagnosis);
            diagnosisLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.openActivity(HomePageActivity.this, cn.com.ry.app.teacher.ui.diagnosis.ExamListActivity.class);
                }
            });
            bankaoLayout = (LinearLayout) findViewById(R.id.layout_bankao);
            bankaoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookList();
                }
            });

            evaluationDot = (ImageView) findViewById(R.id.iv_evaluation_dot);
            usernameView = (TextView) findViewById(R.id.tv_username);
            // Shows the cached user at once; loadUserInfo in onStart may replace it shortly after.
            updateUserView(user);

            // The one-argument create turns on forceUpdate. handleCreate checks for updates only
            // when savedInstanceState is null, so recreating the activity does not check again.
            updateManager = UpdateManager.create(this);
            updateManager.handleCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateManager != null) {
            updateManager.destroy();
        }
        // Only the subjects request is cancelled here; the user-info request is already cancelled
        // in onStop.
        RxUtils.unsubscribeQuietly(subjectsSubscription);
        ProgressHudUtils.dismissProgressHud(progressHud);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Example: a first press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
        // is 1500 ms later, within 2000, so the activity finishes. A press at 12500 ms instead is
        // 2500 ms later, so the toast shows again and the window restarts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastBackPressTime > 2000) {
                ToastUtils.showToast(this, R.string.confirm_exit_app);
                lastBackPressTime = curTime;
            }
            else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs.
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateManager != null) {
            updateManager.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from another screen refreshes the name and badge.
        loadUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxUtils.unsubscribeQuietly(userInfoSubscription);
    }
}
