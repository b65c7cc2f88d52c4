/*
 * Wraps a User parsed from the login and userInfo replies. Its JsonAdapter sends Gson through
 * UserResponseDeserializer, which reads the envelope and, only on success, builds user from the
 * full reply text via User.fromJson; otherwise user stays null. The user then travels inside the
 * parcel after the base strings.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import cn.com.ry.app.teacher.model.User;

import java.lang.reflect.Type;

@com.google.gson.annotations.JsonAdapter(value = UserResponse.UserResponseDeserializer.class)
public class UserResponse extends BaseResponse {

    public User user;

    public UserResponse() {
    }

    protected UserResponse(Parcel in) {
        super(in);
        // User's own class loader lets the parcel find the User class when reading;
        // writeParcelable stores a null user as null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<UserResponse> CREATOR = new Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel source) {
            return new UserResponse(source);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, 0);
    }

    public static final class UserResponseDeserializer implements com.google.gson.JsonDeserializer {

        @Override
        public UserResponse deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) throws com.google.gson.JsonParseException {
            UserResponse response = new UserResponse();
            response.readFromJson(json);

            if (response.isSuccess()) {
                response.user = User.fromJson(json.toString());
            }

            return response;
        }
    }
}
