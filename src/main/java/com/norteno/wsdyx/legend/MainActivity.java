/*
 * Hosts a web game in a WebView and bridges it to GameSDK. onCreate sets up the WebView, loads the
 * login page, then initialises the SDK. Init success starts an SDK login, whose member id and
 * token are sent to the login URL; a reply with code 0 gives the game URL the WebView loads next.
 * The page calls back through the androidObject JavaScript interface to pay and to report role
 * data. URL routing hands payment and login-scheme links to other apps, deep links for a known
 * host load in place, and the back key goes through the SDK exit flow.
 */
package com.norteno.wsdyx.legend;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.norteno.wsdyx.legend.utils.BaseSDKUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {
    private static final String TAG = BaseSDKUtils.TAG;
    private WebView mX5WebView;
    private ImageView bgImage;


    /**
     * Loaded first in initView and used as the target of the token request in doLogin; its host is
     * also one that isGameUrl accepts.
     */
    private String loginUrl = "https://game.example/S3733/loginad/localid/1515";
    String deviceId;
    String macId;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Overlay above the WebView: made invisible whenever a page finishes, and removed from layout
     * 10 s after a successful login reply.
     */
    private RelativeLayout relativeLayout;


    /**
     * Activity onCreate
     * 注意：绑定视图UI
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BaseSDKUtils.isLog(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run before initSdk because the login and logout callbacks load URLs into
        // the WebView and hide the overlay.
        initView();
        initSdk();
    }

    /**
     * SDK初始化
     */
    private void initSdk() {
        // Only success leads on to login; a failure is logged and nothing retries it.
        GameSDK.defaultSDK().init(this, new OnInitListener() {
            @Override
            public void initSuccess() {
                // 初始化成功，开始登录
                Log.e("Demo","初始化完成:");
                login();
            }



            @Override
            public void initFailure(String message) {
                Log.e("Demo","初始化失败:"+message);
            }
        });

        // SDK通知登出后重新登录
        GameSDK.defaultSDK().registerOnLogoutNotifyListener(new OnLogoutNotifyListener() {
            @Override
            public void onLogout() {
                // A logout notice restarts the same login flow, so a new token request follows the
                // next successful SDK login.
                login();
            }
        });
    }

    /**
     * 登录
     */
    public void login() {
        // The success branch passes mem_id and user_token to doLogin; the error and cancel
        // branches end the flow here.
        GameSDK.defaultSDK().login(this, new OnLoginListener() {
            @Override
            public void loginSuccess(LoginCallback callback) {
                // 登录完成, 获取用户信息
                String mem_id = callback.mem_id;
                String token = callback. user_token;

                doLogin(mem_id,token);
            }

            @Override
            public void loginError(String msg) {
                // 登录过程中出现异常
                Log.e("Demo","登录失败："+msg);
            }

            @Override
            public void loginCancel() {
                // 取消登录
            }
        });
    }

    /**
     * Exposed to page script as androidObject; the WebView calls these annotated methods on its
     * own background thread, not the UI thread.
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void channelPay(String message) {
            try {

                // message must be a JSON object whose fields are strings; a missing key makes
                // getString throw, and the catch below drops the request, so pay is never called.
                JSONObject json = new JSONObject(message);
                Log.i("kkkk","pay dsfadsfa 1");
                // money is a decimal string, for example "6.00" parses to 6.0; a non-numeric value
                // also ends in the catch.
                double price = Double.parseDouble(json.getString("money"));
                // The keys roleid, money, serverid, productname, productdesc and attach fill the
                // six PayParams constructor slots in that order.
                PayParams params = new PayParams(json.getString("roleid"), price,json.getString("serverid"), json.getString("productname"), json.getString("productdesc"), json.getString("attach"));

                GameSDK.defaultSDK().pay(MainActivity.this,params, new OnPaymentListener() {
                    @Override
                    public void paySuccess(PaymentInfo paymentInfo) {
                        onOther = true;
                        Log.e("Demo","支付成功：");
                    }
                    @Override
                    public void payError(String msg) {
                        onOther = true;
                        Log.e("Demo","支付失败："+msg);
                    }

                    @Override
                    public void payCancel() {
                        onOther = true;
                        Log.e("Demo","取消支付");
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void reportRoleInfo(String message) {
            try {
                Log.i("kkkk","reportRoleInfo dsfadsfa 1");
                JSONObject json = new JSONObject(message);
                Log.i("kkkk","reportRoleInfo dsfadsfa 5");
                // roleLevel and createTime arrive as strings and go through Long.parseLong, so
                // "35" becomes 35; a missing key or non-integer text is caught and no role info is
                // submitted.
                GameSDK.defaultSDK().submitRoleInfo(new RoleInfo(
                        json.getString("roleId"), json.getString("roleName")
                        , json.getString("serverId"), json.getString("serverName")
                        , Long.parseLong(json.getString("roleLevel")), Long.parseLong(json.getString("createTime"))
                ));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String action = intent.getAction();
            String dataString = intent.getDataString();
            // Only an ACTION_VIEW intent whose data differs from the fixed scheme string and
            // passes isGameUrl is loaded; exceptions are printed and the intent is ignored.
            if (dataString != null && !"myjzsy://game.example".equals(dataString) && Intent.ACTION_VIEW.equals(action)
                    && isGameUrl(intent.getData())) {
                mX5WebView.loadUrl(intent.getData().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isGameUrl(Uri uri) {
        // Rejects a null URI, a missing host or any scheme other than https (compared
        // case-insensitively), so an http link with a matching host still returns false.
        if (uri == null || uri.getHost() == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        // Accepts the login page's host, or the host of whatever page is shown now; getUrl can be
        // null before the first load, which counts as no match.
        if (host.equalsIgnoreCase(Uri.parse(loginUrl).getHost())) {
            return true;
        }
        String current = mX5WebView.getUrl();
        return current != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    private void initView() {
        bgImage = findViewById(R.id.bg_image);
        relativeLayout = findViewById(R.id.rl_bg_image);

        deviceId = BaseSDKUtils.getDeviceId(this);
        macId = BaseSDKUtils.getLocalMac(this);

        mX5WebView = findViewById(R.id.mWebview);
        mX5WebView.setVisibility(View.VISIBLE);
        mX5WebView.setBackgroundColor(Color.TRANSPARENT);

        // Scale starts at 100 percent; text zoom is pinned at 100 and the zoom buttons are hidden
        // below, while pinch zoom stays enabled.
        mX5WebView.setInitialScale(100);
        mX5WebView.getSettings().setJavaScriptEnabled(true);
        mX5WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Registered before the loadUrl calls below, since the WebView exposes added objects only
        // to pages loaded after the call.
        mX5WebView.addJavascriptInterface(new JavaScriptInterface(), "androidObject");

        // The marker is joined with no separator, and the cache interceptor below reads this
        // changed agent.
        mX5WebView.getSettings().setUserAgentString(mX5WebView.getSettings().getUserAgentString().concat("MT_APP"));

        // Passing true also deletes cached files on disk, so each launch fetches resources again.
        mX5WebView.clearCache(true);

        mX5WebView.getSettings().setDomStorageEnabled(true);
        mX5WebView.getSettings().setUseWideViewPort(true);
        mX5WebView.getSettings().setLoadWithOverviewMode(true);
        mX5WebView.getSettings().setBuiltInZoomControls(true);
        mX5WebView.getSettings().setTextZoom(100);
        mX5WebView.getSettings().setDisplayZoomControls(false);
        mX5WebView.getSettings().setJavaScriptEnabled(true);
        mX5WebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                BaseSDKUtils.logD(TAG, "onPageStarted URL==" + s);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, including the first login page, so the overlay can
                // vanish before the game URL loads.
                relativeLayout.setVisibility(View.INVISIBLE);
                if (MainActivity.this != null && !isFinishing()) {

                }
            }


            // URLs with the checked pay prefix open in an external app. Other URLs that are not
            // payment-app links either open the wtloginmqq scheme app or load in the WebView.
            // Payment-app scheme and gateway URLs try an external app and fall back to an install
            // dialog.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
                // 只处理 weixin://wap/pay?
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    MainActivity.this.startActivity(intent);
                    return true;
                } else if (!url.contains("alipays://platformapi/startApp?") && !url.startsWith("https://wappaygw.alipay.com")) {
                    if (url.contains("wtloginmqq://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startActivity(intent);
                        return true;
                    }

                    // Default handling returns false, letting the WebView load the URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // startActivity throws when no installed app handles the URL; the dialog then
                    // offers the app's download page, and returning true still stops the WebView
                    // from loading it.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        MainActivity.this.startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        (new AlertDialog.Builder(MainActivity.this)).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
                        return true;
                    }
                }

            }


            /**
             * SSL错误时取消加载
             *
             * @param view    WebView
             * @param handler SslErrorHandler
             * @param error   SslError
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops the load on any certificate error instead of
                // proceeding.
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both overloads defer to the default, which returns null, so every request is
                // fetched by the WebView normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    return super.shouldInterceptRequest(view, url);
                }

                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

        });

        mX5WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the default alert with an app dialog; returning true tells the WebView
                // the alert is handled.
                AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                b.setTitle("Tips");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // Not cancelable, so the only way out is OK, which calls result.confirm and lets
                // the page's blocked alert call return.
                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });

        // Runs after the user agent is changed, so the interceptor gets the same agent the WebView
        // will send.
        WebViewCacheInterceptorInst.getInstance().loadUrl(loginUrl, mX5WebView.getSettings().getUserAgentString());//url就是需要加载的网络路径
        mX5WebView.loadUrl(loginUrl);

    }

    Boolean onOther = false;

    private void doLogin(String mem_id,String user_token) {
        // Sends mem_id and token as body parameters on a GET request to loginUrl through xUtils.
        RequestParams requestParams = new RequestParams(loginUrl);
        requestParams.addBodyParameter("mem_id", mem_id);
        requestParams.addBodyParameter("token", user_token);
        Log.i("kkk","  ==========url："+loginUrl);

        org.xutils.x.http().get(requestParams
                , new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("kkkk","sdfsadf");
                        try {
                            Log.i("kkkk","sdfsadf  result"+result);
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code 0 goes on; any other code is ignored without feedback, and
                            // a reply lacking code or url throws into the catch.
                            int code = jsonObject.getInt("code");
                            Log.i("kkkk","sdfsadf code == 0 ? "+(code == 0));
                            if (code == 0) {
                                String data = jsonObject.getString("url");
                                // The url field is treated as scheme-relative: a value starting
                                // with // becomes an https address.
                                String mHomeUrl = "https:"+data;
                                Log.i("kkkk","sdfsadf"+mHomeUrl);
                                Log.i("kkk","sdfsadf  ===   "+mHomeUrl);

                                // Appends the current time in milliseconds as a time parameter
                                // joined with &, so each load URL differs.
                                mX5WebView.loadUrl(mHomeUrl + "&time=" + System.currentTimeMillis());

                                // Removes the overlay 10000 ms after this reply, whether or not
                                // the game page has finished loading.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        relativeLayout.setVisibility(View.GONE);
                                    }
                                }, 10000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // The game page loads only after this request, so a failed one offers a retry.
                        if (!isFinishing()) {
                            (new AlertDialog.Builder(MainActivity.this)).setMessage("登录失败，请检查网络后重试。").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry repeats the request with the same member id and token;
                                    // another failure shows another dialog.
                                    doLogin(mem_id, user_token);
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        Log.i("kkk","login333");
                    }

                    @Override
                    public void onFinished() {
                        Log.i("kkk","login4455");
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and handed to the SDK exit flow; both listener methods are
        // empty, so the SDK alone decides whether the app closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            GameSDK.defaultSDK().exit(MainActivity.this, new OnExitListener() {
                @Override
                public void onBackGame() {

                }

                @Override
                public void onExit() {

                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown detaches the WebView from its parent, disables script, blanks the page and
        // drops both clients before destroy, then nulls the field.
        if (mX5WebView != null) {
            mX5WebView.clearHistory();
            mX5WebView.clearCache(true);
            ViewParent parent = mX5WebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mX5WebView);
            }
            mX5WebView.getSettings().setJavaScriptEnabled(false);
            mX5WebView.loadUrl("about:blank");
            mX5WebView.stopLoading();
            mX5WebView.setWebChromeClient(null);
            mX5WebView.setWebViewClient(null);

            if (mX5WebView != null) {
                mX5WebView.destroy();
            }
            mX5WebView = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
