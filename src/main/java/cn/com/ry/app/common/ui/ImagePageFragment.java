/*
 * Shows one image in a zoomable, tiled view as a gallery page, loads it only when the page becomes
 * visible, and offers a long-press "save" into the public Pictures directory. The URI travels from
 * newInstance through the arguments bundle and is read in onCreateView. onVisible then calls
 * loadImage, and onInvisible cancels whatever download is pending. HTTP URIs are fetched by Glide
 * into a local file inside an Observable, while other URIs go straight to the view. The
 * imageLoaded flag both stops repeat loads and gates saving. Loading and saving share one
 * loadSubscription, and each new one cancels the previous one.
 */
package cn.com.ry.app.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.util.FileUtils;
import cn.com.ry.app.common.util.ImageCaptureUtils;
import cn.com.ry.app.common.util.PermissionUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.common.util.UriUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class ImagePageFragment extends LazyLoadFragment {

    private FrameLayout imageLayout;
    private SubsamplingScaleImageView imageView;
    private ProgressBar progressBar;
    private Uri imageUri;
    private boolean imageLoaded;
    private Subscription loadSubscription;

    /**
     * Decode errors arrive here after setImage has returned, so they can undo an earlier
     * onLoadSuccess. The flag drops back to false and a toast is shown.
     */
    SubsamplingScaleImageView.DefaultOnImageEventListener imageEventListener = new SubsamplingScaleImageView.DefaultOnImageEventListener() {
        @Override
        public void onPreviewLoadError(Exception e) {
            onLoadFailed();
        }

        @Override
        public void onImageLoadError(Exception e) {
            onLoadFailed();
        }
    };

    /**
     * The URI is stored under "arg_image_uri", the key onCreateView reads back. A fragment built
     * any other way has no arguments, so getArguments() would be null there.
     */
    public static ImagePageFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("arg_image_uri", uri);

        ImagePageFragment fragment = new ImagePageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment. State comes
     * only from the arguments bundle.
     */
    public ImagePageFragment() {
    }

    /**
     * Both the background and the image call this on tap. Only an ImageGalleryActivity host that
     * is not already finishing gets closed.
     */
    private void closeActivity() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof ImageGalleryActivity) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void loadImage() {
        // onVisible can fire more than once in a single visible period. After a successful load,
        // those repeats return here.
        if (imageLoaded) {
            return;
        }

        // A null URI or one whose string form is empty is treated as a load failure: a toast is
        // shown and nothing is loaded.
        if (imageUri == null || StringUtils.isEmpty(imageUri.toString())) {
            onLoadFailed();
            return;
        }

        if (UriUtils.isHttpUri(imageUri)) {
            // Cancels any earlier download so that only one subscription is held in
            // loadSubscription.
            RxUtils.unsubscribeQuietly(loadSubscription);
            loadSubscription = loadImageFile()
                    .compose(RxUtils.<File>ioToMainTransformer())
                    .doOnSubscribe(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    })
                    .subscribe(new Subscriber<File>() {
                        @Override
                        public void onCompleted() {
                            // Success is recorded once the cached file has been handed to the
                            // view. Later decode errors still reach imageEventListener.
                            onLoadSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {
                            onLoadFailed();
                        }

                        @Override
                        public void onNext(File imageFile) {
                            imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imageFile.getAbsolutePath()).tilingEnabled());
                        }
                    });
        } else {
            // Non-HTTP URIs are passed as they are, and success is marked at once even though
            // decoding runs later. A failure then resets the flag through the listener.
            imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imageUri).tilingEnabled());
            onLoadSuccess();
        }
    }

    private void onLoadFailed() {
        // Clearing the flag lets the next onVisible retry, and it keeps the long-press save
        // disabled.
        imageLoaded = false;
        progressBar.setVisibility(View.GONE);

        Activity activity = getActivity();
        if (activity != null) {
            ToastUtils.showToast(activity, R.string.toast_image_load_failed);
        }
    }

    private void onLoadSuccess() {
        imageLoaded = true;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The extension comes from the original URI's last path segment, not from the downloaded file.
     * On a successful copy the media scanner is told about the new file, and the toast shows its
     * absolute path.
     */
    private void saveImage(File imageFile) {
        String ext = FileUtils.getExtension(imageUri.getLastPathSegment());
        File exportFile = createExportFile(ext);

        Activity activity = getActivity();

        if (FileUtils.copyFile(imageFile, exportFile)) {
            ImageCaptureUtils.notifyMediaScanner(getActivity(), Uri.fromFile(exportFile));

            if (activity != null) {
                ToastUtils.showToast(activity, activity.getString(R.string.toast_save_image_to_path, exportFile.getAbsoluteFile()));
            }
        } else if (activity != null) {
            ToastUtils.showToast(activity, R.string.toast_save_image_failed);
        }
    }

    private void showSaveMenu() {
        // The menu has a single entry, so index 0 in the click handler is the save action.
        String[] modeItems = new String[]{
                getResources().getString(R.string.save_to_local_storage),
        };

        android.support.v7.app.AlertDialog.Builder
                builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setItems(modeItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        saveToLocal();
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void saveToLocal() {
        // Saving is allowed only after a load has succeeded. Without mounted external storage,
        // only a toast is shown.
        if (!imageLoaded) {
            return;
        }

        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(getActivity(), R.string.toast_save_image_no_sdcard);
            return;
        }

        if (UriUtils.isHttpUri(imageUri)) {
            // The save reuses loadSubscription, so onInvisible also cancels a pending save
            // download. Its onCompleted only hides the progress bar and leaves imageLoaded
            // unchanged.
            RxUtils.unsubscribeQuietly(loadSubscription);
            loadSubscription = loadImageFile()
                    .compose(RxUtils.<File>ioToMainTransformer())
                    .doOnSubscribe(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    })
                    .subscribe(new Subscriber<File>() {
                        @Override
                        public void onCompleted() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);

                            Activity activity = ImagePageFragment.this.getActivity();
                            if (activity != null) {
                                ToastUtils.showToast(activity, R.string.toast_save_image_failed);
                            }
                        }

                        @Override
                        public void onNext(File imageFile) {
                            saveImage(imageFile);
                        }
                    });
        } else if (UriUtils.isFileUri(imageUri)) {
            // File URIs are copied directly from their path. Any other non-HTTP scheme falls
            // through both branches and saves nothing.
            saveImage(new File(imageUri.getPath()));
        }
    }

    /**
     * Each subscription starts a fresh Glide download at original size, emits the one file and
     * completes. Any exception goes to onError. get() blocks until the download is done, so
     * callers compose this with RxUtils.ioToMainTransformer before subscribing.
     */
    private Observable<File> loadImageFile() {
        return Observable.create(new Observable.OnSubscribe<File>() {

            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    subscriber.onNext(Glide.with(ImagePageFragment.this).load(imageUri).downloadOnly(Target.SIZE_ORIGINAL
                            , Target.SIZE_ORIGINAL)
                            .get());
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        });
    }

    /**
     * The directory is created when missing. With ext "jpg" and a current time of 12345 ms, the
     * prefix is "IMG_export_12345_" and the suffix is ".jpg". An empty extension gives no suffix.
     */
    private static File createExportFile(String ext) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return FileUtils.createTempFile("IMG_export_" + timeStamp + '_', StringUtils.isEmpty(ext) ? "" : ("." + ext), dir);
    }


    @Override
    protected void onVisible() {
        loadImage();
    }

    @Override
    protected void onInvisible() {
        RxUtils.unsubscribeQuietly(loadSubscription);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_gallery_pager, container, false);

        // The URI must be set here, before loadImage can run. LazyLoadFragment calls onVisible
        // only once a view exists, or from onResume.
        imageUri = getArguments().getParcelable("arg_image_uri");

        imageLayout = (FrameLayout) rootView.findViewById(R.id.layout_image);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.iv_scale);
        // Limits how far the image can be zoomed in. Magnification stops once the image would drop
        // below 80 dpi on screen.
        imageView.setMinimumDpi(80);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        imageView.setOnImageEventListener(imageEventListener);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu appears only when the image has loaded and
                // PermissionUtils.requestStorage returns true. Otherwise the menu may come later
                // through onRequestPermissionsResult. Returning true consumes the long press, so
                // the tap-to-close click does not also fire.
                if (imageLoaded && PermissionUtils.requestStorage(ImagePageFragment.this)) {
                    showSaveMenu();
                }
                return true;
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 10004 is handled. It shows the menu when verifyPermissions accepts the
        // results, and saveToLocal still checks imageLoaded.
        if (requestCode == 10004) {
            if (PermissionUtils.verifyPermissions(getActivity(), grantResults)) {
                showSaveMenu();
            }
        }
    }

}
