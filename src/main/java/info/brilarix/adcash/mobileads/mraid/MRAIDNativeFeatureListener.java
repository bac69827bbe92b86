package info.brilarix.adcash.mobileads.mraid;

/**
 * The creative's native calls. Only mraidNativeFeatureOpenBrowser, mraidNativeFeatureCreateCalendarEvent,
 * mraidNativeFeatureStorePicture and mraidNativeFeaturePlayVideo have a call in the MRAID script.
 */
public interface MRAIDNativeFeatureListener {

	public void mraidNativeFeatureCallTel(String url);

	/**
	 * MRAIDView calls this only when its supportedNativeFeatures hold "calendar"; video needs
	 * "inlineVideo", pictures "storePicture".
	 */
	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

	public void mraidNativeFeaturePlayVideo(String url);

	public void mraidNativeFeatureOpenBrowser(String url);

	public void mraidNativeFeatureStorePicture(String url);

	public void mraidNativeFeatureSendSms(String url);

}
