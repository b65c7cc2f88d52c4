/*
 * A catalog entry with an id and a name. Gson fills it from JSON, and as a Parcelable it travels
 * between Android components. writeToParcel writes id then name, and CREATOR rebuilds it through
 * the Parcel constructor, which must read the fields back in that same order.
 */
package cn.com.ry.app.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 习题册目录
 */
public class Catalog implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

    public Catalog() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Catalog(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            return new Catalog(in);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
