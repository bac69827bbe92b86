/*
 * Hosts a full-screen MRAID interstitial for AdcashInterstitial. onCreate and onNewIntent both
 * read the HTML, URL and instance id from the current Intent and build an MRAIDInterstitial. The
 * interstitial shows itself once loaded. Hiding it, or destroying the activity, sends the
 * instance-specific close broadcast once and then the activity finishes. A browser click opens the
 * link and closes the interstitial.
 */
package info.brilarix.adcash.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import info.brilarix.adcash.mobileads.mraid.MRAIDInterstitial;
import info.brilarix.adcash.mobileads.mraid.MRAIDInterstitialListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDNativeFeatureListener;
import info.brilarix.adcash.mobileads.utils.CommonUtils;

public class AdcashInterstitialActivity extends Activity{
	/**
	 * This guard makes closeAd send its broadcast only once, even though both hide and onDestroy
	 * call it.
	 */
	private boolean closing = false;
	private MRAIDInterstitial mraidInterstitial;
	private int interstitialInstance;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		CommonUtils.adcashLog("interstitial", "new");
		setupAd();
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		if(mraidInterstitial != null){
			mraidInterstitial = null;
		}
		CommonUtils.adcashLog("interstitial", "old");
		// setIntent is needed because getIntent would otherwise still return the first launch's
		// Intent, and setupAd reads the ad data from it.
		setIntent(newIntent);
		setupAd();
	}
	
	@Override
	protected void onDestroy() {
		// A close that does not pass through the hide callback, such as the system destroying the
		// activity, still notifies the launching interstitial.
		closeAd();
		super.onDestroy();
	}
	
	private void setupAd(){
		Intent intent = getIntent();
		String html = intent.getStringExtra(AdcashInterstitial.INTERSTTITIAL_HTML);
		String url = intent.getStringExtra(AdcashInterstitial.INTERSTTITIAL_URL);
		interstitialInstance = intent.getIntExtra(AdcashInterstitial.INTERSTTITIAL_INTSANCE_ID, 0);
		// An instance id of 0 is the default when the extra is absent, so it is treated like
		// missing HTML and the setup fails at once; a null URL is allowed through.
		if(html == null || interstitialInstance == 0){
			throw new NullPointerException("Missing data");
		}
		// The full-screen ad is offered fewer native features than the banner, without
		// storePicture and tel.
		String[] supportedNativeFeatures = {"calendar","inlineVideo","sms"};
		mraidInterstitial = new MRAIDInterstitial(this, url, html, supportedNativeFeatures, mraidInterstitialListener, mraidNativeListener);
	}
	
	private void closeAd(){
		if(!closing){
			// The action name must match the one AdcashInterstitial registered, so it appends the
			// same instance id it was launched with.
			Intent i = new Intent(AdcashInterstitial.INTERSTTITIAL_CLOSED+interstitialInstance);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			closing = true;
			CommonUtils.adcashLog("interstitial", "closing");
		}
	}
	
	private MRAIDInterstitialListener mraidInterstitialListener = new MRAIDInterstitialListener(){

		@Override
		public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
			// The ad is shown as soon as its content loads, with no further call from the app.
			mraidInterstitial.show();
		}

		@Override
		public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
		}

		@Override
		public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
			// finish() later runs onDestroy, which calls closeAd again; the closing flag turns
			// that second call into a no-op.
			closeAd();
			AdcashInterstitialActivity.this.finish();
		}
	};
	
	private MRAIDNativeFeatureListener mraidNativeListener = new MRAIDNativeFeatureListener() {
		
		@Override
		public void mraidNativeFeatureStorePicture(String url) {
		}
		
		@Override
		public void mraidNativeFeatureSendSms(String url) {
		}
		
		@Override
		public void mraidNativeFeaturePlayVideo(String url) {
		}
		
		@Override
		public void mraidNativeFeatureOpenBrowser(String url) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
			// The interstitial is closed after the browser is launched, so the user returns to the
			// app rather than to the ad.
			mraidInterstitial.close();
			
		}
		
		@Override
		public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
		}
		
		@Override
		public void mraidNativeFeatureCallTel(String url) {
		}
	};

}
