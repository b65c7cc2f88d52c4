/*
 * Creates one Retrofit client at class load, with its base URL from the teacher.api.url system
 * property, and shares its single TeacherApi proxy.
 */
package cn.com.ry.app.teacher.api;

import cn.com.ry.app.teacher.network.RetrofitFactory;

import retrofit2.Retrofit;

public class ApiClient {
    private static Retrofit retrofit = RetrofitFactory.createRetrofitBuilder(System.getProperty("teacher.api.url", "https://api.teacher.example/api/")).build();
    private static TeacherApi api = retrofit.create(TeacherApi.class);

    public static TeacherApi getApi(){
        return api;
    }
}
