/*
 * Loads one test-point web page in a WebView after first fetching a web token for the signed-in
 * user. onCreateView sets up the WebView with a JavaScript bridge and starts loadWebPage. The
 * token request passes through RxUtils' ioToMainTransformer, and on success the page address with
 * the token attached is loaded. The pending request is kept in tokenRequest so that a new load or
 * onDestroy can cancel it, and the page can report an invalid token through the bridge.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import rx.Subscriber;
import rx.Subscription;

import cn.com.ry.app.common.ui.BaseWebFragment;
import cn.com.ry.app.common.util.JsBridges;
import cn.com.ry.app.common.util.RxUtils;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.api.response.WebTokenKeyResponse;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.network.ErrorHandler;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

/**
 * @ClassName: TestPointWebFragment
 * @Description: 加载单个题库知识点
 */
public class TestPointWebFragment extends BaseWebFragment {

  /**
   * The URL is stored under "extra_ry_test_point_id", which onCreateView reads back, so both keys
   * must match.
   */
  public static TestPointWebFragment newInstance(String pageUrl) {
    Bundle args = new Bundle();

    TestPointWebFragment fragment = new TestPointWebFragment();
    args.putString("extra_ry_test_point_id", pageUrl);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.webview, container, false);
    // The bridge is handed to initWebView before any URL is loaded.
    initWebView(view, new JsBridge());
    String pageUrl = getArguments().getString("extra_ry_test_point_id");
    loadWebPage(pageUrl);
    return view;
  }

  private void loadWebPage(final String pageUrl) {
    final User user = App.getCurrentUser();
    // Without a valid user no token is requested and no page is loaded.
    if (User.isValid(user)) {
      // An earlier token request is cancelled, so only the latest one can load a page.
      RxUtils.unsubscribeQuietly(tokenRequest);
      tokenRequest = ApiClient.getApi().getWebTokenKey(user.accessToken)
              .compose(RxUtils.<WebTokenKeyResponse>ioToMainTransformer())
              .subscribe(new Subscriber() {

                public void onResponse(WebTokenKeyResponse response) {
                  if (response.isSuccess()) {
                    // the web token key is appended to the passed address
                    loadUrl(pageUrl + response.webTokenKey);
                  } else {
                    // A failed response goes to ErrorHandler and no page is loaded.
                    ErrorHandler.handleResponse(getActivity(), response);
                  }
                }

                @Override
                public void onError(Throwable e) {
                  ErrorHandler.showError(getActivity(), e);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(Object o) {
                  onResponse((WebTokenKeyResponse) o);
                }
              });
    }
  }

  private Subscription tokenRequest;

  /**
   * A token request still pending is cancelled, so its callback never loads into the destroyed
   * WebView.
   */
  @Override
  public void onDestroy() {
    RxUtils.unsubscribeQuietly(tokenRequest);
    super.onDestroy();
  }

  /**
   * Exposed to page script under the name "androidJS". Its tokenInvalid callback clears the
   * current user and opens the sign-in screen.
   */
  private final class JsBridge implements JsBridges.JsBridgeHost {
    @Override
    public String getInterfaceName() {
      return "androidJS";
    }

    @JavascriptInterface
    public void tokenInvalid() {
      App.setUser(null);
      SignInActivity.start(getActivity());
    }
  }
}
