/*
 * Starts the image crop screen with fixed JPEG output settings and reads the cropped image's Uri
 * from its result. startCrop uses request code 10103, and getCroppedUri only accepts a successful
 * result with that same code.
 */
package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.com.ry.app.common.ui.crop.CropImageActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

public class CropUtils {

    public static Uri getCroppedUri(int requestCode, int resultCode, Intent data) {
        Uri croppedUri = null;
        if (requestCode == 10103 && resultCode == Activity.RESULT_OK && data != null) {
            // The key "extra_output_uri" must match the extra under which the crop activity
            // returns its output.
            croppedUri = data.getParcelableExtra("extra_output_uri");
        }
        return croppedUri;
    }

    private static com.theartofdev.edmodo.cropper.CropImageOptions createCropOptions() {
        com.theartofdev.edmodo.cropper.CropImageOptions options = new com.theartofdev.edmodo.cropper.CropImageOptions();
        options.outputCompressFormat = Bitmap.CompressFormat.JPEG;
        options.outputCompressQuality = 90;
        options.noOutputImage = false;
        options.outputRequestWidth = 1024;
        options.outputRequestHeight = 1024;
        // RESIZE_INSIDE only shrinks the image, keeping its aspect ratio, so it fits within 1024
        // by 1024. For example, a 2048 by 1536 crop comes out as 1024 by 768.
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        return options;
    }

    public static void startCrop(Activity activity, Uri uri) {
        CropImageActivity.start(activity, 10103, uri, createCropOptions());
    }
}
