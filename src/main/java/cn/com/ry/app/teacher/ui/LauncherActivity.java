/*
 * Entry point that only forwards. If this activity is not the root of its task it just finishes;
 * otherwise it opens LoadingActivity in a new, cleared task and then finishes itself.
 */
package cn.com.ry.app.teacher.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ry.app.common.ui.BaseActivity;

public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
        } else {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
