/*
 * Integer codes for why an ad request failed, running from 0 for no error to 4 for a network
 * failure.
 */
package info.brilarix.adcash.mobileads;

public final class AdcashAdRequestFailedError {
	
	/*
	 * No error
	 */
	public static final int NONE = 0;
	
	public static final int NO_NETWORK = 1;

	public static final int NO_AD = 2;
	
	public static final int REQUEST_FAILED = 3;

	public static final int NETWORK_FAILURE = 4;
	
}
