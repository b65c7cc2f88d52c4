/*
 * Hosts a CropImageView for one crop round trip. start launches it for a result, with a source Uri
 * and CropImageOptions as extras. onCreate reads them, applies the options, and loads the image
 * once storage permission is available. The done button saves the crop asynchronously to a new
 * .jpg in the public Pictures directory, and the view reports back through two listeners that are
 * attached only between onStart and onStop. A successful save returns RESULT_OK with the file Uri
 * under "extra_output_uri"; a load or crop failure shows a toast and finishes with the
 * RESULT_CANCELED set in onCreate.
 */
package cn.com.ry.app.common.ui.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.ui.BaseActivity;
import cn.com.ry.app.common.util.FileUtils;
import cn.com.ry.app.common.util.ImageCaptureUtils;
import cn.com.ry.app.common.util.PermissionUtils;
import cn.com.ry.app.common.util.ToastUtils;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import java.io.File;

/**
 * <p/>
 * This is just a wrapper around the CropImageView.<br>
 * Has the following responsibilities:<br>
 * 1. Put the resulting bitmap in the public pictures directory.<br>
 * 2. Pass the result uri back to the caller.<br>
 * 3. Handle permission to read external storage, if needed.<br>
 * 4. Show progress bar while loading/cropping, according to predefined options.<br>
 */
public class CropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    private CropImageView cropImageView;
    private Button cancelButton;
    private Button rotateButton;
    private Button doneButton;
    /**
     * The image to crop, read from the launching intent in onCreate; onRequestPermissionsResult
     * loads it later if permission is granted then.
     */
    private Uri sourceUri;
    /**
     * Options from the launching intent. applyCropOptions, cropImage and the rotate button all
     * dereference it, so it must be non-null.
     */
    private CropImageOptions cropOptions;

    /**
     * These extra keys must match the ones onCreate reads back with getParcelableExtra.
     */
    private static Intent createIntent(Context context, Uri sourceUri, CropImageOptions cropOptions) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("extra_crop_image_uri", sourceUri);
        intent.putExtra("extra_crop_image_options", cropOptions);
        return intent;
    }

    /**
     * The caller's onActivityResult gets requestCode back with either RESULT_OK and an
     * "extra_output_uri" extra, or RESULT_CANCELED.
     */
    public static void start(Activity activity, int requestCode, Uri sourceUri, CropImageOptions cropOptions) {
        activity.startActivityForResult(createIntent(activity, sourceUri, cropOptions), requestCode);
    }

    // Private methods

    /**
     * Set the cropped image uri as result and finish.<br>
     *
     * @param uri the result bitmap file uri
     */
    private void finishWithResult(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("extra_output_uri", uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Apply crop options on the cropping view.
     */
    private void applyCropOptions() {
        // Called from onCreate only after cropImageView has been found and cropOptions read, since
        // both are dereferenced here.
        cropImageView.setScaleType(cropOptions.scaleType);
        cropImageView.setCropShape(cropOptions.cropShape);
        cropImageView.setGuidelines(cropOptions.guidelines);
        cropImageView.setAspectRatio(cropOptions.aspectRatioX, cropOptions.aspectRatioY);
        cropImageView.setFixedAspectRatio(cropOptions.fixAspectRatio);
        cropImageView.setMultiTouchEnabled(cropOptions.multiTouchEnabled);
        cropImageView.setShowCropOverlay(cropOptions.showCropOverlay);
        cropImageView.setShowProgressBar(cropOptions.showProgressBar);
        cropImageView.setAutoZoomEnabled(cropOptions.autoZoomEnabled);
        cropImageView.setMaxZoom(cropOptions.maxZoom);
    }

    /**
     * Execute crop image and save the result output file in the public pictures directory.
     */
    private void cropImage() {
        // With noOutputImage set, nothing is written and the caller gets RESULT_OK with a null uri
        // extra.
        if (cropOptions.noOutputImage) {
            finishWithResult(null);
        } else {
            // get the state of the external storage
            String state = Environment.getExternalStorageState();
            // When storage is not mounted, the toast is the only response and the activity stays
            // open.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                // Check for no sdcard.
                ToastUtils.showToast(this, R.string.crop_image_no_sdcard);
            } else {
                // createOutputUri creates the directory if needed, and returns the file uri.
                Uri destinationUri = createOutputUri();
                if (destinationUri != null) {
                    // The save runs asynchronously. Its outcome arrives in onCropImageComplete,
                    // which returns the Uri or shows a failure toast.
                    cropImageView.saveCroppedImageAsync(destinationUri, cropOptions.outputCompressFormat, cropOptions.outputCompressQuality, cropOptions.outputRequestWidth, cropOptions.outputRequestHeight,
                            cropOptions.outputRequestSizeOptions);
                }
            }
        }
    }

    /**
     * Create Uri to save the cropped image to file.<br>
     */
    private static Uri createOutputUri() {
        // The millisecond timestamp makes the prefix "cropped_<millis>_". That prefix, the .jpg
        // suffix and the Pictures directory go to FileUtils.createTempFile, and Uri.fromFile turns
        // the file into a file Uri.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String fileName = "cropped_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        return Uri.fromFile(FileUtils.createTempFile(fileName, ".jpg", storageDir));
    }

    /*
     * Implementation of CropImageView listeners.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Handle load failure
        if (view.getCropRect() == null || uri == null || error != null) {
            // Finishing here leaves the RESULT_CANCELED set in onCreate as the caller's result.
            ToastUtils.showToast(this, R.string.crop_image_load_failed);
            finish();
        }
    }
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Handle cropping result
        if (result.isSuccessful()) {
            Uri uri = result.getUri();
            // The saved file's Uri is passed to ImageCaptureUtils.notifyMediaScanner before it is
            // returned to the caller.
            ImageCaptureUtils.notifyMediaScanner(this, uri);
            finishWithResult(uri);
        } else {
            // On failure the result stays RESULT_CANCELED, as set in onCreate.
            ToastUtils.showToast(this, R.string.crop_image_failed);
            finish();
        }
    }

    /*
     * Implementation of Activity life cycle methods.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Intent initial = getIntent();
        if (initial == null) {
            finish();
        } else {
            // Both extras are the ones written by createIntent.
            sourceUri = initial.getParcelableExtra("extra_crop_image_uri");
            cropOptions = initial.getParcelableExtra("extra_crop_image_options");

            cropImageView = (CropImageView) findViewById(R.id.iv_crop);
            applyCropOptions();

            cancelButton = (Button) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            doneButton = (Button) findViewById(R.id.btn_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cropImage();
                }
            });

            rotateButton = (Button) findViewById(R.id.btn_rotate);
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click rotates by the fixed cropOptions.rotationDegrees, so repeated
                    // clicks add up.
                    cropImageView.rotateImage(cropOptions.rotationDegrees);
                }
            });


            // Loading happens only on a fresh start, not when the activity is recreated with saved
            // state. If requestStoragePermission returns false, loading waits for
            // onRequestPermissionsResult.
            if (savedInstanceState == null) {
                if (PermissionUtils.requestStoragePermission(this)) {
                    cropImageView.setImageUriAsync(sourceUri);
                }
            }

            // The result stays cancelled until cropping completes.
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage permission request
        if (requestCode == 10002) {
            if (PermissionUtils.verifyPermissions(this, grantResults)) {
                cropImageView.setImageUriAsync(sourceUri);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached here and cleared in onStop, so load and crop callbacks reach this
        // activity only while it is started.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

}
