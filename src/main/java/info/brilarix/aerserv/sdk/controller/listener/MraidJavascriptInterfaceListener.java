package info.brilarix.aerserv.sdk.controller.listener;

import info.brilarix.aerserv.sdk.AerServEvent;
import info.brilarix.aerserv.sdk.view.component.ASMraidWebView;

/**
 * The ad view's owner: told of the ad view's events, and handed the creative's MRAID calls by
 * the mraidBridge.
 */
public interface MraidJavascriptInterfaceListener {
    void setAdView(ASMraidWebView adView);

    ASMraidWebView getAdView();

    void fireMraidEvent(AerServEvent event);

    void onSizeChange();

    /**
     * "inline" or "interstitial", handed to the creative unchanged.
     */
    String getPlacementType();

    void open(String url);

    void close();

    void expand(String properties, String url);

    /**
     * Width and height are in dp; the offsets are 0 when the creative leaves them out.
     */
    void resize(int width, int height, int offsetX, int offsetY);

    void createCalendarEvent(String eventJson);

    void storePicture(String url);

    void playVideo(String url);
}
