/*
 * One exam point as Gson reads it: a numeric testPointId, plus name, frequency and weight kept as
 * the strings sent. It is a Parcelable, so it can travel inside ExamPointGroup's list. The Parcel
 * holds testPointId, name, frequency and weight in that order.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 考点
 */
public class ExamPoint implements Parcelable {

    @SerializedName("testPointId")
    public int testPointId;
    @SerializedName("name")
    public String name;
    @SerializedName("frequency")
    public String frequency;
    @SerializedName("weight")
    public String weight;

    public ExamPoint() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected ExamPoint(Parcel in) {
        // A null string written by writeString reads back as null, so absent JSON fields survive
        // the round trip.
        testPointId = in.readInt();
        name = in.readString();
        frequency = in.readString();
        weight = in.readString();
    }

    public static final Creator<ExamPoint> CREATOR = new Creator<ExamPoint>() {
        @Override
        public ExamPoint createFromParcel(Parcel in) {
            return new ExamPoint(in);
        }

        @Override
        public ExamPoint[] newArray(int size) {
            return new ExamPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testPointId);
        dest.writeString(name);
        dest.writeString(frequency);
        dest.writeString(weight);
    }
}
