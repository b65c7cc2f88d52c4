/*
 * Carries two lists for one question: QuestionDetail items under swqvList and KnowledgePoint items
 * under swqkpaList, read by Gson and passed on as a Parcelable. writeToParcel puts questionVideos
 * before knowledgePoints after the base fields, and the Parcel constructor reads them back in that
 * order. Swapping one side alone hands each list the other's bytes.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.KnowledgePoint;
import cn.com.ry.app.teacher.model.QuestionDetail;

import java.util.ArrayList;

public class QuestionDetailResponse extends BaseResponse {
    @com.google.gson.annotations.SerializedName(value = "swqvList")
    public ArrayList<QuestionDetail> questionVideos;
    @com.google.gson.annotations.SerializedName(value = "swqkpaList")
    public ArrayList<KnowledgePoint> knowledgePoints;


    public QuestionDetailResponse() {
    }

    protected QuestionDetailResponse(Parcel in) {
        super(in);
        // Either list may come back null if it was null when written.
        questionVideos = in.createTypedArrayList(QuestionDetail.CREATOR);
        knowledgePoints = in.createTypedArrayList(KnowledgePoint.CREATOR);
    }

    public static final Creator<QuestionDetailResponse> CREATOR = new Creator<QuestionDetailResponse>() {
        @Override
        public QuestionDetailResponse createFromParcel(Parcel source) {
            return new QuestionDetailResponse(source);
        }

        @Override
        public QuestionDetailResponse[] newArray(int size) {
            return new QuestionDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(questionVideos);
        dest.writeTypedList(knowledgePoints);
    }
}
