/*
 * Holds the result_code and return_msg envelope that every reply type here extends. Gson fills it
 * through the SerializedName keys, or custom deserializers fill it with readFromJson, and it moves
 * between Android components as a Parcelable. Subclasses call super first in both directions, so
 * these two strings always lead the parcel.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponse implements Parcelable {
    @com.google.gson.annotations.SerializedName(value = "result_code")
    public String resultCode;
    @com.google.gson.annotations.SerializedName(value = "return_msg")
    public String returnMsg;

    public BaseResponse() {
    }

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
     * Throws if either key is missing, since get then returns null, or if it holds a JSON null or
     * an object.
     */
    public void readFromJson(com.google.gson.JsonElement element){
        com.google.gson.JsonObject object = element.getAsJsonObject();
        resultCode = object.get("result_code").getAsString();
        returnMsg = object.get("return_msg").getAsString();
    }

    // "10000" is the result code of a successful request
    public boolean isSuccess(){
        // Throws NullPointerException when resultCode is null.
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
