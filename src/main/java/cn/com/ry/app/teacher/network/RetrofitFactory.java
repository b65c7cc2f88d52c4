/*
 * Builds the HTTP stack shared by the API calls. It is an OkHttp client with 10-second connect and
 * read timeouts, plus an interceptor that adds signing and app-info headers to every request. That
 * client is wrapped in a Retrofit builder that decodes JSON with Gson and returns RxJava
 * observables. The class also prepares passwords for sending and offers a sign-in guard that
 * returns the current user or redirects to sign-in.
 */
package cn.com.ry.app.teacher.network;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;

import cn.com.ry.app.common.util.CodecUtils;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.api.AppInfo;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private static OkHttpClient createClient() {
        // The level is NONE, so the logging interceptor is in the chain but writes nothing.
        okhttp3.logging.HttpLoggingInterceptor.Level logLevel = okhttp3.logging.HttpLoggingInterceptor.Level.NONE;
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor().setLevel(logLevel);
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // Signs every request with a random public key and its digest.
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // A new 8-character random string is made for each request and sent as
                        // public_key. The sign header is the digest of a fixed string followed by
                        // that random string, so no two requests are likely to carry the same
                        // signature.
                        String random = StringUtils.randomString(8);
                        String finalSign = CodecUtils.digest("SIGN_SECRET_PLACEHOLDER" + random);
                        return chain.proceed(chain.request().newBuilder()
                                .header("public_key", random)
                                .header("sign", finalSign)
                                .header("app_info", AppInfo.headerJson)
                                .build());
                    }
                })
                .addInterceptor(loggingInterceptor)
                .build();
    }

    public static String encodePassword(String password) {
        // The password is digested first and only the digest is Base64-encoded.
        return StringUtils.encodeBase64(CodecUtils.digest(password));
    }

    /**
     * Each call creates a new OkHttpClient, so separate builders never share a client or its
     * connection pool.
     */
    public static Retrofit.Builder createRetrofitBuilder(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient());
    }

    /**
     * When the stored user is not valid, it is cleared, sign-in is started and null is returned,
     * so callers must check for null before using the result.
     */
    public static User checkSignIn(Context context) {
        User user = App.getCurrentUser();
        if (User.isValid(user)) {
            return user;
        }
        else {
            App.setUser(null);
            SignInActivity.start(context);
            return null;
        }
    }
}
