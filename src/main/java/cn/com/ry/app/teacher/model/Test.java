/*
 * Gson model of a test: a numeric id and its name.
 */
package cn.com.ry.app.teacher.model;

import com.google.gson.annotations.SerializedName;

/**
 * 试卷
 */
public class Test {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

    public Test() {
    }
}
