package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.com.ry.app.common.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCaptureUtils {

    // Used to generate a temp file name as prefix for pretty sure unique.
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");

    private static Intent createPickIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return Intent.createChooser(intent, context.getString(R.string.choose_image));
    }

    /**
     * Launches the camera to capture an image into a new file.
     *
     * @param activity Host activity
     * @param authority Authority used to build the image uri
     * @return the image uri, or null if external storage is not mounted
     */
    public static Uri captureImage(Activity activity, String authority) {
        // Returns the uri even if no camera app was found. In that case nothing was launched and
        // no result will arrive.
        Uri imageUri = createImageUri(activity, authority);
        if (imageUri == null) {
            ToastUtils.showToast(activity, R.string.launch_camera_no_sdcard);
        } else {
            Intent intent = createCaptureIntent(activity, imageUri);
            if (intent == null) {
                ToastUtils.showToast(activity, R.string.launch_camera_failed);
            } else {
                // 10101 is the code ImagePicker.onActivityResult matches for the camera.
                activity.startActivityForResult(intent, 10101);
            }
        }
        return imageUri;
    }

    /**
     * Creates a uri for a new image file in the public pictures directory.
     *
     * @param context The context
     * @param authority Authority used to build the image uri
     * @return the image uri, or null if external storage is not mounted
     */
    private static Uri createImageUri(Context context, String authority) {
        Uri imageUri = null;
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            // Get temp file folder
            File folder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // The mkdirs result is not checked; the file name is generated either way.
            if (!folder.exists()) {
                // noinspection ResultOfMethodCallIgnored
                folder.mkdirs();
            }

            // The name is built from "IMG_", the timestamp, "_", random digits and ".jpg". The
            // file itself is not created here.
            File imageFile = FileUtils.createTempFile(
                    "IMG_" + fileNameFormat.format(new Date()) + "_",
                    ".jpg",
                    folder);

            imageUri = UriUtils.getUriForFile(context, authority, imageFile);
        }
        return imageUri;
    }

    /**
     * Starts a chooser to pick an image.
     *
     * @param activity Host activity
     */
    public static void pickImage(Activity activity) {
        Intent intent = createPickIntent(activity);
        // 10102 is the code ImagePicker.onActivityResult matches for the picker.
        activity.startActivityForResult(intent, 10102);
    }

    /**
     * Notify phone system that a new image has been created.
     *
     * @param context Your context
     * @param uri The captured uri
     */
    public static void notifyMediaScanner(Context context, Uri uri) {
        // A null uri sends nothing.
        if (uri != null) {
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(uri);
            context.sendBroadcast(scanFileIntent);
        }
    }

    /**
     * Create a camera intent use for getting photo.
     *
     * @param context The context
     * @param imageUri Uri the camera writes the photo to
     * @return Intent to capture photo, or null if no camera app is available
     */
    private static Intent createCaptureIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no installed app handles ACTION_IMAGE_CAPTURE.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Set the capture file URI, so that camera can write to the file
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The grant flags let the camera app write to and read from the uri it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = null;
        }
        return intent;
    }
}
