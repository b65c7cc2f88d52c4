package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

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

    /**
     * Reads the base fields, then books, matching writeToParcel.
     */
    protected AidBooksResponse(Parcel in) {
        super(in);
        books = in.createTypedArrayList(AidBook.CREATOR);
    }

    public static final Creator<AidBooksResponse> CREATOR = new Creator<AidBooksResponse>() {
        @Override
        public AidBooksResponse createFromParcel(Parcel source) {
            return new AidBooksResponse(source);
        }

        @Override
        public AidBooksResponse[] newArray(int size) {
            return new AidBooksResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(books);
    }
}
