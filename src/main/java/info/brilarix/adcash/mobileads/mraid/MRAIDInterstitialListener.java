/*
 * Callbacks from MRAIDInterstitial: loaded when the creative is ready, show from show(), hide from
 * close().
 */
package info.brilarix.adcash.mobileads.mraid;

public interface MRAIDInterstitialListener {

	public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial);

	public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial);

	public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial);

}
