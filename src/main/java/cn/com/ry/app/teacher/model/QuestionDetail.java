/*
 * Holds the full detail of one question, including answers, solving steps, scores, grade,
 * favourite flags and a list of coordinate strings, mapped by Gson from the annotated JSON keys.
 * Instances move between Android components as a Parcelable. writeToParcel flattens the fields in
 * declaration order, and the Parcel constructor reads them back in that same order. The Parcel
 * format carries no field names, so these two methods are the only record of the layout and must
 * change together.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <p>题目信息</p>
 *
 */

public class QuestionDetail implements Parcelable {

    @SerializedName("testQuestionId")
    public int testQuestionId;
    @SerializedName("jeId")
    public String jeId;
    @SerializedName("jetId")
    public int jetId;
    @SerializedName("rightAnswer")
    public String rightAnswer;
    @SerializedName("rightAnswer2")
    public String rightAnswer2;
    @SerializedName("solveStep")
    public String solveStep;
    @SerializedName("teacherComments")
    public String teacherComments;
    @SerializedName("attent")
    public String attent;
    @SerializedName("rankPercent")
    public String rankPercent;
    @SerializedName("title")
    public String title;
    @SerializedName("title2")
    public String title2;
    @SerializedName("testDifficulty")
    public String testDifficulty;
    @SerializedName("wqStatu")
    public String wqStatu;
    @SerializedName("selfEvaluation")
    public String selfEvaluation;
    @SerializedName("selfeContent")
    public String selfeContent;
    @SerializedName("seId")
    public String seId;
    @SerializedName("avgScore")
    public float avgScore;
    @SerializedName("wqType")
    public String wqType;
    @SerializedName("gradeId")
    public String gradeId;
    @SerializedName("gradeNm")
    public String gradeNm;
    @SerializedName("questionTypeId")
    public int questionTypeId;
    @SerializedName("questionTypeNm")
    public String questionTypeNm;
    @SerializedName("stuAnswerTxt")
    public String stuAnswerTxt;
    @SerializedName("subjectiveFlg")
    public String subjectiveFlg;
    @SerializedName("score")
    public float score;
    @SerializedName("statu")
    public String statu;
    @SerializedName("wquestionSource")
    public int wquestionSource;
    @SerializedName("sourceName")
    public String sourceName;
    @SerializedName("delFlg")
    public int delFlg;
    // 是否可纠错
    @SerializedName("editFlg")
    public String editFlg;
    // 是否收藏
    @SerializedName("isFavor")
    public int isFavor;
    @SerializedName("favorFlg")
    public int favorFlg;

    // 坐标系
    @SerializedName("coord")
    public ArrayList<String> coord;

    /**
     * Gson can use this no-argument constructor. Any key missing from the JSON leaves its field at
     * the Java default of 0, 0.0 or null.
     */
    public QuestionDetail() {

    }

    /**
     * Each read mirrors the write at the same position below; for example, the fifth read,
     * rightAnswer2, matches the fifth write. Inserting a read here without the matching write
     * makes every later field take its neighbour's value.
     */
    protected QuestionDetail(Parcel in) {
        testQuestionId = in.readInt();
        jeId = in.readString();
        jetId = in.readInt();
        rightAnswer = in.readString();
        rightAnswer2 = in.readString();
        solveStep = in.readString();
        teacherComments = in.readString();
        attent = in.readString();
        rankPercent = in.readString();
        title = in.readString();
        title2 = in.readString();
        testDifficulty = in.readString();
        wqStatu = in.readString();
        selfEvaluation = in.readString();
        selfeContent = in.readString();
        seId = in.readString();
        // avgScore is one of only two float fields, along with score. Both its read and its write
        // must use the float calls, unlike the ints and strings around it.
        avgScore = in.readFloat();
        wqType = in.readString();
        gradeId = in.readString();
        gradeNm = in.readString();
        questionTypeId = in.readInt();
        questionTypeNm = in.readString();
        stuAnswerTxt = in.readString();
        subjectiveFlg = in.readString();
        score = in.readFloat();
        statu = in.readString();
        wquestionSource = in.readInt();
        sourceName = in.readString();
        delFlg = in.readInt();
        editFlg = in.readString();
        isFavor = in.readInt();
        favorFlg = in.readInt();
        // coord comes last in the layout and is read by createStringArrayList, which pairs with
        // writeStringList at the end of writeToParcel. It must stay the final entry unless both
        // sides move together.
        coord = in.createStringArrayList();
    }

    /**
     * CREATOR lets Android rebuild single instances and arrays from a Parcel, for example after a
     * QuestionDetail has been put into an Intent or Bundle.
     */
    public static final Creator<QuestionDetail> CREATOR = new Creator<QuestionDetail>() {
        @Override
        public QuestionDetail createFromParcel(Parcel in) {
            return new QuestionDetail(in);
        }

        @Override
        public QuestionDetail[] newArray(int size) {
            return new QuestionDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. flags is not used, so
     * every call produces the same output.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testQuestionId);
        dest.writeString(jeId);
        dest.writeInt(jetId);
        dest.writeString(rightAnswer);
        dest.writeString(rightAnswer2);
        dest.writeString(solveStep);
        dest.writeString(teacherComments);
        dest.writeString(attent);
        dest.writeString(rankPercent);
        dest.writeString(title);
        dest.writeString(title2);
        dest.writeString(testDifficulty);
        dest.writeString(wqStatu);
        dest.writeString(selfEvaluation);
        dest.writeString(selfeContent);
        dest.writeString(seId);
        dest.writeFloat(avgScore);
        dest.writeString(wqType);
        dest.writeString(gradeId);
        dest.writeString(gradeNm);
        dest.writeInt(questionTypeId);
        dest.writeString(questionTypeNm);
        dest.writeString(stuAnswerTxt);
        dest.writeString(subjectiveFlg);
        dest.writeFloat(score);
        dest.writeString(statu);
        dest.writeInt(wquestionSource);
        dest.writeString(sourceName);
        dest.writeInt(delFlg);
        dest.writeString(editFlg);
        dest.writeInt(isFavor);
        dest.writeInt(favorFlg);
        dest.writeStringList(coord);
    }
}
