/*
 * Gson maps the JSON tests array to Test objects, with BaseResponse fields alongside; a reply
 * without the array leaves tests null.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.Test;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of oresTestList.
 */
public class TestListResponse extends BaseResponse {
    @SerializedName("tests")
    public ArrayList<Test> tests;

    public TestListResponse() {
    }
}
