/*
 * Declares the teacher backend's HTTP endpoints for Retrofit, each returning an RxJava Observable
 * that issues the request when subscribed and emits the parsed reply. Paths are relative to the
 * base URL that ApiClient configures, except download, which takes a full URL. Apart from login,
 * sendVerifyCode, retrievePassword, checkUpdate and download, every call sends an access_token,
 * either as a form field or, for uploadImage, as a multipart part. List endpoints page with a
 * lastId or lastIdKey cursor plus pageSize.
 */
package cn.com.ry.app.teacher.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import rx.Observable;

import cn.com.ry.app.teacher.api.response.BaseResponse;
import cn.com.ry.app.teacher.api.response.AidBooksResponse;
import cn.com.ry.app.teacher.api.response.ClassListResponse;
import cn.com.ry.app.teacher.api.response.EduAidCatalogsResponse;
import cn.com.ry.app.teacher.api.response.ExamListResponse;
import cn.com.ry.app.teacher.api.response.JsonStringResponse;
import cn.com.ry.app.teacher.api.response.TestListResponse;
import cn.com.ry.app.teacher.api.response.PointsResponse;
import cn.com.ry.app.teacher.api.response.QuestionDetailResponse;
import cn.com.ry.app.teacher.api.response.QuestionListResponse;
import cn.com.ry.app.teacher.api.response.StudentsResponse;
import cn.com.ry.app.teacher.api.response.TestDetailResponse;
import cn.com.ry.app.teacher.api.response.SubjectsResponse;
import cn.com.ry.app.teacher.api.response.TypicalQuestionResponse;
import cn.com.ry.app.teacher.api.response.UpdateResponse;
import cn.com.ry.app.teacher.api.response.ImageUploadResponse;
import cn.com.ry.app.teacher.api.response.UrlResponse;
import cn.com.ry.app.teacher.api.response.UserResponse;
import cn.com.ry.app.teacher.api.response.WebTokenKeyResponse;
import cn.com.ry.app.teacher.api.response.WrongQuestionListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface TeacherApi {

    /**
     * Field keys are the server's names, not the parameter names.
     */
    @FormUrlEncoded
    @POST("teacher/login")
    Observable<UserResponse> login(@Field("unm") String username, @Field("passwd") String password);

    /**
     * isNew goes out as a plain integer form field, not a boolean.
     */
    @FormUrlEncoded
    @POST("teacher/sendVerifyCode")
    Observable<BaseResponse> sendVerifyCode(@Field("unm") String username, @Field("phone") String phone, @Field("isNew") int isNew);

    /**
     * Reuses the unm and phone keys of sendVerifyCode and adds the new password and the received
     * code.
     */
    @FormUrlEncoded
    @POST("teacher/retrievePassword")
    Observable<BaseResponse> retrievePassword(@Field("unm") String username, @Field("phone") String phone, @Field("passwd")String password, @Field("verifyCode") String verifyCode);

    /**
     * The reply's force_flg and result code are read through UpdateResponse.isForceUpdate and
     * isNotBlocked.
     */
    @FormUrlEncoded
    @POST("teacher/checkUpdate")
    Observable<UpdateResponse> checkUpdate(@Field("version") String version);

    /**
     * UserResponse is parsed by its own deserializer, so user stays null unless result_code is the
     * success code.
     */
    @FormUrlEncoded
    @POST("teacher/userInfo")
    Observable<UserResponse> userInfo(@Field("access_token") String accessToken);

    /**
     * Unlike the other paged calls, lastId here is a String field.
     */
    @FormUrlEncoded
    @POST("teacher/ores/examList")
    Observable<ExamListResponse> examList(@Field("access_token") String accessToken, @Field("lastId") String lastId, @Field("pageSize")int pageSize);

    @FormUrlEncoded
    @POST("teacher/ores/oresTestList")
    Observable<TestListResponse> oresTestList(@Field("access_token") String accessToken,@Field("jeId") int jeId, @Field("lastId") int lastId, @Field("pageSize")int pageSize);

    @FormUrlEncoded
    @POST("teacher/ores/questionsList")
    Observable<QuestionListResponse> questionsList(@Field("access_token") String accessToken,@Field("jeId") int jeId, @Field("jotId") int jotId,@Field("lastId") int lastId, @Field("pageSize")int pageSize);

    /**
     * JsonStringResponse keeps a successful reply as raw JSON text in data instead of typed
     * fields.
     */
    @FormUrlEncoded
    @POST("teacher/ores/getQuestionsDetail")
    Observable<JsonStringResponse> getQuestionsDetail(@Field("access_token") String accessToken,@Field("studentId") int studentId, @Field("jotId") int jotId,@Field("jeId") int jeId, @Field("test_question_id")int testQuestionId);

    /**
     * scoreArr is one text field, so the caller must turn the scores into a string first. The
     * parameter order differs from getQuestionsDetail, but only the form keys reach the server.
     */
    @FormUrlEncoded
    @POST("teacher/ores/subStuQuestions")
    Observable<BaseResponse> subStuQuestion(@Field("access_token") String accessToken, @Field("scoreArr") String scoreArr, @Field("jeId") int jeId, @Field("studentId")int studentId, @Field("jotId") int jotId, @Field("test_question_id")int testQuestionId);

    /**
     * Sends sno as text alongside the three int ids and the paging pair.
     */
    @FormUrlEncoded
    @POST("teacher/ores/stuAndOresTestList")
    Observable<TestDetailResponse> stuAndOresTestList(@Field("access_token") String accessToken, @Field("lastId") int lastId, @Field("pageSize") int pageSize, @Field("sno") String sno, @Field("jeId") int jeId, @Field("jotId") int jotId, @Field("test_question_id") int testQuestionId);

    /**
     * @param studentId 试卷的学生
     */
    @Multipart
    @POST("teacher/uploadImage")
    Observable<ImageUploadResponse> uploadImage(@Part("access_token") RequestBody accessToken, @Part("studentId")RequestBody studentId, @Part("jotId")RequestBody jotId, @Part("test_question_id")RequestBody testQuestionId, @Part MultipartBody.Part file);


    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

    //获取题库
    @POST("eduAid/getBooks")
    @FormUrlEncoded
    Observable<AidBooksResponse> getEduAidBooks(@Field("access_token") String accessToken, @Field("phaseSubjectId") int phaseSubjectId, @Field("lastId") int lastId, @Field("pageSize") int pageSize);

    /**
     * Selects points by eab_catalog_id; the reply groups them under catalogAndPoints together with
     * the catalog name.
     */
    @POST("eduAid/getPoints")
    @FormUrlEncoded
    Observable<PointsResponse> getPoints(@Field("access_token") String accessToken, @Field("eab_catalog_id") int eabCatalogId);

    /**
     * Lives under the oauth path rather than under teacher or eduAid.
     */
    @POST("oauth/getWebTokenKey")
    @FormUrlEncoded
    Observable<WebTokenKeyResponse> getWebTokenKey(@Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("eduAid/getSubjects")
    Observable<SubjectsResponse> getEduAidSubjects(@Field("access_token") String accessToken);

    /**
     * Pages through one book's catalogs; the reply also carries a count and the book name.
     */
    @FormUrlEncoded
    @POST("eduAid/getCatalogs")
    Observable<EduAidCatalogsResponse> getEduAidCatalogs(@Field("access_token") String accessToken, @Field("edu_aid_book_id") int eduAidBookId, @Field("lastId") int lastId, @Field("pageSize") int pageSize);

    //根据不同的条件获取题库的题
    @FormUrlEncoded
    @POST("eduAid/getTypicalTqs")
    Observable<TypicalQuestionResponse> getTypicalTqs(@Field("access_token") String accessToken, @Field("ry_test_point_id") int testPointId, @Field("lastId") int lastId,@Field("pageSize") int pageSize);

    /**
     * Pages with a String lastIdKey and takes pageSize before the cursor, unlike the int lastId
     * calls.
     */
    @FormUrlEncoded
    @POST("eduAid/noteQuestions")
    Observable<WrongQuestionListResponse> noteQuestions(@Field("access_token") String accessToken, @Field("pageSize") int pageSize, @Field("lastIdKey") String lastIdKey, @Field("ry_test_point_id") int testPointId, @Field("class_source_id") int classSourceId);

    @FormUrlEncoded
    @POST("eduAid/teacher/getClasses")
    Observable<ClassListResponse> getClasses(@Field("access_token") String accessToken, @Field("ry_test_point_id") int testPointId);

    /**
     * Pages through the students of one class for a given ry_test_point_id.
     */
    @FormUrlEncoded
    @POST("eduAid/teacher/getStudents")
    Observable<StudentsResponse> getStudents(@Field("access_token") String accessToken, @Field("ry_test_point_id") int testPointId, @Field("class_source_id") int classSourceId, @Field("lastId") int lastId, @Field("pageSize") int pageSize);

    /**
     * Sends the card key with the book id and qrCoderUrl; the reply is a UrlResponse.
     */
    @FormUrlEncoded
    @POST("eduAid/activateCardKey")
    Observable<UrlResponse> activateCardKey(@Field("access_token") String accessToken, @Field("edu_aid_book_id") int eduAidBookId, @Field("edu_aid_card_key") String eduAidCardKey, @Field("qrCoderUrl") String qrCoderUrl);

    /**
     * Sits under the common path and reuses the UrlResponse reply type.
     */
    @FormUrlEncoded
    @POST("common/scan")
    Observable<UrlResponse> checkScanUrl(@Field("access_token") String accessToken, @Field("qrCoderUrl") String qrCoderUrl);

    /**
     * The method name differs from the showTestQuestionAnswer path. testQuestionId is a String
     * under a camel-case key, while other calls send an int test_question_id.
     */
    @FormUrlEncoded
    @POST("eduAid/showTestQuestionAnswer")
    Observable<QuestionDetailResponse> getBanKaoQuestionDetail(@Field("access_token") String accessToken, @Field("testQuestionId") String testQuestionId, @Field("jetId") int jetId, @Field("ry_test_point_id") int testPointId, @Field("class_source_id") int classSourceId);
}
