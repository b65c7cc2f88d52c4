/*
 * Holds one exercise book entry. Gson fills it from JSON using the annotated keys, and it is
 * passed between Android components as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 习题册子
 */
public class AidBook implements Parcelable {

    @SerializedName("edu_aid_book_id")
    public int id;
    @SerializedName("edu_aid_book_nm")
    public String name;
    @SerializedName("keyFlg")
    public int keyFlag;
    @SerializedName("publish_ym")
    public String publishYm;

    /**
     * extra
     */
    public int extra;

    /**
     * Gson can build instances through this no-argument constructor. Fields whose keys are missing
     * from the JSON keep their Java defaults.
     */
    public AidBook() {
    }

    /**
     * The reads must follow writeToParcel's order: int, String, int, String, int. Swapping two
     * reads would give later fields the wrong values.
     */
    protected AidBook(Parcel in) {
        id = in.readInt();
        name = in.readString();
        keyFlag = in.readInt();
        publishYm = in.readString();
        extra = in.readInt();
    }

    public static final Creator<AidBook> CREATOR = new Creator<AidBook>() {
        @Override
        public AidBook createFromParcel(Parcel in) {
            return new AidBook(in);
        }

        @Override
        public AidBook[] newArray(int size) {
            return new AidBook[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(keyFlag);
        dest.writeString(publishYm);
        dest.writeInt(extra);
    }
}
