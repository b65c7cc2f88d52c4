package cn.com.ry.app.common.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * 基础 Activity 层次
 */
public abstract class BaseActivity extends AppCompatActivity {
}
