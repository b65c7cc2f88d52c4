/*
 * Holds a detail string and the studentId it belongs to; a missing studentId reads as 0.
 */
package cn.com.ry.app.teacher.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * This is the response of stuAndOresTestList.
 */
public class TestDetailResponse extends BaseResponse {
    @SerializedName("detail")
    public String detail;
    @SerializedName("studentId")
    public int studentId;

    public TestDetailResponse() {
    }
}
