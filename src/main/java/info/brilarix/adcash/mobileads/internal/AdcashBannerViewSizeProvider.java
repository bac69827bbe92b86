/*
 * Sizes a banner to the display's full width in pixels and 50 dp high, converted with the display
 * density; for example, density 2.0 gives a height of 100 px.
 */
package info.brilarix.adcash.mobileads.internal;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * Banner size: the activity's current display width, 50 dp high.
 */
public class AdcashBannerViewSizeProvider {

	public static final int BANNER_HEIGHT_DP = 50;

	public FrameLayout.LayoutParams getBannerSize(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new FrameLayout.LayoutParams(metrics.widthPixels,
				Math.round(BANNER_HEIGHT_DP * metrics.density));
	}

}
