/*
 * Loads an interstitial ad ahead of time and shows it in AdcashInterstitialActivity. loadAd clears
 * isReady and starts the base request, and requestStatusListener stores the returned URL and HTML
 * and then sets isReady. showAd passes the stored data and this object's hash code to the activity
 * in an Intent. It also registers a local receiver for a close action suffixed with that hash.
 * When the activity broadcasts that action, the app is told the ad closed and the receiver is
 * removed.
 */
package info.brilarix.adcash.mobileads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import info.brilarix.adcash.mobileads.internal.AdcashRequestStatusListener;

public class AdcashInterstitial extends AdcashView {
	
	public static final String INTERSTTITIAL_HTML = "info.brilarix.adcash.mobileads.InterstitialActivity.html";
	public static final String INTERSTTITIAL_URL = "info.brilarix.adcash.mobileads.InterstitialActivity.url";
	public static final String INTERSTTITIAL_INTSANCE_ID = "info.brilarix.adcash.mobileads.InterstitialActivity.instanceid";
	public static final String INTERSTTITIAL_CLOSED = "info.brilarix.adcash.mobileads.InterstitialActivity.closed";
	
	/**
	 * The hash code tags the close broadcast, so when several interstitials exist each one only
	 * reacts to the activity it launched.
	 */
	private int currentHashCode;
	
	protected AdListener adListener;

	private Activity act;

	public boolean isReady;

	private String urlData, htmlData;

	public AdcashInterstitial(String adUnitId, Activity mActivity) {
		super(adUnitId, mActivity);
		
		this.adUnitId = adUnitId;
		this.act = mActivity;
		super.requestStatusListener = requestStatusListener;
		// The field initializer for requestStatusListener below has already run here, so the base
		// class gets a non-null listener.
		currentHashCode = hashCode();
	}

	/**
	 * The URL and HTML are stored rather than shown, because display waits until the app calls
	 * showAd.
	 */
	protected AdcashRequestStatusListener requestStatusListener = new AdcashRequestStatusListener() {

		@Override
		public void onRequestReadyListener(String url, String html) {
			urlData = url;
			htmlData = html;
			isReady = true;
			if(adListener != null)
				adListener.onAdLoaded();

		}

		@Override
		public void onRequestFailedListener(int error) {
			if(adListener != null)
				adListener.onAdFailedToLoad(error);

		}

	};
	
	/**
	 * Clearing isReady first stops showAd from opening the old ad while the new request is
	 * pending.
	 */
	public void loadAd(){
		isReady = false;
		super.start();
	}
	
	@Override
	public void setAdListener(AdListener listener){
		adListener = listener;
	}
	
	@Override
	public void showAd(){
		// showAd does nothing until a load succeeds; isReady is not cleared after showing, so the
		// same ad can be shown again.
		if(isReady){
			// The receiver is registered before the activity starts so that a quick close is not
			// missed. With hash 12345 the action is the CLOSED constant followed by 12345.
			LocalBroadcastManager.getInstance(act).registerReceiver(messageReceiver,
					  new IntentFilter(INTERSTTITIAL_CLOSED+hashCode()));
			Intent intent = new Intent(act, AdcashInterstitialActivity.class);
			intent.putExtra(INTERSTTITIAL_HTML, htmlData);
			intent.putExtra(INTERSTTITIAL_INTSANCE_ID, currentHashCode);
			intent.putExtra(INTERSTTITIAL_URL, urlData);
			// SINGLE_TOP sends a repeat launch to the running activity's onNewIntent instead of
			// stacking a second copy, and NEW_TASK is part of the same launch flags.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try{
		    	act.startActivity(intent);	    	
				// onAdOpened fires only when startActivity returned without throwing.
				if(adListener != null)
					adListener.onAdOpened();
		    }
		    catch(ActivityNotFoundException e){
		       Log.d("AdcashInterstitial","AdcashActivity.class not found. Did you declare AdcashActivity in your manifest?");
		       // The activity never ran, so no close broadcast will come; the receiver is removed
		       // here instead.
		       LocalBroadcastManager.getInstance(act).unregisterReceiver(messageReceiver);
		       return;
		    }
		}
	}
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    String type = intent.getAction();
	    // The action is compared again before acting, so onAdClosed fires once and the receiver
	    // unregisters itself.
	    if(type.equals(INTERSTTITIAL_CLOSED+currentHashCode)){
			if(adListener != null)
				adListener.onAdClosed();
	    	LocalBroadcastManager.getInstance(act).unregisterReceiver(messageReceiver);
	    }
	    	
	  }
	};

}
