/*
 * Carries the list of PhaseSubject entries from the subjects key, parsed by Gson and passed
 * between components as a Parcelable after the base envelope.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.PhaseSubject;

import java.util.ArrayList;

public class SubjectsResponse extends BaseResponse {
    @com.google.gson.annotations.SerializedName(value = "subjects")
    public ArrayList<PhaseSubject> subjects;

    public SubjectsResponse() {
    }

    protected SubjectsResponse(Parcel in) {
        super(in);
        // Reads the list after the base strings, as writeToParcel writes it; a list written as
        // null reads back as null.
        subjects = in.createTypedArrayList(PhaseSubject.CREATOR);
    }

    public static final Creator<SubjectsResponse> CREATOR = new Creator<SubjectsResponse>() {
        @Override
        public SubjectsResponse createFromParcel(Parcel source) {
            return new SubjectsResponse(source);
        }

        @Override
        public SubjectsResponse[] newArray(int size) {
            return new SubjectsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(subjects);
    }
}
