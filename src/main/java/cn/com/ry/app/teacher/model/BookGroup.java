/*
 * Groups a titled list of AidBook objects into one Parcelable. Each book is written and rebuilt
 * through AidBook's own parcel code.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 习题册分组
 *
 */
public class BookGroup implements Parcelable {

    /**
     * 分组名称
     */
    public String groupName;
    /**
     * 习题册
     */
    public ArrayList<AidBook> books;

    public BookGroup() {
    }

    protected BookGroup(Parcel in) {
        groupName = in.readString();
        // Pairs with writeTypedList below, and each element is rebuilt through AidBook.CREATOR.
        // AidBook's own read order and write order must therefore also agree.
        books = in.createTypedArrayList(AidBook.CREATOR);
    }

    public static final Creator<BookGroup> CREATOR = new Creator<BookGroup>() {
        @Override
        public BookGroup createFromParcel(Parcel in) {
            return new BookGroup(in);
        }

        @Override
        public BookGroup[] newArray(int size) {
            return new BookGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeTypedList(books);
    }
}
