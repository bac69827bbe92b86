/*
 * Wraps an MRAIDView built as an interstitial, not yet viewable, and turns its events into
 * MRAIDInterstitialListener calls. The listener hears loaded once the creative reports ready.
 * show() then makes the web view the activity's content, marks it viewable and reports show, and a
 * close from the creative reports hide. Resizes are refused and expand does nothing.
 */
package info.brilarix.adcash.mobileads.mraid;

import android.app.Activity;
import android.content.Context;

/**
 * A full-screen MRAID creative: loads it in an MRAIDView and, on show(), makes it the activity's
 * content.
 */
public class MRAIDInterstitial {

	private Activity activity;
	private MRAIDInterstitialListener listener;
	private MRAIDView mraidView;

	public MRAIDInterstitial(Context activity, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDInterstitialListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
		// The cast requires an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) activity;
		this.listener = listener;
		// mraidViewListener is already set here, because field initializers run before the
		// constructor body even when they are declared below it.
		mraidView = new MRAIDView(activity, baseUrl, data, supportedNativeFeatures, mraidViewListener,
				nativeFeatureListener, true, false);
	}

	public void show() {
		activity.setContentView(mraidView.webView);
		mraidView.webView.fireViewableChange(true);
		listener.mraidInterstitialShow(this);
	}

	public void close() {
		listener.mraidInterstitialHide(this);
	}

	private MRAIDViewListener mraidViewListener = new MRAIDViewListener() {

		@Override
		public void mraidViewLoaded(MRAIDView mraidView) {
			listener.mraidInterstitialLoaded(MRAIDInterstitial.this);
		}

		@Override
		public void mraidViewExpand(MRAIDView mraidView) {
		}

		@Override
		public void mraidViewClose(MRAIDView mraidView) {
			close();
		}

		// An interstitial already fills the screen: every resize is refused.
		@Override
		public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
			return false;
		}

	};

}
