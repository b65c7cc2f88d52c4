/*
 * Carries the imgUrl string of an upload reply; Gson leaves it null when the field is absent.
 */
package cn.com.ry.app.teacher.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * This is the response of uploadImage.
 */
public class ImageUploadResponse extends BaseResponse {
    @SerializedName("imgUrl")
    public String imgUrl;

    public ImageUploadResponse() {
    }
}
