/*
 * Splash screen that shows the version name and, after a two-second timer, opens HomePageActivity
 * and finishes itself. The timer subscription is kept so onDestroy can cancel it. The callback
 * also checks isFinishing, so a screen that is already closing does not open the home page.
 */
package cn.com.ry.app.teacher.ui;

import android.os.Bundle;
import android.widget.TextView;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

import cn.com.ry.app.common.ui.BaseActivity;
import cn.com.ry.app.common.util.AppInfo;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.R;

import java.util.concurrent.TimeUnit;

public class LoadingActivity extends BaseActivity {

    private TextView versionText;
    private Subscription timerSubscription;

    private void scheduleHomeNavigation() {
        // Observable.timer emits a single value after 2000 ms; the value itself is not used.
        timerSubscription = Observable.timer(2000,
                TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (!isFinishing()) {
                    NavigationUtils.openActivity(LoadingActivity.this, HomePageActivity.class);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        versionText = (TextView) findViewById(R.id.tv_version);
        // The version_number string is a format whose placeholder is filled with the version name.
        versionText.setText(String.format(getString(R.string.version_number), AppInfo.getVersionName(this)));
        scheduleHomeNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribeQuietly(timerSubscription);
    }
}
