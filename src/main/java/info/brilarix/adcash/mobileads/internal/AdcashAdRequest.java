/*
 * Fetches one ad's HTML over HTTP. makeRequest checks connectivity on the calling thread, then an
 * AsyncTask downloads the whole response body off the UI thread. onPostExecute maps the outcome to
 * the listener on the UI thread. doInBackground records any failure code in error, and
 * onPostExecute reads it afterwards, so a code other than NONE always wins over the body. An empty
 * body counts as NO_AD; anything else is handed on with the full request URL.
 */
package info.brilarix.adcash.mobileads.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import info.brilarix.adcash.mobileads.AdcashAdRequestFailedError;
import info.brilarix.adcash.mobileads.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Requests an ad from the ad server in the background and answers the listener on the UI thread.
 */
public class AdcashAdRequest {

	public static final String AD_SERVER = "http://m.adserver.example/ad.php";

	private Context cxt;
	private String requestUrl;
	private AdcashRequestStatusListener listener;

	/**
	 * @param url the query string of AdcashRequestUrlBuilder, appended to AD_SERVER
	 */
	public AdcashAdRequest(Context cxt, String url, AdcashRequestStatusListener listener) {
		this.cxt = cxt;
		// The joined URL is stored whole, so the listener later gets exactly the URL that was
		// fetched.
		this.requestUrl = AD_SERVER + url;
		this.listener = listener;
	}

	/**
	 * Without an active network, reports NO_NETWORK and sends nothing.
	 */
	public void makeRequest() {
		ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.onRequestFailedListener(AdcashAdRequestFailedError.NO_NETWORK);
			return;
		}
		new AdRequestTask().execute(requestUrl);
	}

	private class AdRequestTask extends AsyncTask<String, Void, String> {

		/**
		 * Written only on the background thread, before doInBackground returns; AsyncTask runs
		 * onPostExecute after doInBackground, so the value is seen there.
		 */
		private int error = AdcashAdRequestFailedError.NONE;

		protected String doInBackground(String... urls) {
			HttpURLConnection urlConnection = null;
			try {
				CommonUtils.adcashLog("Ad request: ", urls[0]);
				urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Any status other than 200, such as 204 or 404, fails as REQUEST_FAILED without
				// reading the body.
				if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = AdcashAdRequestFailedError.REQUEST_FAILED;
					return null;
				}
				InputStream in = urlConnection.getInputStream();
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream as one token; an empty body has no token and becomes the empty string.
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			} catch (IOException e) {
				CommonUtils.adcashLog("Ad request: ", "failed, error: " + e.toString());
				error = AdcashAdRequestFailedError.NETWORK_FAILURE;
				return null;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String html) {
			if (error != AdcashAdRequestFailedError.NONE)
				listener.onRequestFailedListener(error);
			else if (html.isEmpty())
				listener.onRequestFailedListener(AdcashAdRequestFailedError.NO_AD);
			else
				listener.onRequestReadyListener(requestUrl, html);
		}
	}

}
