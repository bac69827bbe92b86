/*
 * Hosts one MRAID creative: the constructor builds an ASMraidWebView with this object as its
 * listener and loads the HTML at once. Methods marked @JavascriptInterface run on a WebView
 * background thread, so open, close, expand, resize and the native features are reposted with
 * runOnUiThread before any listener runs. resize and closeResizedBanner share defaultWidth and
 * defaultHeight. The first resize saves the size, later resizes keep that saved size, and closing
 * restores it and sets the state back to DEFAULT.
 */
package info.brilarix.adcash.mobileads.mraid;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import info.brilarix.aerserv.sdk.AerServEvent;
import info.brilarix.aerserv.sdk.adapter.asaerserv.mraid.MraidEvent;
import info.brilarix.aerserv.sdk.adapter.asaerserv.mraid.MraidState;
import info.brilarix.aerserv.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;
import info.brilarix.aerserv.sdk.view.component.ASMraidWebView;

import java.util.Arrays;
import java.util.List;

/**
 * An MRAID creative in an ASMraidWebView. This object is the web view's listener: it hands the
 * creative's calls, on the UI thread, to an MRAIDViewListener and an MRAIDNativeFeatureListener.
 */
public class MRAIDView implements MraidBannerJavascriptInterfaceListener {

	public ASMraidWebView webView;

	private Activity activity;
	private List<String> supportedNativeFeatures;
	private MRAIDViewListener listener;
	private MRAIDNativeFeatureListener nativeFeatureListener;
	private boolean isInterstitial;
	/**
	 * When true, the creative is told it is viewable as soon as it reports ready;
	 * MRAIDInterstitial passes false and sets viewability in show() instead.
	 */
	private boolean isViewable;

	// The web view's size in pixels before its first resize.
	private int defaultWidth, defaultHeight;

	/**
	 * The context must be an Activity; the creative is loaded at once.
	 */
	public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener,
			boolean isInterstitial, boolean isViewable) {
		this.activity = (Activity) context;
		// A null array throws NullPointerException here, so callers must pass an array, even an
		// empty one.
		this.supportedNativeFeatures = Arrays.asList(supportedNativeFeatures);
		this.listener = listener;
		this.nativeFeatureListener = nativeFeatureListener;
		this.isInterstitial = isInterstitial;
		this.isViewable = isViewable;
		webView = new ASMraidWebView(context, this);
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
	}

	@Override
	public void setAdView(ASMraidWebView adView) {
		webView = adView;
	}

	@Override
	public ASMraidWebView getAdView() {
		return webView;
	}

	@Override
	public void fireMraidEvent(AerServEvent event) {
		// Only MRAID_READY is acted on; other events, such as AD_IMPRESSION, are ignored.
		if (event == AerServEvent.MRAID_READY) {
			if (isViewable)
				webView.fireViewableChange(true);
			listener.mraidViewLoaded(this);
		}
	}

	@Override
	public void onSizeChange() {
		// Pixels are divided by density to give dp, the unit MRAID sizes use: a view 720 px wide
		// at density 2.0 reports 360.
		float density = activity.getResources().getDisplayMetrics().density;
		webView.fireEvent(MraidEvent.SIZE_CHANGE, new Object[] {
				Math.round(webView.getWidth() / density), Math.round(webView.getHeight() / density)});
	}

	@Override
	public String getPlacementType() {
		return isInterstitial ? "interstitial" : "inline";
	}

	// Opening the browser is handed on whatever supportedNativeFeatures holds.
	@Override
	public void open(String url) {
		activity.runOnUiThread(() -> nativeFeatureListener.mraidNativeFeatureOpenBrowser(url));
	}

	@Override
	public void close() {
		activity.runOnUiThread(() -> listener.mraidViewClose(this));
	}

	@Override
	public void expand(String properties, String url) {
		activity.runOnUiThread(() -> listener.mraidViewExpand(this));
	}

	/**
	 * The web view takes the size (in dp) only when the listener allows it.
	 */
	@Override
	public void resize(int width, int height, int offsetX, int offsetY) {
		activity.runOnUiThread(() -> {
			if (!listener.mraidViewResize(this, width, height, offsetX, offsetY))
				return;
			ViewGroup.LayoutParams lp = webView.getLayoutParams();
			// The size is saved only when the state is not yet RESIZED. This keeps the original
			// size across repeated resizes, so closeResizedBanner returns to it and not to an
			// intermediate size.
			if (webView.getMraidState() != MraidState.RESIZED) {
				defaultWidth = lp.width;
				defaultHeight = lp.height;
			}
			float density = activity.getResources().getDisplayMetrics().density;
			// Converts the requested dp to pixels: 300 x 250 dp at density 2.0 sets 600 x 500 px.
			// The offsets reach the listener but are not applied.
			setSize(Math.round(width * density), Math.round(height * density));
			webView.updateMraidState(MraidState.RESIZED);
		});
	}

	@Override
	public void closeResizedBanner() {
		// defaultWidth and defaultHeight hold a saved size only after a resize, so nothing happens
		// unless the state is RESIZED.
		if (webView.getMraidState() != MraidState.RESIZED)
			return;
		setSize(defaultWidth, defaultHeight);
		webView.updateMraidState(MraidState.DEFAULT);
	}

	@Override
	public void createCalendarEvent(String eventJson) {
		// Each native feature runs only when its name (calendar, storePicture or inlineVideo) is
		// in supportedNativeFeatures; otherwise the call is dropped silently.
		if (supportedNativeFeatures.contains("calendar"))
			activity.runOnUiThread(() -> nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(eventJson));
	}

	@Override
	public void storePicture(String url) {
		if (supportedNativeFeatures.contains("storePicture"))
			activity.runOnUiThread(() -> nativeFeatureListener.mraidNativeFeatureStorePicture(url));
	}

	@Override
	public void playVideo(String url) {
		if (supportedNativeFeatures.contains("inlineVideo"))
			activity.runOnUiThread(() -> nativeFeatureListener.mraidNativeFeaturePlayVideo(url));
	}

	/**
	 * Changes and reapplies the current layout params so the parent lays the web view out again at
	 * the new size.
	 */
	private void setSize(int width, int height) {
		ViewGroup.LayoutParams lp = webView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		webView.setLayoutParams(lp);
	}

}
