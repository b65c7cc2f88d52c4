package cn.com.ry.app.common.ui;

import android.support.v4.app.Fragment;

/**
 * 基础 Fragment 层次
 */
public abstract class SupportBaseFragment extends Fragment {
}
