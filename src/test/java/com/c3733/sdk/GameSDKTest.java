/*
 * Robolectric tests of GameSDK called from a plain Activity, with core.jar holding SDKCore. Each
 * test starts from Fixtures.resetSdk and records callbacks as strings in events, so their order
 * can be asserted. Core loading and broadcast delivery happen only when the main looper is idled,
 * so tests can check what arrives before and after.
 */
package com.c3733.sdk;

import static com.c3733.sdk.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * GameSDK as a game calls it, on a plain Activity, with the platform core's stand-in as core.jar.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {
    /**
     * Shared trace for every listener built below; tests compare it as a list, so order and count
     * both matter.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private GameSDK sdk;

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GameSDK.defaultSDK();
    }

    private OnInitListener initListener() {
        return new OnInitListener() {
            public void initSuccess() {
                events.add("init");
            }

            public void initFailure(String message) {
                events.add("init failure " + message);
            }
        };
    }

    /**
     * Only success is recorded, tagged with name, so the test can tell which queued login
     * answered.
     */
    private OnLoginListener loginListener(final String name) {
        return new OnLoginListener() {
            public void loginSuccess(LoginCallback callback) {
                events.add(name + " login");
            }

            public void loginError(String msg) {
            }

            public void loginCancel() {
            }
        };
    }

    private OnExitListener exitListener() {
        return new OnExitListener() {
            public void onBackGame() {
            }

            public void onExit() {
                events.add("exit");
            }
        };
    }

    @Test
    public void callsBeforeTheCoreLoadsAndTheQueuedLogin() throws Exception {
        // There is no init yet, so pay must answer through payError with the not-initialized
        // message.
        sdk.pay(activity, "r1", 6, "o1", "gem", "60 gems", "", new OnPaymentListener() {
            public void paySuccess(PaymentInfo paymentInfo) {
            }

            public void payError(String msg) {
                events.add(msg);
            }

            public void payCancel() {
            }
        });
        // Before init a null role is ignored without a toast, unlike after init below.
        sdk.submitRoleInfo(null);
        assertNull(ShadowToast.getLatestToast());
        assertNull(sdk.extend("anything"));
        assertEquals(List.of("SDK尚未初始化完成"), events);

        // logins while the core loads wait for its init
        events.clear();
        sdk.init(activity, initListener());
        sdk.login(activity, loginListener("first"));
        sdk.login(activity, loginListener("second"));
        // Nothing arrives synchronously: the core still waits for broadcasts on the main looper.
        assertTrue(events.isEmpty());
        // Two events come, init and one login; the expected list has "second login" and no "first
        // login", so the later queued login replaces the earlier one.
        assertTrue(idleUntil(() -> events.size() == 2));
        // One more idle lets any late third callback arrive before the exact comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init", "second login"), events);

        // initialised: a second init succeeds at once; a null role shows a toast
        sdk.init(activity, initListener());
        // With the core loaded, the repeated init answers at once, without idling.
        assertEquals("init", events.get(2));
        sdk.submitRoleInfo(null);
        assertEquals("游戏角色信息不能为空", ShadowToast.getTextOfLatestToast());
        sdk.exit(activity, exitListener());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutACoreCallsBackAndFinishes() {
        // setUp never calls init, so no core is loaded, yet onExit must still run and the activity
        // must finish.
        sdk.exit(activity, exitListener());
        assertEquals(List.of("exit"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initWithoutRecordAudioInTheManifestFails() {
        // Empties the manifest's requested permissions so the RECORD_AUDIO check fails; the
        // failure arrives synchronously.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        sdk.init(activity, initListener());
        assertEquals(List.of("init failure 请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限"), events);
    }

    @Test
    public void updateJarIsLoadedInPlaceOfCoreJar() throws Exception {
        sdk.init(activity, initListener());
        File libs = DexLoader.getLibsDir(activity);
        // The file is renamed before idling, while the load still waits on the looper; success
        // then proves update.jar was loaded, since core.jar no longer exists.
        assertTrue(new File(libs, "core.jar").renameTo(new File(libs, "update.jar")));
        assertTrue(idleUntil(() -> !events.isEmpty()));
        assertEquals(List.of("init"), events);
    }

    @Test
    public void broadcastsReachOnlyMatchingReceiversOnTheMainThread() {
        LightBroadcastManager broadcasts = LightBroadcastManager.getInstance();
        broadcasts.init(activity);
        for (final String action : new String[] {"action.a", "action.b"}) {
            broadcasts.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    events.add(action + " got " + intent.getAction());
                }
            }, new IntentFilter(action));
        }
        broadcasts.sendBroadcast(new Intent("action.b"));
        // sendBroadcast only posts; nothing runs until the main looper is idled.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("action.b got action.b"), events);
    }
}
