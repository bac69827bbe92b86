package info.brilarix.adcash.mobileads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import info.brilarix.aerserv.sdk.view.component.ASMraidWebView;
import info.brilarix.aerserv.sdk.view.component.MraidJavascriptInterface;
import info.brilarix.standin.AdServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against the stand-in ad and tracking server, reached as the JVM's HTTP proxy,
 * and records what an app's AdListener is told: "loaded", "opened", "closed" or a failure code.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

	protected static final String UNIT = "unit-1";

	protected AdServerStandIn standIn;
	protected Activity activity;
	/**
	 * Failures are Integer codes and other events are strings, hence a list of Object.
	 */
	protected final List<Object> events = new ArrayList<Object>();

	protected final AdcashView.AdListener adListener = new AdcashView.AdListener() {
		@Override
		public void onAdLoaded() {
			events.add("loaded");
		}

		@Override
		public void onAdOpened() {
			events.add("opened");
		}

		@Override
		public void onAdClosed() {
			events.add("closed");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			events.add(errorCode);
		}
	};

	@Before
	public void startStandIn() throws Exception {
		standIn = new AdServerStandIn(0, UNIT);
		// HttpURLConnection honours these properties, so requests to AD_SERVER's host reach the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
		// Cleared so the proxy doesn't leak into tests outside this class.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Lets the UI thread run until the condition holds, as the app's main loop would. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make the 10 s limit; idling first lets posted UI work run before
		// each check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}

	/** What the web view engine does once the creative has loaded. */
	public static void finishLoading(ASMraidWebView webView) {
		// Robolectric's web view runs no page, so onPageFinished is called by hand.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://m.adserver.example/");
	}

	/** The mraidBridge object that the creative's MRAID script calls. */
	public static MraidJavascriptInterface bridge(ASMraidWebView webView) {
		return (MraidJavascriptInterface) shadowOf(webView).getJavascriptInterface("mraidBridge");
	}

}
