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
        // 10103 must match the request code used by startCrop. Any other code, a cancelled result
        // or missing data gives null.
        if (requestCode == 10103 && resultCode == Activity.RESULT_OK && data != null) {
            // The key must match the one the crop screen puts its output uri under.
            croppedUri = data.getParcelableExtra("extra_output_uri");
        }
        return croppedUri;
    }

    private static com.theartofdev.edmodo.cropper.e createCropOptions() {
        com.theartofdev.edmodo.cropper.e options = new com.theartofdev.edmodo.cropper.e();
        options.G = Bitmap.CompressFormat.JPEG;
        options.H = 90;
        options.L = false;
        options.I = 1024;
        options.J = 1024;
        options.K = CropImageView.h.RESIZE_INSIDE;
        return options;
    }

    /**
     * The result arrives in the caller's onActivityResult; read it with getCroppedUri.
     */
    public static void startCrop(Activity activity, Uri uri) {
        CropImageActivity.start(activity, 10103, uri, createCropOptions());
    }
}
