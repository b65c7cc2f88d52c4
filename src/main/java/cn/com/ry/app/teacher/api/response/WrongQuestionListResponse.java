/*
 * Reads the JSON questions array as WrongQuestion objects, with BaseResponse's fields alongside; a
 * reply without the array leaves questions null.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.WrongQuestion;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of noteQuestions.
 */
public class WrongQuestionListResponse extends BaseResponse {
    @SerializedName("questions")
    public ArrayList<WrongQuestion> questions;

    public WrongQuestionListResponse() {
    }
}
