/*
 * An activity implements this to receive the Uri that ImagePicker selects.
 */
package cn.com.ry.app.common.util;

import android.net.Uri;

public interface ImageCallback {

    void onImageSelected(Uri uri);
}
