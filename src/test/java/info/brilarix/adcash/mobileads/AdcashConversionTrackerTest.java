/*
 * Checks what AdcashConversionTracker sends as it reaches the local server. An app-open report is
 * sent again on later calls until one succeeds and sets the install flag in
 * SharedPreferencesHelper's preferences; after that, none is sent. Conversion reports carry
 * campaign, payout and a tid only when one is given.
 */
package info.brilarix.adcash.mobileads;

import static info.brilarix.standin.AdServerStandIn.query;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import info.brilarix.adcash.mobileads.helpers.SharedPreferencesHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdcashConversionTrackerTest extends StandInTestCase {

	@Test
	public void appOpenIsReportedUntilTheServerTakesIt() throws Exception {
		AdcashConversionTracker tracker = new AdcashConversionTracker(activity);
		standIn.stop();
		tracker.reportAppOpen();
		// A failed report shows only as a log line, so the test waits for that line before
		// checking that the flag is still unset.
		await(() -> ShadowLog.getLogsForTag("Install tracker: ").stream()
				.anyMatch(log -> log.msg.startsWith("Conversion tracking failed")));
		assertFalse(isTracked());

		startStandIn();
		tracker.reportAppOpen();
		Map<String, String> report = query(standIn.requests.poll(10, SECONDS));
		assertEquals(activity.getPackageName(), report.get("id"));
		assertEquals("1", report.get("fo"));
		assertEquals("", report.get("tid"));
		await(this::isTracked);

		tracker.reportAppOpen();
		// Once the flag is set, a further call sends nothing within 4 seconds.
		assertNull(standIn.requests.poll(4, SECONDS));
	}

	@Test
	public void conversionSendsCampaignPayoutAndTidWhenGiven() throws Exception {
		AdcashConversionTracker tracker = new AdcashConversionTracker(activity);
		tracker.reportConversion("spring sale & more", "2.50", "t-1");
		Map<String, String> report = query(standIn.requests.poll(10, SECONDS));
		// The decoded value must match, so the space and ampersand in the campaign survive the
		// query encoding.
		assertEquals("spring sale & more", report.get("campaign"));
		assertEquals("2.50", report.get("payout"));
		assertEquals("t-1", report.get("tid"));

		tracker.reportConversion("c", "1", null);
		// A null tid leaves the key out, unlike the app-open report's empty tid.
		assertFalse(query(standIn.requests.poll(10, SECONDS)).containsKey("tid"));
	}

	private boolean isTracked() {
		return SharedPreferencesHelper.getSharedPreferences(activity)
				.getBoolean(AdcashConversionTracker.INSTALL_TRACKING_FIRSTIME + activity.getPackageName(), false);
	}

}
