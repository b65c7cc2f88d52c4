/*
 * Holds one test question's content, id, link and type id. Gson fills it from the annotated keys,
 * and it is passed between components as a Parcelable.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 试题
 *
 */
public class TestQuestion implements Parcelable {

    // 题目内容
    @SerializedName("test_question_content")
    public String content;

    @SerializedName("test_question_id")
    public int questionId;

    // 题目url
    @SerializedName("tqUrl")
    public String url;

    @SerializedName("typic_tq_rytp_id")
    public int typicTypeId;

    public TestQuestion() {

    }

    /**
     * Reads String, int, String, int, in the order writeToParcel writes them. The Parcel stores no
     * names, so reordering only one side would hand each field another field's value.
     */
    protected TestQuestion(Parcel in) {
        content = in.readString();
        questionId = in.readInt();
        url = in.readString();
        typicTypeId = in.readInt();
    }

    public static final Creator<TestQuestion> CREATOR = new Creator<TestQuestion>() {
        @Override
        public TestQuestion createFromParcel(Parcel in) {
            return new TestQuestion(in);
        }

        @Override
        public TestQuestion[] newArray(int size) {
            return new TestQuestion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(questionId);
        dest.writeString(url);
        dest.writeInt(typicTypeId);
    }
}
