package info.brilarix.adcash.mobileads.mraid;

public interface MRAIDViewListener {

	public void mraidViewLoaded(MRAIDView mraidView);

	/**
	 * Expand, close and resize are called on the UI thread.
	 */
	public void mraidViewExpand(MRAIDView mraidView);

	public void mraidViewClose(MRAIDView mraidView);

	/**
	 * @return true to let the web view take the size, false to refuse it
	 */
	public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);

}
