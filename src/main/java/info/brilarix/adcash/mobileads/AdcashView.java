package info.brilarix.adcash.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import info.brilarix.adcash.mobileads.internal.AdcashAdRequest;
import info.brilarix.adcash.mobileads.internal.AdcashRequestStatusListener;
import info.brilarix.adcash.mobileads.internal.AdcashRequestUrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base ad view that builds the request URL from the ad unit id and sends the response to
 * requestStatusListener.
 */
public abstract class AdcashView extends FrameLayout {

	/**
	 * AdListener
	 * Provides some callbacks to the users implementation.
	 * To get events, override the methods with your code.
	 */
	public static abstract class AdListener {
		public void onAdLoaded() {
		}

		public void onAdClosed() {
		}

		public void onAdOpened() {
		}

		public void onAdFailedToLoad(int errorCode) {
		}

		public void onAdLeftApplication() {
		}
	}

	public Context cxt;
	protected String adUnitId;
	
	/**
	 * This listener should be (re)assigned in usable subclasses
	 * It's handler method should load the content
	 */
	protected AdcashRequestStatusListener requestStatusListener;

	/**
	 * This listener creates the requesting class, and handles the made request 
	 */
	protected AdcashRequestUrlBuilder.RequestUrlListener urlListener = new AdcashRequestUrlBuilder.RequestUrlListener() {
		@Override
		public void onUrlgeneratedListener(String url) {

			// Uses whatever listener is assigned when the URL arrives, so subclasses must assign
			// it before calling start().
			AdcashAdRequest adRequest = new AdcashAdRequest(cxt, url,
					requestStatusListener);
			adRequest.makeRequest();

		}
	};
	
	public AdcashView(String adUnitId, Context mContext) {
        this(adUnitId, mContext, null);
    }
	
	/**
	 * Enables WebView debugging only for debuggable apps on API 21 and higher.
	 */
	@SuppressLint("NewApi")
	public AdcashView(String adUnitId, Context mContext, AttributeSet attrs){
		super(mContext, attrs);
		this.adUnitId = adUnitId;
		cxt = mContext;
		
		/*
		 *Debug activation
		 */
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		    WebView.setWebContentsDebuggingEnabled(true);
		}
		
	}

	protected void start() {
		// Create request url
		Map<String, String> urlComponents = new HashMap<String, String>();
		// A null ad unit id is put into the map as it is.
		urlComponents.put("r", adUnitId);
		new AdcashRequestUrlBuilder(urlComponents).buildUrl(urlListener, cxt);

	}
	
	public void setAdUnitId(String adUnitId){
		this.adUnitId = adUnitId;
	}
	
	public String getAdUnitId(){
		return this.adUnitId;
	}
	
	public abstract void setAdListener(AdListener listener);
	
	public void showAd(){
		
	}
	
}
