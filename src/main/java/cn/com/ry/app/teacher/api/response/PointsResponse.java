/*
 * Carries a catalog's name and its points, grouped as ExamPointGroup entries, parsed by Gson from
 * catalogNm and catalogAndPoints and passed between components as a Parcelable. The base fields
 * are followed by catalogName and then the list, and the Parcel constructor must keep that order.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.ExamPointGroup;

import java.util.ArrayList;

public class PointsResponse extends BaseResponse {
    @com.google.gson.annotations.SerializedName(value = "catalogNm")
    public String catalogName;
    @com.google.gson.annotations.SerializedName(value = "catalogAndPoints")
    public ArrayList<ExamPointGroup> catalogAndPoints;


    public PointsResponse() {
    }

    protected PointsResponse(Parcel in) {
        super(in);
        catalogName = in.readString();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        catalogAndPoints = in.createTypedArrayList(ExamPointGroup.CREATOR);
    }

    public static final Creator<PointsResponse> CREATOR = new Creator<PointsResponse>() {
        @Override
        public PointsResponse createFromParcel(Parcel source) {
            return new PointsResponse(source);
        }

        @Override
        public PointsResponse[] newArray(int size) {
            return new PointsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(catalogName);
        dest.writeTypedList(catalogAndPoints);
    }
}
