/*
 * Gson model of an exam; unlike the Parcelable models it is never written to a Parcel. Its id is
 * text, while jeId is a number.
 */
package cn.com.ry.app.teacher.model;

import com.google.gson.annotations.SerializedName;

/**
 * 考试
 */
public class Exam {

    @SerializedName("id")
    public String id;
    @SerializedName("jeId")
    public int jeId;
    @SerializedName("name")
    public String name;
    @SerializedName("time")
    public String time;
    /**
     * 0 不显示红点
     */
    @SerializedName("dotFlag")
    public int dotFlag;

    public Exam() {
    }
}
