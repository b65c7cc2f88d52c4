/*
 * Gson model of a wrongly answered question; testQuestionId and cursor are text and jeId is a
 * number. date is a long, so millisecond values fit.
 */
package cn.com.ry.app.teacher.model;

import com.google.gson.annotations.SerializedName;

/**
 * 错题
 */
public class WrongQuestion {

    @SerializedName("testQuestionId")
    public String testQuestionId;
    @SerializedName("jeId")
    public int jeId;
    @SerializedName("cursor")
    public String cursor;
    @SerializedName("questionImage")
    public String questionImage;
    @SerializedName("title")
    public String title;
    /**
     * 时间（毫秒）
     */
    @SerializedName("date")
    public long date;

    public WrongQuestion() {
    }
}
