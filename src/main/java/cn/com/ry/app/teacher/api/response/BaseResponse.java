package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * These result fields are shared by every response. Subclasses write them first in their parcels
 * and read them first.
 */
public class BaseResponse implements Parcelable {
    @com.google.gson.a.c_2(a = "result_code")
    public String resultCode;
    @com.google.gson.a.c_2(a = "return_msg")
    public String returnMsg;

    public BaseResponse() {
    }

    /**
     * Read order must match writeToParcel: resultCode, then returnMsg.
     */
    protected BaseResponse(Parcel in) {
        resultCode = in.readString();
        returnMsg = in.readString();
    }

    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };

    /**
     * Fills only the two result fields. Any other data is left for the calling deserializer to
     * set.
     */
    public void readFromJson(com.google.gson.k element){
        com.google.gson.n object = element.k();
        resultCode = object.a("result_code").b();
        returnMsg = object.a("return_msg").b();
    }

    // "10000" is the result code of a successful request
    public boolean isSuccess(){
        // This is an exact string match, so any other code counts as a failure.
        return resultCode.equals("10000");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultCode);
        dest.writeString(returnMsg);
    }
}
