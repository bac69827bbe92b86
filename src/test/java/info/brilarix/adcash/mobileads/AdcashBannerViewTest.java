/*
 * Drives AdcashBannerView through loadAd against the local server. A success must show a creative
 * sized by AdcashBannerViewSizeProvider, and each failure path must report its own code. A click
 * must open the browser and bring a new ad, and a resize must change nothing. loadBanner builds a
 * fresh banner each time and waits for a child view or an event.
 */
package info.brilarix.adcash.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import info.brilarix.adcash.mobileads.internal.AdcashBannerViewSizeProvider;
import info.brilarix.aerserv.sdk.adapter.asaerserv.mraid.MraidState;
import info.brilarix.aerserv.sdk.view.component.ASMraidWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AdcashBannerViewTest extends StandInTestCase {

	private AdcashBannerView banner;

	@Test
	public void loadAdShowsTheCreativeAndReplacesIt() throws Exception {
		ASMraidWebView webView = loadBanner(UNIT);
		ViewGroup.LayoutParams size = new AdcashBannerViewSizeProvider().getBannerSize(activity);
		assertEquals(size.width, webView.getLayoutParams().width);
		assertEquals(size.height, webView.getLayoutParams().height);
		String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Ad for " + UNIT) && page.contains("<script>var mraid = {"));
		// Nothing is reported before the page finishes loading; loaded follows finishLoading.
		assertEquals(Collections.emptyList(), events);

		finishLoading(webView);
		assertEquals(Arrays.asList("loaded"), events);

		// A second loadAd replaces the web view instead of adding one, so the child count stays 1.
		banner.loadAd();
		await(() -> banner.getChildCount() > 0);
		assertEquals(1, banner.getChildCount());
		assertNotSame(webView, banner.getChildAt(0));
	}

	@Test
	public void failedRequestsReportTheirCodes() throws Exception {
		assertEquals(AdcashAdRequestFailedError.NO_AD, failureOf("unit-without-ad"));
		// AdcashAdRequest yields REQUEST_FAILED only on a non-200 status, so a request with a null
		// unit must draw one.
		assertEquals(AdcashAdRequestFailedError.REQUEST_FAILED, failureOf(null));
		// With the server stopped, connecting throws IOException, giving NETWORK_FAILURE. With no
		// active network, the request stops before connecting, giving NO_NETWORK.
		standIn.stop();
		assertEquals(AdcashAdRequestFailedError.NETWORK_FAILURE, failureOf(UNIT));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(AdcashAdRequestFailedError.NO_NETWORK, failureOf(UNIT));
	}

	@Test
	public void clickOpensTheBrowserAndRequestsANewAd() throws Exception {
		ASMraidWebView webView = loadBanner(UNIT);
		bridge(webView).open("http://landing.example/unit-1");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://landing.example/unit-1", browser.getDataString());
		await(() -> banner.getChildCount() == 1 && banner.getChildAt(0) != webView);
	}

	@Test
	public void resizeIsRefused() throws Exception {
		ASMraidWebView webView = loadBanner(UNIT);
		// The page finishes loading first; the refused resize must then leave both the state and
		// the layout size as they were.
		finishLoading(webView);
		int width = webView.getLayoutParams().width, height = webView.getLayoutParams().height;
		bridge(webView).resize("{\"width\":300,\"height\":250,\"offsetX\":0,\"offsetY\":0}");
		assertEquals(MraidState.DEFAULT, webView.getMraidState());
		assertEquals(width, webView.getLayoutParams().width);
		assertEquals(height, webView.getLayoutParams().height);
	}

	private ASMraidWebView loadBanner(String unit) throws InterruptedException {
		banner = new AdcashBannerView(activity, null);
		banner.setAdUnitId(unit);
		banner.setAdListener(adListener);
		banner.loadAd();
		// Failure paths add no child, so waiting on events as well lets them return; getChildAt(0)
		// then gives null.
		await(() -> banner.getChildCount() > 0 || !events.isEmpty());
		return (ASMraidWebView) banner.getChildAt(0);
	}

	private int failureOf(String unit) throws InterruptedException {
		events.clear();
		loadBanner(unit);
		// onAdFailedToLoad records the code boxed as an Integer, and it is the first event after
		// the clear.
		return (Integer) events.get(0);
	}

}
