package com.c3733.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.c3733.sdk.core.SDKCore;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.SdkContextManager;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh SDK (its classes are process-wide singletons) and running the main
 * looper until the SDK's broadcasts and the login server's answer have come through.
 */
public final class Fixtures {
    private Fixtures() {
    }

    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[] {GameSDK.class, LightBroadcastManager.class, DexLoader.class, SdkContextManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SDKCore.setPaid(false);
    }

    /** Runs the main looper until done holds or 20 s pass; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > deadline)
                return done.getAsBoolean();
            Thread.sleep(20);
        }
    }

    public static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg));
    }
}
