/*
 * Shows a banner ad inside a layout-inflated frame. loadAd clears the frame and calls the base
 * start(), which builds a request URL from the ad unit id and makes the ad request. The result
 * comes back through requestStatusListener, which builds an MRAIDView and adds its web view at the
 * size the size provider gives. Load and failure events go to the app's AdListener: loaded from
 * the MRAID view, failed from the request.
 */
package info.brilarix.adcash.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import info.brilarix.adcash.mobileads.internal.AdcashBannerViewSizeProvider;
import info.brilarix.adcash.mobileads.internal.AdcashRequestStatusListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDNativeFeatureListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDView;
import info.brilarix.adcash.mobileads.mraid.MRAIDViewListener;
import info.brilarix.adcash.mobileads.utils.CommonUtils;

public class AdcashBannerView extends AdcashView{
	
	protected AdListener adListener;
	protected String adUnitId;

	protected Activity act;

	protected AdcashBannerViewSizeProvider size;

	/**
	 * This listener is copied into the base class's field of the same name in the constructor,
	 * because the base request path only calls its own field.
	 */
	protected AdcashRequestStatusListener requestStatusListener = new AdcashRequestStatusListener() {

		@Override
		public void onRequestReadyListener(String url, String html) {
			// These are the native features the banner's MRAID content is told it may use.
			String[] supportedNativeFeatures = {"calendar","inlineVideo","sms","storePicture","tel"};
			
			MRAIDView mraidView = new MRAIDView(act, url, html, supportedNativeFeatures, mraidViewListener, mraidNativeFeatureListener, false, true);
	
			FrameLayout.LayoutParams lp = size.getBannerSize(act);
			
			addView(mraidView.webView, lp);
					
		}

		@Override
		public void onRequestFailedListener(int error) {
			if(adListener != null)
				adListener.onAdFailedToLoad(error);
		}

	};

	public AdcashBannerView(Context context, AttributeSet attrs) {
		// No ad unit id is known yet when the view is inflated, so null is passed and setAdUnitId
		// must be called before loadAd.
		super(null, context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException; the activity is
		// used to build the MRAID view and to open the browser.
		act = ((Activity)context);

		CommonUtils.adcashLog("Result: ", "starting" + context.toString() + "|" + super.toString());
		CommonUtils.adcashLog("New object: ", "New object");
		this.size = new AdcashBannerViewSizeProvider();

		// Field initializers have already run at this point, so the listener copied here is not
		// null.
		super.requestStatusListener = requestStatusListener;

	}

	@Override
	public void setAdUnitId(String adUnitId){
		super.setAdUnitId(adUnitId);
		// The base class and this class each hold their own adUnitId field, so both are written to
		// keep them equal.
		this.adUnitId = adUnitId;
	}

	public void loadAd(){
		// Clearing the children first means each load replaces the previous creative instead of
		// stacking a second web view on top of it.
		this.removeAllViews();
		CommonUtils.adcashLog("New object: ", "New load");
		super.start();
	}
	
	@Override
	public void setAdListener(AdListener listener){
		adListener = listener;
	}
	
	private MRAIDViewListener mraidViewListener = new MRAIDViewListener(){

		@Override
		public void mraidViewExpand(MRAIDView mraidView) {
		}

		@Override
		public void mraidViewClose(MRAIDView mraidView) {
		}

		@Override
		public boolean mraidViewResize(MRAIDView mraidView, int width,
				int height, int offsetX, int offsetY) {
			return false;
		}

		// onAdLoaded fires only once the MRAID content has loaded, not when the HTTP request
		// returns.
		@Override
		public void mraidViewLoaded(MRAIDView mraidView) {
			if(adListener != null)
				adListener.onAdLoaded();

		}
		
	};
	
	private MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener(){

		@Override
		public void mraidNativeFeatureCallTel(String url) {
		}

		@Override
		public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
		}

		@Override
		public void mraidNativeFeaturePlayVideo(String url) {
		}

		@Override
		public void mraidNativeFeatureOpenBrowser(String url) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			act.startActivity(browserIntent);
			// After the click opens the browser, a fresh ad is requested so that the banner does
			// not keep showing the clicked creative.
			loadAd();
			
		}

		@Override
		public void mraidNativeFeatureStorePicture(String url) {
		}

		@Override
		public void mraidNativeFeatureSendSms(String url) {
		}
		
	};

}
