/*
 * Gson fills exams with Exam objects from the JSON exams array; the other fields come from
 * BaseResponse, and an absent array stays null.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.Exam;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of examList.
 */
public class ExamListResponse extends BaseResponse {
    @SerializedName("exams")
    public ArrayList<Exam> exams;

    public ExamListResponse() {
    }
}
