/*
 * Carries a subject id and display name, filled by Gson from the phase_subject_id and subject_nm
 * keys, and passed between components as a Parcelable.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 学科
 *
 */
public class PhaseSubject implements Parcelable {

    @SerializedName("phase_subject_id")
    public int phaseSubjectId;
    @SerializedName("subject_nm")
    public String subjectName;

    public PhaseSubject() {
    }

    /**
     * Reads the int id first and then the name string, matching writeToParcel. A new field must be
     * added at the same position in both methods.
     */
    protected PhaseSubject(Parcel in) {
        phaseSubjectId = in.readInt();
        subjectName = in.readString();
    }

    public static final Creator<PhaseSubject> CREATOR = new Creator<PhaseSubject>() {
        @Override
        public PhaseSubject createFromParcel(Parcel in) {
            return new PhaseSubject(in);
        }

        @Override
        public PhaseSubject[] newArray(int size) {
            return new PhaseSubject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(phaseSubjectId);
        dest.writeString(subjectName);
    }
}
