/*
 * Robolectric tests of MainActivity with LoginServer started and the SDK singletons reset before
 * each launch, which waits up to 20 s until the WebView shows a game page carrying mem_id, token
 * and time. Tests then play the part of the page and the system: bridge calls, the WebView's
 * clients, hand-sent SDK broadcasts, new intents and the back key. They check URLs, dialogs, logs,
 * the splash overlay and the activity's state.
 */
package com.norteno.wsdyx.legend;

import static com.c3733.sdk.Fixtures.idleUntil;
import static com.c3733.sdk.Fixtures.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.c3733.sdk.Fixtures;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.core.SDKCore;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.SDKUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import game.example.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Full-match pattern: digits for mem_id and time, and hex with dashes for the token, which
     * fits SDKCore's random UUID.
     */
    private static final String GAME_PAGE = "https://game\\.example/game/index\\.html\\?mem_id=\\d+&token=[-0-9a-f]+&time=\\d+";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    /** Launches MainActivity as the app starts and waits until the login has loaded the game page. */
    @Before
    public void launch() throws Exception {
        Fixtures.resetSdk();
        LoginServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.mWebview);
        // The game page appears only after the main looper runs the broadcasts and login answer.
        assertTrue(idleUntil(() -> String.valueOf(web.getUrl()).matches(GAME_PAGE)));
    }

    private View overlay() {
        return activity.findViewById(R.id.rl_bg_image);
    }

    private MainActivity.JavaScriptInterface bridge() {
        // The object MainActivity exposes to the page as androidObject; the pay and role tests
        // call it directly.
        return (MainActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("androidObject");
    }

    @Test
    public void startShowsTheSplashOverTheConfiguredWebView() throws Exception {
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_image).getVisibility());
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith("MT_APP"));
        assertTrue(bridge() != null);
        // The login ad page's caching is checked through its CacheWebView log line.
        assertTrue(idleUntil(() -> logged("CacheWebView", "cached https://game.example/S3733/loginad/localid/1515")));
    }

    @Test
    public void loginLoadsTheServersPageAndOnlyCodeZeroChangesIt() throws Exception {
        String page = web.getUrl();
        // Advances the looper clock by 10 s; by then the splash overlay must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, overlay().getVisibility());

        // without mem_id and token the server answers another code
        Method doLogin = MainActivity.class.getDeclaredMethod("doLogin", String.class, String.class);
        // doLogin is private; an empty mem_id and token make the server answer a non-zero code,
        // which is logged under tag kkkk.
        doLogin.setAccessible(true);
        doLogin.invoke(activity, "", "");
        assertTrue(idleUntil(() -> logged("kkkk", "sdfsadf code == 0 ? false")));
        assertEquals(page, web.getUrl());

        // a failed request offers a retry, which loads the game once the server answers
        Field url = MainActivity.class.getDeclaredField("loginUrl");
        url.setAccessible(true);
        String loginUrl = (String) url.get(activity);
        // Points loginUrl at a path the server does not serve, so the request fails and the retry
        // dialog shows.
        url.set(activity, loginUrl.replace("/S3733/", "/missing/"));
        doLogin.invoke(activity, "7", "t");
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The good URL goes back before retry is pressed, so the retried request reaches the
        // server.
        url.set(activity, loginUrl);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry reuses the 7 and t of the failed call.
        assertTrue(idleUntil(() -> web.getUrl().contains("mem_id=7&token=t&time=")));
    }

    @Test
    public void initFailuresReachInitFailureAndInitAgainLoadsTheCore() throws Exception {
        File core = new File(DexLoader.getLibsDir(activity), "core.jar");
        // With core.jar gone, a hand-sent action.update.done makes loading fail, which is logged
        // as 动态库加载失败 under Demo.
        assertTrue(core.delete());
        LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.update.done"));
        assertTrue(idleUntil(() -> logged("Demo", "初始化失败:动态库加载失败")));
        // core.jar must be back afterwards, ready for the init below.
        assertTrue(core.isFile());

        // With a message extra the listener gets that text; without one it gets SDKUtil's default.
        LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.failure").putExtra(SDKUtil.KEY_MESSAGE, "网络错误"));
        LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.failure"));
        assertTrue(idleUntil(() -> logged("Demo", "初始化失败:网络错误") && logged("Demo", "初始化失败:初始化失败")));

        // the core is loaded again, and its init success logs in once more
        String page = web.getUrl();
        // A null listener is accepted; the new page differs because each SDKCore login carries a
        // fresh random token.
        GameSDK.defaultSDK().init(activity, null);
        assertTrue(idleUntil(() -> !page.equals(web.getUrl()) && web.getUrl().matches(GAME_PAGE)));
    }

    @Test
    public void logoutNoticeLogsInAgainAndReloadsTheGame() throws Exception {
        String page = web.getUrl();
        // A changed page with a fresh token shows that the activity logged in again after the
        // logout notice.
        GameSDK.defaultSDK().logout();
        assertTrue(idleUntil(() -> !page.equals(web.getUrl()) && web.getUrl().matches(GAME_PAGE)));
    }

    @Test
    public void pagePaymentReachesTheCoreAndItsAnswerTheListener() {
        // money becomes the price and serverid the CP order ID, as the logged "pay order s1 price
        // 6.0" shows.
        String order = "{\"money\":\"6.00\",\"roleid\":\"r1\",\"serverid\":\"s1\",\"productname\":\"gem\",\"productdesc\":\"60 gems\",\"attach\":\"x\"}";
        bridge().channelPay(order);
        // SDKCore answers within channelPay, so the log lines are there without idling; an unpaid
        // order gives payError("未支付").
        assertTrue(logged("3733", "pay order s1 price 6.0 paid false"));
        assertTrue(logged("Demo", "支付失败：未支付"));
        assertTrue(activity.onOther);

        // Fixtures.resetSdk sets the flag back to false before the next test.
        SDKCore.setPaid(true);
        bridge().channelPay(order);
        assertTrue(logged("Demo", "支付成功："));

        ShadowLog.clear();
        // Non-numeric money, or an order without attach, is dropped before the core: nothing is
        // logged under 3733.
        bridge().channelPay(order.replace("6.00", "six"));
        bridge().channelPay(order.replace("\"attach\"", "\"other\""));
        assertTrue(ShadowLog.getLogsForTag("3733").isEmpty());
    }

    @Test
    public void pageRoleReportReachesTheCoreWithNumbers() {
        // roleLevel and createTime arrive as JSON strings and reach the core as numbers.
        String role = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"one\",\"roleLevel\":\"35\",\"createTime\":\"1700000000\"}";
        bridge().reportRoleInfo(role);
        assertTrue(logged("3733", "role r1 hero server s1 level 35 created 1700000000"));

        ShadowLog.clear();
        bridge().reportRoleInfo(role.replace("\"35\"", "\"high\""));
        assertTrue(ShadowLog.getLogsForTag("3733").isEmpty());
    }

    @Test
    public void deepLinkLoadsOnlyHttpsPagesOnTheGamesHost() {
        String link = "https://game.example/game/index.html?server=2";
        // Only this https link on game.example loads; the other three leave it as is.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, web.getUrl());
        for (String ignored : new String[] {"myjzsy://game.example", "https://other.example/game", "http://game.example/game"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ignored)));
            assertEquals(link, web.getUrl());
        }
    }

    @Test
    public void appLinksGoToTheSystemAndPagesStayInTheWebView() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // App schemes go to the system as ACTION_VIEW and return true, so the WebView skips them.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent weixin = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", weixin.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "wtloginmqq://ptlogin/qlogin?p=1"));
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An https page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://game.example/game/shop.html"));

        // no app takes the Alipay link: the install dialog
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes an unresolvable intent throw, which must lead to the install
        // dialog.
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=1"));
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pageAlertSslErrorAndFinishedPage() {
        boolean[] confirmed = {false};
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
        // onJsAlert returns true because the activity shows its own dialog, titled Tips.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "hello", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(alert).getTitle());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        boolean[] cancelled = {false};
        // Records cancel; the SSL error must be refused rather than proceeded.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, web.getUrl()));
        assertTrue(cancelled[0]);

        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // A finished page hides the overlay; GONE and INVISIBLE both pass.
        assertNotEquals(View.VISIBLE, overlay().getVisibility());
    }

    @Test
    public void backKeyExitsThroughTheCoreAndClosingDestroysTheWebView() {
        // Back is consumed and goes through the core's exit, which finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
