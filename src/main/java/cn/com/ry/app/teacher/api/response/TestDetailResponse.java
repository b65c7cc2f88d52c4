package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * This is the response of stuAndOresTestList.
 */
public class TestDetailResponse extends BaseResponse {
    @SerializedName("detail")
    public String detail;
    @SerializedName("studentId")
    public int studentId;

    public TestDetailResponse() {
    }

    /**
     * Reads the base fields, then detail, studentId, matching writeToParcel.
     */
    protected TestDetailResponse(Parcel in) {
        super(in);
        detail = in.readString();
        studentId = in.readInt();
    }

    public static final Creator<TestDetailResponse> CREATOR = new Creator<TestDetailResponse>() {
        @Override
        public TestDetailResponse createFromParcel(Parcel source) {
            return new TestDetailResponse(source);
        }

        @Override
        public TestDetailResponse[] newArray(int size) {
            return new TestDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(detail);
        dest.writeInt(studentId);
    }
}
