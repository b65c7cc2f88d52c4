/*
 * Gson reads the JSON books array into AidBook objects, and BaseResponse supplies the shared
 * fields; a missing array leaves books null.
 */
package cn.com.ry.app.teacher.api.response;

import cn.com.ry.app.teacher.model.AidBook;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This is the response of getEduAidBooks.
 */
public class AidBooksResponse extends BaseResponse {
    @SerializedName("books")
    public ArrayList<AidBook> books;

    public AidBooksResponse() {
    }
}
