/*
 * Carries a single URL on top of the result envelope, read by Gson and passed between components
 * as a Parcelable, with url written and read after the base strings.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

/**
 * url maps from the server key ruiyunUrl.
 */
public class UrlResponse extends BaseResponse {
    @com.google.gson.annotations.SerializedName(value = "ruiyunUrl")
    public String url;

    public UrlResponse() {
    }

    protected UrlResponse(Parcel in) {
        super(in);
        // A null url is written and read back as null.
        url = in.readString();
    }

    public static final Creator<UrlResponse> CREATOR = new Creator<UrlResponse>() {
        @Override
        public UrlResponse createFromParcel(Parcel source) {
            return new UrlResponse(source);
        }

        @Override
        public UrlResponse[] newArray(int size) {
            return new UrlResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }
}
