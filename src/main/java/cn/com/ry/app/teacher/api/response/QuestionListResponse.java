/*
 * The JSON questions array becomes a list of Question objects; BaseResponse holds the shared
 * fields, and a missing array leaves the list null.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.Question;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of questionsList.
 */
public class QuestionListResponse extends BaseResponse {
    @SerializedName("questions")
    public ArrayList<Question> questions;

    public QuestionListResponse() {
    }
}
