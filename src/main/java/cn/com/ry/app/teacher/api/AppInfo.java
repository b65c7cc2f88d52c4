/*
 * Gathers the platform, app version, OS level, device model and screen size into a JSON string of
 * string pairs, exposed through headerJson. init must run before headerJson is read. Until then
 * headerJson is null, and buildHeaderJson uses the screen fields that init sets just before
 * calling it.
 */
package cn.com.ry.app.teacher.api;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import cn.com.ry.app.common.util.ScreenUtils;
import cn.com.ry.app.common.util.StringUtils;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {
    /**
     * Falls back to Unknown when StringUtils reports the model string as empty.
     */
    private static final String deviceModel = StringUtils.isEmpty(Build.MODEL) ? "Unknown" : Build.MODEL;
    private static final String systemVersion = String.valueOf(Build.VERSION.SDK_INT);

    private static String screenWidth;
    private static String screenHeight;

    public static String headerJson;

    private static String buildHeaderJson() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("platform", "Android");
        headerMap.put("version", "1.0.2");
        headerMap.put("system_version", systemVersion);
        headerMap.put("device", deviceModel);
        headerMap.put("screen_width", screenWidth);
        headerMap.put("screen_height", screenHeight);
        headerMap.put("app_name", "ExampleTeacher");

        return new GsonBuilder().create().toJson(headerMap);
    }

    public static void init(Context context){
        // Calling init again re-reads the screen size and replaces headerJson.
        Point displaySize = ScreenUtils.getScreenSize(context);
        screenWidth = String.valueOf(displaySize.x);
        screenHeight = String.valueOf(displaySize.y);

        headerJson = buildHeaderJson();
    }
}
