/*
 * Carries the key returned by getWebTokenKey under webToken_Key, parsed by Gson and passed between
 * components as a Parcelable after the base envelope.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

public class WebTokenKeyResponse extends BaseResponse {

    @com.google.gson.annotations.SerializedName(value = "webToken_Key")
    public String webTokenKey;

    public WebTokenKeyResponse() {
    }

    protected WebTokenKeyResponse(Parcel in) {
        super(in);
        // Read in the same position writeToParcel writes it, right after the base strings; a null
        // key round-trips as null.
        webTokenKey = in.readString();
    }

    public static final Creator<WebTokenKeyResponse> CREATOR = new Creator<WebTokenKeyResponse>() {
        @Override
        public WebTokenKeyResponse createFromParcel(Parcel source) {
            return new WebTokenKeyResponse(source);
        }

        @Override
        public WebTokenKeyResponse[] newArray(int size) {
            return new WebTokenKeyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(webTokenKey);
    }
}
