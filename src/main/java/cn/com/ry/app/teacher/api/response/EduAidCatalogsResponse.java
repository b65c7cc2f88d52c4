/*
 * Carries one page of a book's catalogs with the book's name and a count, parsed by Gson from the
 * SerializedName keys and passed between components as a Parcelable. The Parcel constructor reads
 * the base fields, catalogs, bookName and count in the same order writeToParcel writes them.
 * Changing one side alone shifts every later field.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.Catalog;

import java.util.ArrayList;

public class EduAidCatalogsResponse extends BaseResponse{

    @com.google.gson.annotations.SerializedName(value = "count")
    public int count;
    @com.google.gson.annotations.SerializedName(value = "edu_aid_book_nm")
    public String bookName;
    @com.google.gson.annotations.SerializedName(value = "catalogs")
    public ArrayList<Catalog> catalogs;


    public EduAidCatalogsResponse() {
    }

    protected EduAidCatalogsResponse(Parcel in) {
        super(in);
        // Returns null when writeTypedList was given a null list, so an absent catalogs key
        // survives the round trip.
        catalogs = in.createTypedArrayList(Catalog.CREATOR);
        bookName = in.readString();
        count = in.readInt();
    }

    public static final Creator<EduAidCatalogsResponse> CREATOR = new Creator<EduAidCatalogsResponse>() {
        @Override
        public EduAidCatalogsResponse createFromParcel(Parcel source) {
            return new EduAidCatalogsResponse(source);
        }

        @Override
        public EduAidCatalogsResponse[] newArray(int size) {
            return new EduAidCatalogsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(catalogs);
        dest.writeString(bookName);
        dest.writeInt(count);
    }
}
