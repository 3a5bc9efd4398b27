/*
 * Drives SplashScreen under Robolectric through three launch paths: an unreachable API, a removal
 * notice served by a local HTTP server, and no network. Each test rewrites the shared static
 * Constant fields, and the before and after hooks reset them so one test cannot leak into the
 * next. Time moves forward on the paused main looper through idle, and assertOpensGame checks the
 * hand-off into GameActivity.
 */
package com.syvivik.wildspike.wormszone.zone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import com.syvivik.wildspike.wormszone.zone.Utils.Constant;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Port 1 on loopback normally has no listener, so any request to it fails quickly with a
     * refused connection.
     */
    private static final String CLOSED = "http://127.0.0.1:1/";
    /**
     * These fields are captured when JUnit builds the test instance, which happens before
     * useClosedApi overwrites apiUrl, so restore can put the earlier values back.
     */
    private final String apiUrl = Constant.apiUrl;
    private final String gameLink = Constant.gameLink;

    @Before
    public void useClosedApi() {
        Constant.apiUrl = CLOSED;
    }

    @After
    public void restore() {
        Constant.apiUrl = apiUrl;
        Constant.gameLink = gameLink;
        Constant.screen = "landscape";
        Constant.remove = "no";
    }

    /**
     * Advances the main looper clock and runs every posted or delayed task that falls due within
     * that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static GameActivity assertOpensGame(SplashScreen splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class, shadowOf(intent).getIntentClass());
        assertTrue(splash.isFinishing());
        // Starts the game from the exact intent the splash fired, then checks its WebView against
        // the current Constant.gameLink.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        WebView webView = (WebView) shadowOf(game).getContentView();
        assertEquals(Constant.gameLink, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        return game;
    }

    @Test
    public void launchWithApiDownFillsProgressThenOpensGame() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        ProgressBar progressBar = splash.findViewById(R.id.progressBar);
        // The test expects 20 percent progress at 700 ms, and a full bar plus a started game by
        // 3500 ms in total.
        idle(700);
        assertEquals(20, progressBar.getProgress());
        idle(2800);
        assertEquals(100, progressBar.getProgress());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, assertOpensGame(splash).getRequestedOrientation());
    }

    @Test
    public void gameTurnsToLandscapeOnlyWhenAsked() {
        Constant.gameLink = CLOSED;
        Constant.screen = "portrait";
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        idle(3500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, assertOpensGame(splash).getRequestedOrientation());
    }

    @Test
    public void removedAppShowsNoticeThatOpensSource() throws Exception {
        // Registers Picasso's content provider so Picasso has a context when the splash loads
        // imageLink.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of 0 makes the server send the body chunked, so no byte count is
            // needed.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(("{\"remove\":\"yes\",\"line1\":\"a\",\"line2\":\"b\",\"button\":\"c\","
                    + "\"sourceLink\":\"s\",\"imageLink\":\"" + CLOSED + "\"}").getBytes());
            exchange.close();
        });
        server.start();
        Constant.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The fetch runs on a real background thread, so the test waits in real time, up to 50 ×
        // 100 ms = 5 s, until Constant.imageLink is set.
        for (int i = 0; i < 50 && Constant.imageLink == null; i++) {
            Thread.sleep(100);
        }
        server.stop(0);
        // Looper time moves forward only after that, so the splash timer ends with the removal
        // reply already stored.
        idle(3500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("a", ((TextView) dialog.findViewById(R.id.loginSlogen1)).getText());
        assertEquals("b", ((TextView) dialog.findViewById(R.id.loginSlogen2)).getText());
        assertEquals("c", ((TextView) dialog.findViewById(R.id.installButton)).getText());
        dialog.findViewById(R.id.installButton).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("s", intent.getDataString());
    }

    @Test
    public void offlineDialogRetriesUntilNetworkIsBack() {
        // Null network info counts as offline, so the offline dialog is showing as soon as setup
        // returns.
        mobileConnected(null);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        Dialog offline = ShadowDialog.getLatestDialog();
        mobileConnected(false);
        offline.findViewById(R.id.tryAgainButton).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Pressing try again while the network is still down must show a new dialog instead of
        // keeping the old one.
        assertNotSame(offline, again);
        mobileConnected(true);
        again.findViewById(R.id.tryAgainButton).performClick();
        // Once the network is connected, the game must open within 4500 ms of looper time.
        assertFalse(again.isShowing());
        idle(4500);
        assertOpensGame(splash);
    }

    private static void mobileConnected(Boolean connected) {
        // Network type 0 is mobile, and the ShadowNetworkInfo arguments are detailed state, type,
        // subtype, available and connected.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(0, connected == null ? null : ShadowNetworkInfo.newInstance(null, 0, 0, true, connected));
    }
}
