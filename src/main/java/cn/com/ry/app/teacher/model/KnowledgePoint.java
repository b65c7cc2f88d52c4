/*
 * A knowledge point made of three strings: name, frequency and weight. Gson fills it from JSON. As
 * a Parcelable it writes the three strings in that order, and the Parcel constructor reads them
 * back the same way. Unlike ExamPoint it has no numeric id, so two points differ only by their
 * text.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 知识点
 */
public class KnowledgePoint implements Parcelable {

    @SerializedName("name")
    public String name;
    @SerializedName("frequency")
    public String frequency;
    @SerializedName("weight")
    public String weight;

    public KnowledgePoint() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected KnowledgePoint(Parcel in) {
        name = in.readString();
        frequency = in.readString();
        weight = in.readString();
    }

    public static final Creator<KnowledgePoint> CREATOR = new Creator<KnowledgePoint>() {
        @Override
        public KnowledgePoint createFromParcel(Parcel in) {
            return new KnowledgePoint(in);
        }

        @Override
        public KnowledgePoint[] newArray(int size) {
            return new KnowledgePoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(frequency);
        dest.writeString(weight);
    }
}
