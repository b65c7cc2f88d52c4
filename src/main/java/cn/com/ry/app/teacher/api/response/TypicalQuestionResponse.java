/*
 * Reads the questions key as TestQuestion objects, whereas QuestionListResponse reads the same key
 * as Question; BaseResponse supplies the common fields.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.TestQuestion;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of getTypicalTqs.
 */
public class TypicalQuestionResponse extends BaseResponse {
    @SerializedName("questions")
    public ArrayList<TestQuestion> questions;

    public TypicalQuestionResponse() {
    }
}
