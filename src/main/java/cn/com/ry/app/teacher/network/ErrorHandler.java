/*
 * Turns failures from network calls into toasts for the user. A thrown error is mapped by its type
 * to one of four message strings. A server response that reports failure shows the server's own
 * message, except result code 31001, which drops the stored user and opens sign-in.
 */
package cn.com.ry.app.teacher.network;

import android.content.Context;

import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.response.BaseResponse;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ErrorHandler {
    /**
     * Checks run in order and the first match wins, so any exception type not listed here gets the
     * generic request-failed message.
     */
    private static int toErrorMessageId(Throwable error) {
        if (error instanceof ConnectException) {
            return R.string.error_no_network_connection;
        }
        if (error instanceof SocketTimeoutException) {
            return R.string.error_connection_timeout;
        }
        if (error instanceof NullPointerException || error instanceof JsonSyntaxException) {
            return R.string.error_data_error;
        }
        return R.string.error_request_failed;
    }

    public static void showError(Context context, Throwable error) {
        // If either argument is null, nothing is shown.
        if (context != null && error != null) {
            ToastUtils.showToast(context, toErrorMessageId(error));
        }
    }

    public static void handleResponse(Context context, BaseResponse response) {
        if (context != null && response != null) {
            // resultCode arrives as a string and is parsed to an int here; 31001 is the only code
            // with its own handling.
            switch (Integer.parseInt(response.resultCode)) {
                case 31001:
                    App.setUser(null);
                    SignInActivity.start(context);
                    break;
                default:
                    ToastUtils.showToast(context, response.returnMsg);
                    break;
            }
        }
    }
}
