/*
 * Lets the user take a photo or choose one from the album, then reports the Uri to the host
 * activity. pick() clears the stored Uri and shows a two-item dialog. The camera item stores the
 * target Uri from ImageCaptureUtils.captureImage under request 10101, and the album item starts
 * the picker under 10102. The host must forward onActivityResult, which delivers the Uri through
 * notifyImageSelected. It should also call saveState and restoreState so the camera Uri survives
 * the activity being recreated while the camera is open.
 */
package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.ry.app.common.R;

public class ImagePicker {

    private final Activity activity;
    private final String authority;
    /**
     * For the camera, this holds the file the photo will be written to, set before launch. After a
     * successful album pick, it holds the picked Uri.
     */
    private Uri imageUri;

    private ImagePicker(Activity activity, String authority) {
        this.activity = activity;
        this.authority = authority;
    }

    public static ImagePicker create(Activity activity, String authority) {
        return new ImagePicker(activity, authority);
    }

    private void notifyImageSelected(Uri uri) {
        try {
            // If the activity does not implement ImageCallback, the cast fails and the selection
            // is silently dropped.
            ImageCallback callback = (ImageCallback) activity;
            callback.onImageSelected(uri);
        } catch (ClassCastException e) {
            // Ignored
        }
    }

    private void showPickerDialog() {
        String[] items = new String[] {
                activity.getString(R.string.capture_image),
                activity.getString(R.string.choose_image_from_album)
        };

        new android.support.v7.app.AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // captureImage returns null when storage is not mounted, which
                                // leaves imageUri null, so a later camera result is ignored.
                                imageUri = ImageCaptureUtils.captureImage(activity, authority);
                                break;
                            case 1:
                                ImageCaptureUtils.pickImage(activity);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    public void pick() {
        imageUri = null;
        showPickerDialog();
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("key_image_picker_image_uri");
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == 10101) {
            // Camera
            if (resultCode == Activity.RESULT_OK && imageUri != null) {
                ImageCaptureUtils.notifyMediaScanner(activity, imageUri);
                notifyImageSelected(imageUri);
            }
        } else if (requestCode == 10102) {
            // Picker
            if (resultCode == Activity.RESULT_OK && data != null) {
                imageUri = data.getData();
                notifyImageSelected(imageUri);
            }
        } else {
            // Returning false lets the caller handle request codes this picker does not own.
            handled = false;
        }
        return handled;
    }

    public void saveState(Bundle outState) {
        // The key must match the one read in restoreState.
        outState.putParcelable("key_image_picker_image_uri", imageUri);
    }
}
