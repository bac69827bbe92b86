package info.brilarix.adcash.mobileads.internal;

/**
 * Answer of an AdcashAdRequest, on the UI thread.
 */
public interface AdcashRequestStatusListener {

	/**
	 * url is the full request URL; html is the response body, never empty.
	 */
	public void onRequestReadyListener(String url, String html);

	/**
	 * @param error one of AdcashAdRequestFailedError's codes
	 */
	public void onRequestFailedListener(int error);

}
