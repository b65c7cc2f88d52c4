/*
 * Keeps a reply's payload as raw JSON text rather than typed fields. The class-level JsonAdapter
 * makes Gson route every JsonStringResponse through JsonResponseDeserializer. That deserializer
 * fills the envelope and, only on success, copies the whole reply into data; on failure data stays
 * null.
 */
package cn.com.ry.app.teacher.api.response;

import android.os.Parcel;

import java.lang.reflect.Type;

@com.google.gson.annotations.JsonAdapter(value = JsonStringResponse.JsonResponseDeserializer.class)
public class JsonStringResponse extends BaseResponse {

    public String data;

    public JsonStringResponse() {
    }

    protected JsonStringResponse(Parcel in) {
        super(in);
        data = in.readString();
    }

    public static final Creator<JsonStringResponse> CREATOR = new Creator<JsonStringResponse>() {
        @Override
        public JsonStringResponse createFromParcel(Parcel source) {
            return new JsonStringResponse(source);
        }

        @Override
        public JsonStringResponse[] newArray(int size) {
            return new JsonStringResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(data);
    }



    // Keeps the whole response body as raw JSON text when the request succeeded
    public static final class JsonResponseDeserializer implements com.google.gson.JsonDeserializer {

        @Override
        public JsonStringResponse deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) throws com.google.gson.JsonParseException {
            JsonStringResponse response = new JsonStringResponse();
            // Throws if result_code or return_msg is missing, so Gson reports a parse error
            // instead of returning a response.
            response.readFromJson(json);

            if (response.isSuccess()) {
                // data holds the full reply, including result_code and return_msg, re-serialised
                // from the parsed tree.
                response.data = json.toString();
            }

            return response;
        }
    }
}
