/*
 * A titled group of exam points. The title is written first and then the list. writeTypedList
 * flattens each point with ExamPoint.writeToParcel, and createTypedArrayList rebuilds them through
 * ExamPoint.CREATOR, so both sides depend on ExamPoint's own layout.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 考点分组
 */
public class ExamPointGroup implements Parcelable {

    @SerializedName("title")
    public String title;
    @SerializedName("examPoints")
    public ArrayList<ExamPoint> examPoints;

    public ExamPointGroup() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected ExamPointGroup(Parcel in) {
        title = in.readString();
        // A null list written by writeTypedList reads back as null, not as an empty list.
        examPoints = in.createTypedArrayList(ExamPoint.CREATOR);
    }

    public static final Creator<ExamPointGroup> CREATOR = new Creator<ExamPointGroup>() {
        @Override
        public ExamPointGroup createFromParcel(Parcel in) {
            return new ExamPointGroup(in);
        }

        @Override
        public ExamPointGroup[] newArray(int size) {
            return new ExamPointGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(examPoints);
    }
}
