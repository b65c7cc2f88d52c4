/*
 * A student record that Gson reads and Parcels carry between screens. The Parcel layout
 * interleaves ints and strings: id, name, activated, masteryLevel, frequencyText, wqCount and
 * summaryUrl. A null string such as summaryUrl survives the round trip as null.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 学生
 */
public class Student implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    /**
     * 0 未激活，1 已激活
     */
    @SerializedName("activated")
    public int activated;
    /**
     * 掌握程度 1-4
     */
    @SerializedName("masteryLevel")
    public int masteryLevel;
    @SerializedName("frequencyText")
    public String frequencyText;
    @SerializedName("wqCount")
    public int wqCount;
    @SerializedName("summaryUrl")
    public String summaryUrl;

    public Student() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Student(Parcel in) {
        // Each read must match the type written at its position. Reading an int where a string was
        // written garbles every later field, because Parcel values carry no names.
        id = in.readInt();
        name = in.readString();
        activated = in.readInt();
        masteryLevel = in.readInt();
        frequencyText = in.readString();
        wqCount = in.readInt();
        summaryUrl = in.readString();
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(activated);
        dest.writeInt(masteryLevel);
        dest.writeString(frequencyText);
        dest.writeInt(wqCount);
        dest.writeString(summaryUrl);
    }
}
