package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.TestQuestion;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of getTypicalTqs.
 */
public class TypicalQuestionResponse extends BaseResponse {
    @SerializedName("questions")
    public ArrayList<TestQuestion> questions;

    public TypicalQuestionResponse() {
    }

    /**
     * Reads the base fields, then questions, matching writeToParcel.
     */
    protected TypicalQuestionResponse(Parcel in) {
        super(in);
        questions = in.createTypedArrayList(TestQuestion.CREATOR);
    }

    public static final Creator<TypicalQuestionResponse> CREATOR = new Creator<TypicalQuestionResponse>() {
        @Override
        public TypicalQuestionResponse createFromParcel(Parcel source) {
            return new TypicalQuestionResponse(source);
        }

        @Override
        public TypicalQuestionResponse[] newArray(int size) {
            return new TypicalQuestionResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(questions);
    }
}
