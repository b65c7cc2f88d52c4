/*
 * Hosts a local HTML report page in a WebView and lets it drive the grading of one test question
 * through the bridge object it sees as testDetail; the activity answers by calling the page's own
 * functions. A scanned exam number loads the student's test detail, which sets the subtitle and
 * gives the page the student id. A photo picked from the page's camera call is cropped, uploaded,
 * and its URL is handed back to the page, and a submit posts the page's data and clears the
 * student. Upload and submit both read testDetail, so a scan lookup must have succeeded first. One
 * HUD field is shared by the three requests, each with its own subscription that is cancelled
 * before a new call and in onDestroy.
 */
package cn.com.ry.app.teacher.ui.evaluation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.BarcodeScanUtils;
import cn.com.ry.app.common.util.CropUtils;
import cn.com.ry.app.common.util.ImageCallback;
import cn.com.ry.app.common.util.ImagePicker;
import cn.com.ry.app.common.util.PermissionUtils;
import cn.com.ry.app.common.util.ProgressHudUtils;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.BaseResponse;
import cn.com.ry.app.teacher.api.response.ImageUploadResponse;
import cn.com.ry.app.teacher.api.response.TestDetailResponse;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;
import cn.com.ry.app.teacher.network.RetrofitFactory;

import com.google.zxing.integration.android.IntentIntegrator;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailActivity extends ToolbarActivity implements ImageCallback {

    private WebView webView;
    private KProgressHUD progressHud;
    private JsBridge jsBridge;

    /**
     * The -1 defaults match those used when reading the intent extras.
     */
    private int jeId = -1;
    private int jotId = -1;
    private int testQuestionId = -1;
    /**
     * Raw data from the starter intent, handed unchanged to the page through getPerformanceDetail.
     */
    private String performanceData;
    /**
     * Set by a successful scan lookup and cleared after a successful submit; its studentId is what
     * upload and submit send.
     */
    private TestDetailResponse testDetail;
    private Subscription loadSubscription;
    private Subscription uploadSubscription;
    private Subscription submitSubscription;

    /**
     * Package-visible so the bridge's camera call can reach it; its state is saved and restored
     * with the activity.
     */
    ImagePicker photoHelper;

    /**
     * Packs the ids and the performance data into the extras that onCreate reads back.
     */
    public static void start(Context context, int jeId, int jotId, int testQuestionId, String performanceData) {
        Intent starter = new Intent(context, QuestionDetailActivity.class);
        starter.putExtra("extra_je_id", jeId);
        starter.putExtra("extra_jot_id", jotId);
        starter.putExtra("extra_test_question_id", testQuestionId);
        starter.putExtra("extra_data", performanceData);
        context.startActivity(starter);
    }

    private void loadTestList(String examNumber) {
        User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            progressHud = ProgressHudUtils.createProgressHud(this);
            RxUtils.unsubscribeQuietly(loadSubscription);
            // Looks up the scanned exam number with 0 and 15 as the paging arguments, scoped to
            // the current jeId, jotId and testQuestionId.
            loadSubscription = ApiClient.getApi().stuAndOresTestList(user.accessToken, 0, 15, examNumber, jeId, jotId, testQuestionId)
                    .compose(RxUtils.<TestDetailResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<TestDetailResponse>() {
                        @Override
                        public void onCompleted() {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(QuestionDetailActivity.this, e);
                        }

                        @Override
                        public void onNext(TestDetailResponse testDetailResponse) {
                            handleTestDetail(testDetailResponse);
                        }
                    });
        }
    }

    private void handleTestDetail(TestDetailResponse response) {
        if (response.isSuccess()) {
            testDetail = response;
            // The response's detail text becomes the subtitle and the student id is passed to the
            // page as a string.
            setSubtitle(response.detail);
            jsBridge.setStudentId(String.valueOf(response.studentId));
        } else {
            ErrorHandler.handleResponse(this, response);
        }
    }

    @Override
    public void onImageSelected(Uri uri) {
        // A chosen image is cropped first; the crop result comes back to onActivityResult, which
        // uploads it.
        CropUtils.startCrop(this, uri);
    }

    private void uploadImage(Uri uri) {
        User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            RxUtils.unsubscribeQuietly(uploadSubscription);
            progressHud = ProgressHudUtils.createProgressHud(this);
            // The cropped Uri is read as a file path and sent as a JPEG part named multipartFile.
            File file = new File(uri.getPath());
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData(
                    "multipartFile",
                    file.getName(),
                    requestBody);
            // The token and ids go as separate text parts typed application/json; testQuestionId
            // is the one last set by the page's camera call.
            uploadSubscription = ApiClient.getApi().uploadImage(
                    RequestBody.create(MediaType.parse("application/json"), user.accessToken),
                    RequestBody.create(MediaType.parse("application/json"), String.valueOf(testDetail.studentId)),
                    RequestBody.create(MediaType.parse("application/json"), String.valueOf(jotId)),
                    RequestBody.create(MediaType.parse("application/json"), String.valueOf(testQuestionId)),
                    body
            ).compose(RxUtils.<ImageUploadResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<ImageUploadResponse>() {
                        @Override
                        public void onCompleted() {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(QuestionDetailActivity.this, e);
                        }

                        @Override
                        public void onNext(ImageUploadResponse imageUploadResponse) {
                            handleUploadResponse(imageUploadResponse);
                        }
                    });
        }
    }

    private void handleUploadResponse(ImageUploadResponse response) {
        if (response.isSuccess()) {
            // The page receives a JSON string like {"imgUrl": ...}; put with a fixed key and a
            // string value does not throw, so the exception is ignored.
            JSONObject object = new JSONObject();
            try {
                object.put("imgUrl", response.imgUrl);
            } catch (JSONException ignored) {
            }
            jsBridge.sendAnswer(object.toString());
        } else {
            ErrorHandler.handleResponse(this, response);
        }
    }

    private void submitAnswer(String data) {
        User user = RetrofitFactory.checkSignIn(this);
        if (user != null) {
            progressHud = ProgressHudUtils.createProgressHud(this);
            RxUtils.unsubscribeQuietly(submitSubscription);
            // Posts the page's data as given, together with the loaded student's id and the
            // screen's ids.
            submitSubscription = ApiClient.getApi().subStuQuestion(user.accessToken, data, jeId, testDetail.studentId, jotId, testQuestionId)
                    .compose(RxUtils.<BaseResponse>ioToMainTransformer())
                    .subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            ProgressHudUtils.dismissProgressHud(progressHud);

                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressHudUtils.dismissProgressHud(progressHud);
                            ErrorHandler.showError(QuestionDetailActivity.this, e);
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            handleSubmitResponse(baseResponse);
                        }
                    });
        }
    }

    private void handleSubmitResponse(BaseResponse response) {
        if (response.isSuccess()) {
            ToastUtils.showToast(this, R.string.submit_success);
            // Clearing the detail, the subtitle and the page's student id ends this student's
            // turn, so the next one must be scanned before another upload or submit.
            testDetail = null;
            setSubtitle(null);
            jsBridge.setStudentId("");
        } else {
            ErrorHandler.handleResponse(this, response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan result is used only on RESULT_OK, and the return keeps it from reaching the
        // picker and crop checks below.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //解析扫条码结果
                loadTestList(BarcodeScanUtils.parseScanResult(requestCode, resultCode, data));
            }
            return;
        }

        // results handled by the image picker
        if (requestCode == 10101 ||
                requestCode == 10102) {
            photoHelper.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // cropped image
        if (requestCode == 10103) {
            Uri croppedUri = CropUtils.getCroppedUri(requestCode, resultCode, data);
            // A null Uri means there is nothing to upload.
            if (croppedUri != null) {
                uploadImage(croppedUri);
            }
        }
    }

    private void startBarcodeScan() {
        BarcodeScanUtils.startScan(this, ScanExamNumberActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        jeId = intent.getIntExtra("extra_je_id", -1);
        jotId = intent.getIntExtra("extra_jot_id", -1);
        testQuestionId = intent.getIntExtra("extra_test_question_id", -1);
        performanceData = intent.getStringExtra("extra_data");

        // The subtitle stays empty until a test detail is loaded.
        setSubtitle(null);
        showBackButton();

        jsBridge = new JsBridge();
        webView = (WebView) findViewById(R.id.webview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before the page loads so the page's scripts can reach it as
        // testDetail.
        webView.addJavascriptInterface(jsBridge, "testDetail");
        webView.loadUrl("file:///android_asset/report/performance_datail.html");

        photoHelper = ImagePicker.create(this, "cn.com.ry.app.teacher.FileProvider");
        // Reads back what saveState wrote in onSaveInstanceState, so the picker state survives
        // recreation of the activity.
        photoHelper.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The HUD is dismissed and all three requests are cancelled so no callback runs against
        // the destroyed screen.
        ProgressHudUtils.dismissProgressHud(progressHud);
        RxUtils.unsubscribeQuietly(loadSubscription);
        RxUtils.unsubscribeQuietly(uploadSubscription);
        RxUtils.unsubscribeQuietly(submitSubscription);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the camera call had to ask for permissions, the pick happens here once the grant
        // results are verified.
        if (requestCode == 10001) {
            if (PermissionUtils.verifyPermissions(this, grantResults)) {
                photoHelper.pick();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        photoHelper.saveState(outState);
    }

    private final class JsBridge {

        /**
         * Not annotated, so the page cannot call it; it pushes the id into the page by loading a
         * javascript: URL that calls app_setStudentId with the id in single quotes.
         */
        public void setStudentId(String id) {
            webView.loadUrl("javascript:app_setStudentId('" + id + "')");
        }

        /**
         * Passes the upload JSON to the page's onAnswer the same way, inside single quotes.
         */
        public void sendAnswer(String answerJson) {
            webView.loadUrl("javascript:onAnswer('" + answerJson + "')");
        }

        @JavascriptInterface
        public void callCamera(final int testQuestionId) {
            // Called on the bridge thread; the picker is shown from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The question id from the page is stored before picking, so the later upload
                    // is tagged with the question the page asked about.
                    QuestionDetailActivity.this.testQuestionId = testQuestionId;
                    // The picker opens right away only when the permission check returns true;
                    // otherwise onRequestPermissionsResult opens it after the grant.
                    if (PermissionUtils.requestCameraAndStorage(QuestionDetailActivity.this)) {
                        QuestionDetailActivity.this.photoHelper.pick();
                    }
                }
            });
        }

        @JavascriptInterface
        public String getPerformanceDetail() {
            // Returns the data from the starter intent, which is null when that extra was absent.
            return performanceData;
        }

        @JavascriptInterface
        public void getSubmitPerformanceDetail(final String data) {
            // Called on the bridge thread; the submit, with its HUD, runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitAnswer(data);
                }
            });
        }

        @JavascriptInterface
        public void scanBarcode() {
            // Opens the scanner with ScanExamNumberActivity as the capture screen; the result
            // arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
            QuestionDetailActivity.this.startBarcodeScan();
        }
    }
}
