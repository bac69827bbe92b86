/*
 * Robolectric tests that wrap a creative in an MRAIDView and check the ASMraidWebView inside it:
 * how the loaded page gets the MRAID script, what a finished load reports, what the JavaScript
 * bridge passes on, how links open, and resize then close. Each test builds its view through
 * mraidView, whose listeners append to the shared calls list and read allowResize, and then uses
 * finishLoading and bridge to drive the page load and reach the bridge object.
 */
package info.brilarix.aerserv.sdk.view.component;

import static info.brilarix.adcash.mobileads.StandInTestCase.bridge;
import static info.brilarix.adcash.mobileads.StandInTestCase.finishLoading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import info.brilarix.adcash.mobileads.mraid.MRAIDNativeFeatureListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDView;
import info.brilarix.adcash.mobileads.mraid.MRAIDViewListener;
import info.brilarix.aerserv.sdk.adapter.asaerserv.mraid.MraidState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The MRAID web view as the library uses it: inside an MRAIDView, which is its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ASMraidWebViewTest {
    /**
     * Every processed page must start with this, so the MRAID script comes before anything from
     * the creative.
     */
    private static final String SCRIPT_IN_HEAD = "<html><head><script>var mraid = {";

    /**
     * Listener callbacks in the order they fire; tests compare whole lists, so any unexpected
     * callback makes them fail.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The answer mraidViewResize gives; it is false unless a test sets it, so only the resize test
     * lets a resize proceed.
     */
    private boolean allowResize;
    private Activity activity;

    @Before
    public void setUp() {
        // A fully set-up activity serves as the view's context and lets shadowOf(activity) report
        // started intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void processDataPutsTheScriptInTheHead() {
        // Three page shapes: with a head and an mraid.js tag, whose src is emptied; without a
        // head; and a bare fragment, which gets wrapped and closed with body and html end tags.
        String page = loadedPage("<html><head><script src=\"mraid.js\"></script></head><body>a</body></html>");
        assertTrue(page.startsWith(SCRIPT_IN_HEAD));
        assertTrue(page.contains("<script src=''></script></head><body>a</body>"));
        assertTrue(loadedPage("<html><body>b</body></html>").startsWith(SCRIPT_IN_HEAD));
        String fragment = loadedPage("<div>c</div>");
        assertTrue(fragment.startsWith(SCRIPT_IN_HEAD) && fragment.endsWith("<div>c</div></body></html>"));
    }

    @Test
    public void pageLoadMakesTheCreativeReadyAndViewable() throws Exception {
        // Only calendar is listed, so the bridge may forward that native feature and no other.
        ASMraidWebView webView = mraidView("<div>ad</div>", "calendar").webView;
        finishLoading(webView);
        assertEquals(MraidState.DEFAULT, webView.getMraidState());
        // Loading must report loaded once and trigger no native feature calls.
        assertEquals(Arrays.asList("loaded"), calls);
        // Viewability reaches the page through a loadUrl call that fires the viewableChange event.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("mraid.fireEvent('viewableChange',true)"));
        MraidJavascriptInterface bridge = bridge(webView);
        assertEquals("default", bridge.getState());
        assertEquals("inline", bridge.getPlacementType());
        assertTrue(new JSONObject(bridge.getCurrentPosition()).has("width"));
    }

    @Test
    public void bridgeHandsOnOrientationAndOnlyListedNativeFeatures() {
        ASMraidWebView webView = mraidView("<div>ad</div>", "calendar").webView;
        List<Object> orientations = new ArrayList<>();
        // The listener is called once as soon as it is set, with the current values, which gives
        // the first entry true none.
        webView.setOnSetOrientationPropertiesListener((allow, force) -> orientations.add(allow + " " + force));
        MraidJavascriptInterface bridge = bridge(webView);
        bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        assertEquals(Arrays.asList("true none", "false landscape"), orientations);

        // Picture storage is not listed, so no picture entry may appear; only the calendar call
        // comes through.
        bridge.storePicture("http://picture.example/");
        bridge.createCalendarEvent("{}");
        assertEquals(Arrays.asList("calendar {}"), calls);
    }

    @Test
    public void linkClickOpensTheBrowserInANewTask() {
        ASMraidWebView webView = mraidView("<a href='http://landing.example/'>ad</a>").webView;
        // True means the web view handles the link itself instead of navigating inside the ad.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://landing.example/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://landing.example/", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void resizedBannerReturnsToItsDefaultSize() {
        allowResize = true;
        ASMraidWebView webView = mraidView("<div>ad</div>").webView;
        // The 320 by 50 params it gets here are the default size that closing must restore.
        new FrameLayout(activity).addView(webView, new FrameLayout.LayoutParams(320, 50));
        finishLoading(webView);
        bridge(webView).resize("{\"width\":300,\"height\":250}");
        assertEquals(MraidState.RESIZED, webView.getMraidState());
        float density = activity.getResources().getDisplayMetrics().density;
        // The resize size is in density-independent units: at density 1.5, 250 becomes 375 pixels.
        assertEquals(Math.round(250 * density), webView.getLayoutParams().height);

        webView.onExpandedBannerClose();
        assertEquals(MraidState.DEFAULT, webView.getMraidState());
        assertEquals(320, webView.getLayoutParams().width);
        assertEquals(50, webView.getLayoutParams().height);
    }

    private String loadedPage(String creative) {
        // The data handed to loadDataWithBaseURL, which is the processed page.
        return shadowOf(mraidView(creative).webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Any features passed are the native features the bridge may call; if none are given, it may
     * call none.
     */
    private MRAIDView mraidView(String creative, String... features) {
        return new MRAIDView(activity, "http://base.example/", creative, features, new MRAIDViewListener() {
            public void mraidViewLoaded(MRAIDView mraidView) {
                calls.add("loaded");
            }

            public void mraidViewExpand(MRAIDView mraidView) {
            }

            public void mraidViewClose(MRAIDView mraidView) {
            }

            public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
                return allowResize;
            }
        }, new MRAIDNativeFeatureListener() {
            public void mraidNativeFeatureCallTel(String url) {
            }

            public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
                calls.add("calendar " + eventJSON);
            }

            public void mraidNativeFeaturePlayVideo(String url) {
            }

            public void mraidNativeFeatureOpenBrowser(String url) {
            }

            public void mraidNativeFeatureStorePicture(String url) {
                calls.add("picture " + url);
            }

            public void mraidNativeFeatureSendSms(String url) {
            }
        }, false, true);
    }
}
