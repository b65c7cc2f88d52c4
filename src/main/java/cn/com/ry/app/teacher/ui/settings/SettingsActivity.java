/*
 * Runs the settings screen: it opens the about screen, starts a manual update check, shows and
 * clears the cache size, and signs out after a confirmation. Cache work runs as Rx subscriptions
 * on an I/O thread, with results delivered on the main thread. Both subscriptions and the progress
 * HUD are shared fields, and cancelRequests tears all three down before any new request and on
 * pause. onResume reloads the cache size each time the screen comes back. The update manager is
 * created in onCreate, paused in onPause and destroyed in onDestroy.
 */
package cn.com.ry.app.teacher.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.ui.widget.SelectionItemLayout;
import cn.com.ry.app.common.util.AppInfo;
import cn.com.ry.app.common.util.CacheUtils;
import cn.com.ry.app.common.util.DialogUtils;
import cn.com.ry.app.common.util.FileUtils;
import cn.com.ry.app.common.util.NavigationUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ui.account.SignInActivity;
import cn.com.ry.app.teacher.ui.update.UpdateManager;

import com.kaopiz.kprogresshud.KProgressHUD;

public class SettingsActivity extends ToolbarActivity {

	private SelectionItemLayout aboutLayout;

	private SelectionItemLayout updateLayout;

	private SelectionItemLayout cacheLayout;

	private FrameLayout signOutLayout;

	private KProgressHUD progressHud;
	private Subscription loadCacheSubscription;
	private Subscription clearCacheSubscription;

	private UpdateManager updateChecker;

	// Loads the cache size into the cache item
	private void loadCacheSize() {
		// Cancelling first keeps at most one cache request alive, so a stale result cannot
		// overwrite a newer one. It also dismisses any HUD left over from a clear.
		cancelRequests();
		loadCacheSubscription = CacheUtils.getCacheSize(this)
				.compose(RxUtils.<Long>ioToMainTransformer())
				.doOnSubscribe(new rx.functions.Action0() {
					@Override
					public void call() {
						// While the size is computed the cache item cannot be selected, so a tap
						// cannot start a clear mid-load. Both onCompleted and onError make it
						// selectable again.
						cacheLayout.setSelectable(false);
					}
				})
				.subscribe(new Subscriber<Long>() {
					@Override
					public void onCompleted() {
						cacheLayout.setSelectable(true);
					}

					@Override
					public void onError(Throwable throwable) {
						cacheLayout.setSelectable(true);
					}

					@Override
					public void onNext(Long size) {
						cacheLayout.setValue(FileUtils.byteCountToDisplaySize(size));
					}
				});
	}

	private void clearCache() {
		cancelRequests();
		clearCacheSubscription = CacheUtils.clearCache(this)
				.compose(RxUtils.<Void>ioToMainTransformer())
				.doOnSubscribe(new rx.functions.Action0() {
					@Override
					public void call() {
						// The HUD is stored in the field so that completion, error and
						// cancelRequests can all dismiss it.
						progressHud = ProgressHudUtils.createProgressHud(SettingsActivity.this);
					}
				})
				.subscribe(new Subscriber<Void>() {
					@Override
					public void onCompleted() {
						ProgressHudUtils.dismissProgressHud(progressHud);
						// After a successful clear the size is reloaded, so the item shows what
						// remains.
						loadCacheSize();
					}

					@Override
					public void onError(Throwable throwable) {
						ProgressHudUtils.dismissProgressHud(progressHud);
						ToastUtils.showToast(SettingsActivity.this, R.string.error_clear_cache_failed);
						// After a failed clear the size is also reloaded, because part of the
						// cache may already be gone.
						loadCacheSize();
					}

					@Override
					public void onNext(Void nothing) {

					}
				});
	}

	private void cancelRequests() {
		ProgressHudUtils.dismissProgressHud(progressHud);
		RxUtils.unsubscribeQuietly(loadCacheSubscription);
		RxUtils.unsubscribeQuietly(clearCacheSubscription);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		setTitle(R.string.settings);
		showBackButton();

		aboutLayout = (SelectionItemLayout) findViewById(R.id.layout_about);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationUtils.openActivity(SettingsActivity.this, AboutActivity.class);
			}
		});

		updateLayout = (SelectionItemLayout) findViewById(R.id.layout_update);
		updateLayout.setValue(AppInfo.getVersionName(this));
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The null check skips the manual check if no update manager has been assigned.
				if (updateChecker != null) {
					updateChecker.checkUpdateManually();
				}
			}
		});

		cacheLayout = (SelectionItemLayout) findViewById(R.id.layout_cache);
		cacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearCache();
			}
		});

		signOutLayout = (FrameLayout) findViewById(R.id.layout_sign_out);
		signOutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DialogUtils.showConfirmDialog(SettingsActivity.this, R.string.message_sign_out_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Signing out consists of clearing the user and then opening the
								// sign-in screen.
								App.setUser(null);
								SignInActivity.start(SettingsActivity.this);
							}
						});
			}
		});

		updateChecker = UpdateManager.create(this, false);
		// The saved state is handed on, and it is null on a first launch.
		updateChecker.handleCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (updateChecker != null) {
			updateChecker.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels cache work in flight and the HUD, so no callback touches the views while
		// the screen is hidden; onResume then starts a fresh load.
		cancelRequests();

		if (updateChecker != null) {
			updateChecker.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCacheSize();
	}
}
