package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.ClassItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of getClasses.
 */
public class ClassListResponse extends BaseResponse {
    @SerializedName("classes")
    public ArrayList<ClassItem> classes;

    public ClassListResponse() {
    }

    /**
     * Reads the base fields, then classes, matching writeToParcel.
     */
    protected ClassListResponse(Parcel in) {
        super(in);
        classes = in.createTypedArrayList(ClassItem.CREATOR);
    }

    public static final Creator<ClassListResponse> CREATOR = new Creator<ClassListResponse>() {
        @Override
        public ClassListResponse createFromParcel(Parcel source) {
            return new ClassListResponse(source);
        }

        @Override
        public ClassListResponse[] newArray(int size) {
            return new ClassListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(classes);
    }
}
