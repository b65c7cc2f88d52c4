package cn.com.ry.app.teacher.network;

import a.ab;
import a.t;
import a.w;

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

    private static w createClient() {
        a.b.a_2.a_3 logLevel = a.b.a_2.a_3.NONE;
        a.b.a_2 loggingInterceptor = new a.b.a_2().a(logLevel);
        return new w.a_2()
                .a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .a(new t() {
                    // Signs every request with a random public key and its digest.
                    @Override
                    public ab a(t.a_2 chain) throws IOException {
                        String random = StringUtils.randomString(8);
                        String finalSign = CodecUtils.digest("SIGN_SECRET_PLACEHOLDER" + random);
                        return chain.a(chain.a().e()
                                .b("public_key", random)
                                .b("sign", finalSign)
                                .b("app_info", AppInfo.headerJson)
                                .a());
                    }
                })
                .a(loggingInterceptor)
                .a();
    }

    public static String decodeString(String sign) {
        return StringUtils.encode(CodecUtils.digest(sign));
    }

    public static Retrofit.Builder createRetrofitBuilder(String URL) {
        return new Retrofit.Builder().baseUrl(URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient());
    }

    public static User checkSignIn(Context context) {
        User user = App.getUser();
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
