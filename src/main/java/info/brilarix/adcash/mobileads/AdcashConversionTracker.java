/*
 * Reports app opens and conversions to a tracking endpoint. reportAppOpen starts a background
 * thread only while the "installed" flag in shared preferences is unset. reportConversion sends a
 * campaign and a payout right away. Both build a parameter map and hand it to
 * AdcashRequestUrlBuilder with this object as listener. The generated URL is appended to the
 * tracking base and fetched by a ReportConversion task. The trackingInstall field tells each task
 * whether a 200 reply should set the installed flag.
 */
package info.brilarix.adcash.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import info.brilarix.adcash.mobileads.helpers.SharedPreferencesHelper;
import info.brilarix.adcash.mobileads.internal.AdcashRequestUrlBuilder;
import info.brilarix.adcash.mobileads.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AdcashConversionTracker implements AdcashRequestUrlBuilder.RequestUrlListener{
	
	public Context cxt;
	public String currentTracked;
	/**
	 * This is true only while reportAppOpen's thread is inside its buildUrl call, so only a
	 * ReportConversion created in that window counts as the install report.
	 */
	public boolean trackingInstall = false;

	public static final String INSTALL_TRACKING_PARAM = "adcash_tid";
	public static final String INSTALL_TRACKING_FIRSTIME = "open_";
	
	public static final String INSTALL_TRACK = "http://m.tracking.example/open.php";
	public static final String CONVERSION_TRACK = "http://m.tracking.example/open.php";

	public AdcashConversionTracker(Context context){
		this.cxt = context;
	}

	public void reportAppOpen(){
		final AdcashRequestUrlBuilder.RequestUrlListener tracker = this;
		// The open report runs off the calling thread because it sleeps and reads shared
		// preferences before building the URL.
		Runnable openTracker = new Runnable() {
			@Override
			public void run() {
				try {
					// The three-second wait delays the report after start-up; an interrupt cuts
					// the wait short and the report still goes out.
					Thread.sleep(3000);
				} catch (InterruptedException e) {}

				String fo = "0";
				Map<String, String> urlComponents = new HashMap<String, String>();
				trackingInstall = true;
				// The flag is checked again inside the thread, so fo is "1" unless an earlier
				// report set the flag during the delay.
				if(!isInstallTracked()) fo = "1"; // First open flag
				
				urlComponents.put("id", getPackageName());
				urlComponents.put("fo", fo);
				// Reads the stored tracking id under the adcash_tid key; if none is stored, an
				// empty tid is sent.
				urlComponents.put("tid", SharedPreferencesHelper.getSharedPreferences(cxt).getString(INSTALL_TRACKING_PARAM, ""));
				
				new AdcashRequestUrlBuilder(urlComponents).buildUrl(tracker, cxt);
				trackingInstall = false;
				
			}
        };
        
        // The check keeps later launches from starting another thread once a successful open
        // report has set the flag.
        if(!isInstallTracked()) { // Track install, only if it's not tracked allvery!
        	CommonUtils.adcashLog("Install tracker", "Tracking Install");
        	(new Thread(openTracker)).start();
        } else {
        	CommonUtils.adcashLog("Install tracker", "Not tracking, allready done");
        }
	}
	
	/// Private method for cheking if the install has been tracked 
	private boolean isInstallTracked(){
		SharedPreferences sharedPref = SharedPreferencesHelper.getSharedPreferences(cxt);
		// The key joins a prefix and the package name, so for a package com.example.game it reads
		// open_com.example.game, and it defaults to false when absent.
		return sharedPref.getBoolean(INSTALL_TRACKING_FIRSTIME+getPackageName(), false);
	}
	private void setInstallTracked(){
		// commit() writes synchronously, which is acceptable here because the caller is the
		// background task.
		SharedPreferencesHelper.getSharedPreferences(cxt).edit().putBoolean(INSTALL_TRACKING_FIRSTIME+getPackageName(), true).commit();
	}
	
	public void reportConversion(String campaign, String amount, String tid){
		Map<String, String> urlComponents = new HashMap<String, String>();
		urlComponents.put("campaign", campaign);
		urlComponents.put("payout", amount);
		// Conversion reports leave tid out entirely when it is null, unlike app-open reports,
		// which always send it.
		if(tid != null) urlComponents.put("tid", tid); // If we have tid, we need to put it in
		new AdcashRequestUrlBuilder(urlComponents).buildUrl(this, cxt);
	}
	
	public String getPackageName(){
		return cxt.getPackageName();
	}

	@Override
	public void onUrlgeneratedListener(String url) {
		// Every generated URL, whether for an open or a conversion, goes to CONVERSION_TRACK with
		// the builder's output appended.
		new ReportConversion().execute(CONVERSION_TRACK+url);
	}

	/* Reporting the conversion */
	public class ReportConversion extends AsyncTask<String, Void, Void> {
		// Whether this is the app-open report, taken when it is built.
		private final boolean installReport = trackingInstall;

		/**
		 * Only urls[0] is used; the request is a plain GET whose body is never read, and success
		 * means only HTTP 200.
		 */
		protected Void doInBackground(String... urls) {
			HttpURLConnection urlConnection = null;
			try {
				disableConnectionReuseIfNecessary();
				CommonUtils.adcashLog("Result: ", urls[0]);
				URL url = new URL(urls[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				CommonUtils.adcashLog("Install tracker: ", urlConnection.getResponseMessage());
				// getResponseMessage above has already sent the request, so this call reads the
				// same response.
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
					CommonUtils.adcashLog("Install tracker: ", "Conversion tracked");
					// Only a successful install report sets the flag, so a failed or non-200 open
					// is retried on a later launch.
					if(installReport) setInstallTracked();
				} else {
					CommonUtils.adcashLog("Install tracker: ", "Conversion tracking failed, bad response");
				} 
				
			} catch (IOException e) {
				CommonUtils.adcashLog("Install tracker: ", "Conversion tracking failed, error: "+e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;
		}
	}

	private static final void disableConnectionReuseIfNecessary() {
		// On platforms older than Froyo this turns off HTTP keep-alive for the whole process; on
		// newer ones it does nothing.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
