/*
 * Response whose classes array Gson reads into ClassItem objects on top of BaseResponse's fields;
 * an absent array leaves classes null.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.ClassItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of getClasses.
 */
public class ClassListResponse extends BaseResponse {
    @SerializedName("classes")
    public ArrayList<ClassItem> classes;

    public ClassListResponse() {
    }
}
