/*
 * Gson model of one question in a list; id and questionId are separate numbers, and namePrefix is
 * kept apart from name.
 */
package cn.com.ry.app.teacher.model;

import com.google.gson.annotations.SerializedName;

/**
 * 试题
 */
public class Question {

    @SerializedName("id")
    public int id;
    @SerializedName("questionId")
    public int questionId;
    @SerializedName("namePrefix")
    public String namePrefix;
    @SerializedName("name")
    public String name;
    @SerializedName("number")
    public int number;

    public Question() {
    }
}
