package com.norteno.wsdyx.legend;

import android.view.View;
import android.webkit.WebView;

import com.c3733.sdk.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import game.example.LoginServer;

/**
 * The start (mvn test -Dtest=AppStart): does the host's part under Robolectric. It starts the login
 * server's stand-in, launches MainActivity, runs the main looper until the login has loaded the
 * game page or 20 s pass, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LoginServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.mWebview);
        Fixtures.idleUntil(() -> String.valueOf(webView.getUrl()).contains("&time="));
        System.out.println("WebView URL: " + webView.getUrl());
        System.out.println("Splash overlay shown: " + (activity.findViewById(R.id.rl_bg_image).getVisibility() == View.VISIBLE));
    }
}
