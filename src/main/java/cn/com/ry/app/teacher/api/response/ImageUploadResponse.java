package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * This is the response of uploadImage.
 */
public class ImageUploadResponse extends BaseResponse {
    @SerializedName("imgUrl")
    public String imgUrl;

    public ImageUploadResponse() {
    }

    /**
     * Reads the base fields, then imgUrl, matching writeToParcel.
     */
    protected ImageUploadResponse(Parcel in) {
        super(in);
        imgUrl = in.readString();
    }

    public static final Creator<ImageUploadResponse> CREATOR = new Creator<ImageUploadResponse>() {
        @Override
        public ImageUploadResponse createFromParcel(Parcel source) {
            return new ImageUploadResponse(source);
        }

        @Override
        public ImageUploadResponse[] newArray(int size) {
            return new ImageUploadResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imgUrl);
    }
}
