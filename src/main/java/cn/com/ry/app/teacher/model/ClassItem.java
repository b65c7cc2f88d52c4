/*
 * A class record that Gson fills and screens pass to one another as a Parcelable. The Parcel holds
 * classId, className and classKey in that order. Parcel values carry no names, so a field added to
 * writeToParcel must be read at the same position in the Parcel constructor, or every later field
 * shifts. A null string survives the round trip as null.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 班级
 */
public class ClassItem implements Parcelable {

    @SerializedName("classId")
    public int classId;
    @SerializedName("className")
    public String className;
    /**
     * 班级页面地址，其后拼接 webToken_Key
     */
    @SerializedName("classKey")
    public String classKey;

    public ClassItem() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected ClassItem(Parcel in) {
        classId = in.readInt();
        className = in.readString();
        classKey = in.readString();
    }

    public static final Creator<ClassItem> CREATOR = new Creator<ClassItem>() {
        @Override
        public ClassItem createFromParcel(Parcel in) {
            return new ClassItem(in);
        }

        @Override
        public ClassItem[] newArray(int size) {
            return new ClassItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(classId);
        dest.writeString(className);
        dest.writeString(classKey);
    }
}
