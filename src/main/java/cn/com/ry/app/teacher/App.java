package cn.com.ry.app.teacher;

import android.app.Application;
import android.content.Context;

import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.api.AppInfo;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * <p>应用</p>
 */

public class App extends Application {

    private static Context appContext;

    /** 当前用户 */
    private static User user;

    /** get user */
    public static User getCurrentUser() {
        // Loaded lazily from preferences. If nothing is stored or the JSON fails to parse, this
        // stays null and every later call retries the load.
        if (null == user) {
            user = User.loadUser(appContext);
        }
        return user;
    }

    /** set user */
    public static void setUser(User user) {
        // A null user also erases the stored copy, so a later reload in getCurrentUser() returns null as
        // well.
        if (null == user) {
            User.clearUser(appContext);
        } else {
            user.saveUser(appContext);
        }
        App.user = user;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init
        Context context = getApplicationContext();
        // Must be set before any getCurrentUser() or setUser() call, because both pass it to User's
        // preference storage.
        appContext = context;

        Logger.init(getString(R.string.app_name)).logLevel(LogLevel.NONE).methodCount(3);

        // app information
        AppInfo.init(context);

        // crash report
        CrashReport.setIsDevelopmentDevice(context, false);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);

    }

}
