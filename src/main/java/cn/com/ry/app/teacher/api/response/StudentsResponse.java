/*
 * Carries one page of students for a class, with the class name and a count, read by Gson from
 * classNm, count and students and passed on as a Parcelable.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.Student;

import java.util.ArrayList;

public class StudentsResponse extends BaseResponse {

    @com.google.gson.annotations.SerializedName(value = "classNm")
    public String className;
    /**
     * Stays 0 when the count key is absent.
     */
    @com.google.gson.annotations.SerializedName(value = "count")
    public int count;
    @com.google.gson.annotations.SerializedName(value = "students")
    public ArrayList<Student> students;

    public StudentsResponse() {
    }

    protected StudentsResponse(Parcel in) {
        super(in);
        // The parcel order is count, className, students, unlike the field declaration order.
        // writeToParcel follows the same sequence, and both must change together.
        count = in.readInt();
        className = in.readString();
        // Null when a null list was written.
        students = in.createTypedArrayList(Student.CREATOR);
    }

    public static final Creator<StudentsResponse> CREATOR = new Creator<StudentsResponse>() {
        @Override
        public StudentsResponse createFromParcel(Parcel source) {
            return new StudentsResponse(source);
        }

        @Override
        public StudentsResponse[] newArray(int size) {
            return new StudentsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(count);
        dest.writeString(className);
        dest.writeTypedList(students);
    }
}
