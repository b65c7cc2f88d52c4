/*
 * Holds the signed-in user's profile and access token. It is parsed from JSON with Gson and
 * persisted as one JSON string under a single key in a private SharedPreferences file. loadUser,
 * saveUser and clearUser all go through getPrefs, so they work on the same stored entry. saveUser
 * writes JSON with the same annotated keys that fromJson reads, so a saved user loads back with
 * its values. The class is also a Parcelable whose constructor reads fields in writeToParcel's
 * order.
 */
package cn.com.ry.app.teacher.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import cn.com.ry.app.common.util.StringUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * <p>用户信息</p>
 *
 */

public class User implements Parcelable {

    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("city")
    public String city;
    @SerializedName("cityId")
    public int cityId;
    @SerializedName("district")
    public String district;
    @SerializedName("districtId")
    public int districtId;
    @SerializedName("gender")
    public int gender;
    @SerializedName("gradeId")
    public int gradeId;
    @SerializedName("gradeNm")
    public String gradeName;
    @SerializedName("headPath")
    public String headPath;
    @SerializedName("oresFlagShow")
    public String oresFlagShow;
    @SerializedName("phaseId")
    public int phaseId;
    @SerializedName("province")
    public String province;
    @SerializedName("provinceId")
    public int provinceId;
    @SerializedName("schoolId")
    public int schoolId;
    @SerializedName("schoolNm")
    public String schoolName;
    @SerializedName("uid")
    public int uid;
    @SerializedName("unm")
    public String userName;

    public User() {
    }

    protected User(Parcel in) {
        accessToken = in.readString();
        city = in.readString();
        cityId = in.readInt();
        district = in.readString();
        districtId = in.readInt();
        gender = in.readInt();
        gradeId = in.readInt();
        gradeName = in.readString();
        headPath = in.readString();
        oresFlagShow = in.readString();
        phaseId = in.readInt();
        province = in.readString();
        provinceId = in.readInt();
        schoolId = in.readInt();
        schoolName = in.readString();
        uid = in.readInt();
        userName = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Any exception from Gson is swallowed, so malformed JSON gives null instead of an error.
     * Callers must check the result, as isValid does.
     */
    public static User fromJson(String json) {
        User user = null;
        try {
            user = new GsonBuilder().create().fromJson(json, User.class);
        } catch (Exception ex) {

        }
        return user;
    }

    /**
     * A user counts as valid only when it exists and StringUtils.isEmpty reports its accessToken
     * as not empty. No other field is checked.
     */
    public static boolean isValid(User user) {
        return user != null && !StringUtils.isEmpty(user.accessToken);
    }

    //
    //-------------------------- 静态方法 供全局访问

    public static User loadUser(Context context) {
        // A missing entry passes null as the JSON, and any parse failure in fromJson also ends in
        // null. Callers therefore cannot tell the two cases apart.
        return fromJson(getPrefs(context).getString("pref_key_user", null));
    }

    public static void clearUser(Context context) {
        // apply() writes in the background, unlike the commit() in saveUser, so nothing reports
        // whether the removal reached storage.
        getPrefs(context).edit().remove("pref_key_user").apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Uses the application context, so every caller's Context resolves to the same file.
        return context.getApplicationContext().getSharedPreferences("pref_ry_user", Context.MODE_PRIVATE);
    }

    public boolean isOresFlagShow() {
        // Only the exact string "1" turns the flag on; null, "0" or any other value gives false.
        return oresFlagShow != null && oresFlagShow.equals("1");
    }

    //
    //-------------------------- 实例方法 供每一个实例访问

    public boolean saveUser(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String json = null;
        try {
            // If Gson throws here, json stays null and that null is stored. loadUser later reads
            // this back as no user.
            json = new GsonBuilder().create().toJson(this);
        } catch (Exception ignored) {

        }
        // commit() writes synchronously and returns whether it succeeded, and saveUser returns
        // that result.
        return prefs.edit().putString("pref_key_user", json).commit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(city);
        dest.writeInt(cityId);
        dest.writeString(district);
        dest.writeInt(districtId);
        dest.writeInt(gender);
        dest.writeInt(gradeId);
        dest.writeString(gradeName);
        dest.writeString(headPath);
        dest.writeString(oresFlagShow);
        dest.writeInt(phaseId);
        dest.writeString(province);
        dest.writeInt(provinceId);
        dest.writeInt(schoolId);
        dest.writeString(schoolName);
        dest.writeInt(uid);
        dest.writeString(userName);
    }

}
