/*
 * Answers the MRAID script's queries and forwards its commands. Getters read live state from the
 * listener's ad view or from the display metrics on each call. They convert pixels to dp with the
 * current density and return JSON strings built by hand. Commands go to the listener on the thread
 * the bridge was called on. resize and setOrientationProperties parse their JSON first and only
 * log when it is malformed.
 */
package info.brilarix.aerserv.sdk.view.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import info.brilarix.aerserv.sdk.controller.listener.MraidJavascriptInterfaceListener;
import info.brilarix.aerserv.sdk.utils.AerServLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mraidBridge object of the MRAID script: answers its questions and hands its calls to the
 * listener. Sizes and positions are in dp.
 */
public class MraidJavascriptInterface {
    private static final String TAG = MraidJavascriptInterface.class.getName();

    private final Context context;
    private final MraidJavascriptInterfaceListener listener;

    public MraidJavascriptInterface(Context context, MraidJavascriptInterfaceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @JavascriptInterface
    public String getState() {
        return listener.getAdView().getMraidState().getName();
    }

    @JavascriptInterface
    public String getVersion() {
        return "2.0";
    }

    @JavascriptInterface
    public String getPlacementType() {
        return listener.getPlacementType();
    }

    @JavascriptInterface
    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 x 1920 px display at density 3.0 answers {"width":360,"height":640}.
        return "{\"width\":" + toDp(metrics.widthPixels) + ",\"height\":" + toDp(metrics.heightPixels) + "}";
    }

    @JavascriptInterface
    public String getMaxSize() {
        // The max size reported equals the full screen size, with nothing taken off for system
        // bars.
        return getScreenSize();
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        ASMraidWebView adView = listener.getAdView();
        int[] location = new int[2];
        // location receives the view's top-left corner in screen pixels, which toDp converts along
        // with the view's size.
        adView.getLocationOnScreen(location);
        return "{\"x\":" + toDp(location[0]) + ",\"y\":" + toDp(location[1]) + ",\"width\":"
                + toDp(adView.getWidth()) + ",\"height\":" + toDp(adView.getHeight()) + "}";
    }

    @JavascriptInterface
    public void setOrientationProperties(String properties) {
        try {
            // Malformed JSON is logged and ignored; a valid object goes to the ad view as parsed.
            listener.getAdView().setOrientationProperties(new JSONObject(properties));
        } catch (JSONException e) {
            AerServLog.d(TAG, "Bad orientation properties: " + properties);
        }
    }

    @JavascriptInterface
    public void open(String url) {
        listener.open(url);
    }

    @JavascriptInterface
    public void close() {
        listener.close();
    }

    @JavascriptInterface
    public void expand(String properties, String url) {
        listener.expand(properties, url);
    }

    @JavascriptInterface
    public void resize(String properties) {
        try {
            JSONObject json = new JSONObject(properties);
            // width and height are required, and a missing one throws JSONException, which drops
            // the call; optInt makes the offsets 0 when absent. For example,
            // {"width":300,"height":250} asks for 300 x 250 dp with offsets 0, 0.
            listener.resize(json.getInt("width"), json.getInt("height"), json.optInt("offsetX"),
                    json.optInt("offsetY"));
        } catch (JSONException e) {
            AerServLog.d(TAG, "Bad resize properties: " + properties);
        }
    }

    @JavascriptInterface
    public void createCalendarEvent(String eventJson) {
        listener.createCalendarEvent(eventJson);
    }

    @JavascriptInterface
    public void storePicture(String url) {
        listener.storePicture(url);
    }

    @JavascriptInterface
    public void playVideo(String url) {
        listener.playVideo(url);
    }

    /**
     * The containers here draw no close control of their own, so there is nothing to change.
     */
    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose) {
    }

    private int toDp(int pixels) {
        // Rounds to the nearest dp: 301 px at density 2.0 is 150.5, which rounds to 151.
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
