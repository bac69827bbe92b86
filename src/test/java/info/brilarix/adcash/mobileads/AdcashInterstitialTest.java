/*
 * Follows an interstitial from loadAd through showAd into AdcashInterstitialActivity. showAd
 * starts the activity with the HTML, the request URL and an instance id as extras. The activity's
 * MRAIDInterstitial puts the web view in the content frame. A close from the creative must finish
 * the activity and report closed exactly once, even after the activity is destroyed. Building the
 * activity without its extras must throw.
 */
package info.brilarix.adcash.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import info.brilarix.adcash.mobileads.internal.AdcashAdRequest;
import info.brilarix.adcash.mobileads.mraid.MRAIDView;
import info.brilarix.aerserv.sdk.view.component.ASMraidWebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdcashInterstitialTest extends StandInTestCase {

	@Test
	public void loadShowAndCloseReportEachOnce() throws Exception {
		AdcashInterstitial interstitial = new AdcashInterstitial(UNIT, activity);
		interstitial.setAdListener(adListener);
		interstitial.loadAd();
		await(() -> !events.isEmpty());
		assertEquals(Arrays.asList("loaded"), events);
		assertTrue(interstitial.isReady);

		// With checkActivities on, Robolectric throws for an activity the manifest lacks; showAd
		// must absorb that and report nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		interstitial.showAd(); // the app's manifest lacks the activity: nothing opens
		assertEquals(Arrays.asList("loaded"), events);
		shadowOf(activity.getApplication()).checkActivities(false);
		interstitial.showAd();
		assertEquals(Arrays.asList("loaded", "opened"), events);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdcashInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra(AdcashInterstitial.INTERSTTITIAL_HTML).contains("Ad for " + UNIT));
		assertTrue(intent.getStringExtra(AdcashInterstitial.INTERSTTITIAL_URL).startsWith(AdcashAdRequest.AD_SERVER));
		// 0 is getIntExtra's default here, so a non-zero id shows the extra is present.
		assertNotEquals(0, intent.getIntExtra(AdcashInterstitial.INTERSTTITIAL_INTSANCE_ID, 0));

		ActivityController<AdcashInterstitialActivity> controller =
				Robolectric.buildActivity(AdcashInterstitialActivity.class, intent).setup();
		AdcashInterstitialActivity shown = controller.get();
		// Reflection reads the activity's private mraidInterstitial field and the mraidView inside
		// it to reach the web view.
		ASMraidWebView webView = ((MRAIDView) field(field(shown, "mraidInterstitial"), "mraidView")).webView;
		finishLoading(webView);
		assertSame(webView, ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));

		bridge(webView).close();
		await(() -> events.size() == 3);
		assertEquals("closed", events.get(2));
		assertTrue(shown.isFinishing());
		// Destroying the activity must not report closed again, so the event count must stay at
		// three.
		controller.destroy();
		await(() -> true); // delivers a second close broadcast, if one was sent
		assertEquals(3, events.size());
	}

	@Test
	public void activityWithoutDataThrows() {
		NullPointerException missing = assertThrows(NullPointerException.class,
				() -> Robolectric.buildActivity(AdcashInterstitialActivity.class).create());
		assertEquals("Missing data", missing.getMessage());
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only in the object's own class, so the field must be declared
		// there, not inherited.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

}
