/*
 * Holds checkUpdate's reply: a force flag, update_date, update_desc and update_url, read by Gson
 * and passed on as a Parcelable. Two helpers turn the raw values into decisions. After the base
 * fields, the parcel order of forceFlg, updateDate, updateDesc and updateUrl must match in both
 * directions.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

public class UpdateResponse extends BaseResponse {
    @com.google.gson.annotations.SerializedName(value = "force_flg")
    public int forceFlg;
    @com.google.gson.annotations.SerializedName(value = "update_date")
    public String updateDate;
    @com.google.gson.annotations.SerializedName(value = "update_desc")
    public String updateDesc;
    @com.google.gson.annotations.SerializedName(value = "update_url")
    public String updateUrl;

    public UpdateResponse() {
    }

    protected UpdateResponse(Parcel in) {
        super(in);
        forceFlg = in.readInt();
        updateDate = in.readString();
        updateDesc = in.readString();
        updateUrl = in.readString();
    }

    public static final Creator<UpdateResponse> CREATOR = new Creator<UpdateResponse>() {
        @Override
        public UpdateResponse createFromParcel(Parcel source) {
            return new UpdateResponse(source);
        }

        @Override
        public UpdateResponse[] newArray(int size) {
            return new UpdateResponse[size];
        }
    };

    // Any result code other than "38001" counts as not blocked
    public boolean isNotBlocked(){
        // Throws NullPointerException when resultCode is null.
        return !resultCode.equals("38001");
    }

    public boolean isForceUpdate(){
        // Only 1 forces an update. A value of 0, any other value, or a missing force_flg, which
        // leaves the int at 0, does not.
        return forceFlg == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(forceFlg);
        dest.writeString(updateDate);
        dest.writeString(updateDesc);
        dest.writeString(updateUrl);
    }
}
