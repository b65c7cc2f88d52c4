/*
 * Runs the in-app update flow for one activity. It asks the server whether a newer version exists,
 * shows an update dialog, downloads the package to external storage while showing progress, and
 * then hands the file to the installer. The last server result is kept in updateInfo, which links
 * the steps: it blocks repeat automatic checks, feeds the dialogs, and decides whether a finished
 * download is installed. It is cleared whenever the user declines. The owner must call
 * handleCreate, pause and destroy from its matching lifecycle methods; checkUpdateManually starts
 * a check on demand.
 */
package cn.com.ry.app.teacher.ui.update;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.util.AppInfo;
import cn.com.ry.app.common.util.DialogUtils;
import cn.com.ry.app.common.util.IoUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.UpdateResponse;
import cn.com.ry.app.teacher.network.ErrorHandler;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class UpdateManager {
    private final Activity activity;
    private AlertDialog dialog;
    private Subscription checkSubscription;
    /**
     * The last successful check result. While it is non-null, an update is pending and
     * checkForUpdate does not fetch again.
     */
    private UpdateResponse updateInfo;
    /**
     * The update is treated as mandatory only when this flag and the server's isForceUpdate are
     * both true.
     */
    private boolean forceUpdate;

    private AlertDialog progressDialog;
    private Subscription downloadSubscription;
    private ProgressBar progressBar;
    private KProgressHUD progressHud;
    /**
     * Where the download is written; onCompleted passes this same file to the installer.
     */
    private File apkFile;

    private UpdateManager(Activity activity, boolean forceUpdate) {
        this.activity = activity;
        this.forceUpdate = forceUpdate;
    }

    /**
     * The one-argument form sets forceUpdate to true, which also lets handleCreate run the
     * automatic check.
     */
    public static UpdateManager create(Activity activity) {
        return new UpdateManager(activity, true);
    }

    public static UpdateManager create(Activity activity, boolean forceUpdate) {
        return new UpdateManager(activity, forceUpdate);
    }

    private void checkForUpdate() {
        // Skipped while a result is already held, so a pending update is not fetched twice.
        if (updateInfo == null) {
            RxUtils.unsubscribeQuietly(checkSubscription);
            checkSubscription = ApiClient.getApi().checkUpdate(AppInfo.getVersionName(activity))
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribe(new Subscriber<UpdateResponse>() {
                        @Override
                        public void onNext(UpdateResponse response) {
                            if (response.isSuccess()) {
                                updateInfo = response;
                                // A successful result is stored even when isNotBlocked is false.
                                // In that case no dialog appears, but the stored result still
                                // stops later automatic checks.
                                if (response.isNotBlocked()) {
                                    showUpdateDialog();
                                }
                            }
                            else {
                                updateInfo = null;
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        // Errors are ignored and updateInfo stays null, so a later check can try
                        // again.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    private void showUpdateDialog() {
        // Any earlier update dialog is dismissed first so only one is on screen. The dialog is not
        // cancelable, so the user must choose a button.
        DialogUtils.dismissDialog(dialog);
        if (updateInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.version_update)
                    .setMessage(updateInfo.updateDesc)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    });
            // In the mandatory case the negative button is Exit, which clears updateInfo and
            // finishes the owning activity. Otherwise Cancel only clears updateInfo, ending the
            // flow.
            if (updateInfo.isForceUpdate() && forceUpdate) {
                builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInfo = null;
                        activity.finish();
                    }
                });
            }
            else {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInfo = null;
                    }
                });
            }
            dialog = builder.create();
            dialog.show();
        }
    }

    private void startDownload() {
        // Any earlier download is cancelled before a new one starts.
        RxUtils.unsubscribeQuietly(downloadSubscription);
        if (updateInfo != null) {
            // The app's external cache directory is preferred, with the public Downloads directory
            // as fallback. If neither exists, the update dialog comes back with a toast so the
            // user can retry.
            File SDCard = activity.getExternalCacheDir();
            if (SDCard == null) {
                SDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
            if (SDCard == null) {
                DialogUtils.dismissDialog(progressDialog);
                showUpdateDialog();
                ToastUtils.showToast(activity, R.string.download_failed_no_sdcard);
            } else {
                if (!SDCard.exists()) {
                    SDCard.mkdirs();
                }

                // The file name is fixed, so each download overwrites the previous package.
                apkFile = new File(SDCard, "sample-teacher-android.apk");
                downloadSubscription = ApiClient.getApi().download(updateInfo.updateUrl)
                        .flatMap(new Func1<ResponseBody, Observable<Integer>>() {
                            @Override
                            public Observable<Integer> call(final ResponseBody body) {
                                // The body is copied inside Observable.create. The loop checks
                                // isUnsubscribed before every read, so a cancel stops the copy
                                // without calling onCompleted.
                                return Observable.create(new Observable.OnSubscribe<Integer>() {
                                    @Override
                                    public void call(Subscriber<? super Integer> subscriber) {
                                        InputStream inputStream = null;
                                        FileOutputStream fos = null;
                                        try {
                                            byte[] buf = new byte[16 * 1024];
                                            long total = body.contentLength();
                                            long sum = 0;
                                            inputStream = body.byteStream();
                                            fos = new FileOutputStream(apkFile);
                                            int len = 0;
                                            int progress = 0;
                                            while (!subscriber.isUnsubscribed()) {
                                                len = inputStream.read(buf);
                                                if (len == -1) {
                                                    subscriber.onCompleted();
                                                    break;
                                                }
                                                fos.write(buf, 0, len);
                                                sum += len;

                                                // Progress is in whole percent. Example: with total
                                                // 2,000,000 bytes, after 1,048,576 bytes
                                                // sum*100/total is 52, so 52 is emitted. Only
                                                // increases are emitted, so 52 is not sent twice.
                                                // When contentLength is -1 (unknown) or 0, progress
                                                // stays 0 and nothing is emitted before completion.
                                                int newProgress = total > 0 ? (int) (sum * 100 / total) : 0;
                                                if (newProgress > progress) {
                                                    progress = newProgress;
                                                    subscriber.onNext(progress);
                                                }
                                            }
                                            fos.flush();
                                        } catch (IOException e) {
                                            // Read or write failures become onError, which reopens
                                            // the update dialog below.
                                            subscriber.onError(e);
                                        } finally {
                                            IoUtils.closeQuietly(inputStream);
                                            IoUtils.closeQuietly(fos);
                                        }
                                    }
                                });
                            }
                        })
                        .sample(1, TimeUnit.SECONDS)
                        .compose(RxUtils.ioToMainTransformer())
                        .doOnSubscribe(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                showDownloadProgress();
                            }
                        })
                        .subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onNext(Integer progress) {
                                if (progressBar != null) {
                                    progressBar.setProgress(progress);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                // If updateInfo was cleared, nothing is installed. A mandatory
                                // update reopens the update dialog before launching the installer,
                                // so that dialog is still up if the user returns without
                                // installing. An optional update is cleared instead.
                                if (updateInfo != null) {
                                    DialogUtils.dismissDialog(progressDialog);
                                    if (updateInfo.isForceUpdate() && forceUpdate) {
                                        showUpdateDialog();
                                    }
                                    else {
                                        updateInfo = null;
                                    }
                                    AppInfo.installApk(activity, "cn.com.ry.app.teacher.FileProvider", apkFile);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the progress dialog closes and the update dialog
                                // returns, so the user can start the download again.
                                DialogUtils.dismissDialog(progressDialog);
                                showUpdateDialog();
                                ToastUtils.showToast(activity, R.string.download_failed);
                            }
                        });
            }
        }
    }

    /**
     * Needs updateInfo to be non-null; startDownload checks this before subscribing, and the
     * subscription is what calls this method.
     */
    private void showDownloadProgress() {
        DialogUtils.dismissDialog(progressDialog);
        View progressView = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.pb_dialog);
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(activity)
                .setTitle(R.string.download_update)
                .setView(progressView)
                .setCancelable(false);
        // Both branches show a Cancel button that stops the download. The mandatory one then
        // brings back the update dialog. The optional one clears updateInfo, so a cancelled
        // download is never installed.
        if (updateInfo.isForceUpdate() && forceUpdate) {
            progressBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RxUtils.unsubscribeQuietly(downloadSubscription);
                    showUpdateDialog();
                }
            });
        }
        else {
            progressBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateInfo = null;
                    RxUtils.unsubscribeQuietly(downloadSubscription);
                }
            });
        }
        progressDialog = progressBuilder.create();
        progressDialog.show();
    }

    /**
     * Only the check and its HUD are stopped; a running download continues while the activity is
     * paused.
     */
    public void pause() {
        ProgressHudUtils.dismissProgressHud(progressHud);
        RxUtils.unsubscribeQuietly(checkSubscription);
    }

    public void handleCreate(Bundle savedInstanceState) {
        // The automatic check runs only on a first creation and only when forceUpdate is set, so
        // create(activity, false) never checks on its own.
        if (savedInstanceState == null && forceUpdate) {
            checkForUpdate();
        }
    }

    /**
     * Cancels both requests and dismisses both dialogs, so nothing is left attached to the
     * finishing activity.
     */
    public void destroy() {
        RxUtils.unsubscribeQuietly(checkSubscription);
        RxUtils.unsubscribeQuietly(downloadSubscription);
        DialogUtils.dismissDialog(dialog);
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * Unlike the automatic check, this always runs, even when updateInfo is already set. It shows
     * a HUD while waiting and reports failures: failed results go through
     * ErrorHandler.handleResponse and thrown errors appear as toasts.
     */
    public void checkUpdateManually() {
        ProgressHudUtils.dismissProgressHud(progressHud);
        RxUtils.unsubscribeQuietly(checkSubscription);
        checkSubscription = ApiClient.getApi().checkUpdate(AppInfo.getVersionName(activity))
                .compose(RxUtils.ioToMainTransformer())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // The HUD is created when the subscription starts and dismissed in
                        // onCompleted or onError; pause also dismisses it.
                        progressHud = ProgressHudUtils.createProgressHud(activity);
                    }
                })
                .subscribe(new Subscriber<UpdateResponse>() {
                    @Override
                    public void onNext(UpdateResponse response) {
                        if (response.isSuccess()) {
                            updateInfo = response;
                            if (response.isNotBlocked()) {
                                showUpdateDialog();
                            }
                        }
                        else {
                            updateInfo = null;
                            ErrorHandler.handleResponse(activity, response);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressHudUtils.dismissProgressHud(progressHud);
                        ErrorHandler.showError(activity, e);
                    }
                });
    }
}
