/*
 * Encodes the component map as a query string through Uri.Builder, which percent-encodes keys and
 * values, and hands the result to the listener before buildUrl returns. Parameter order follows
 * the map's iteration order.
 */
package info.brilarix.adcash.mobileads.internal;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Builds the query string ("?key=value&...") of the given components; null values are left out.
 */
public class AdcashRequestUrlBuilder {

	public interface RequestUrlListener {
		public void onUrlgeneratedListener(String url);
	}

	private Map<String, String> urlComponents;

	public AdcashRequestUrlBuilder(Map<String, String> urlComponents) {
		this.urlComponents = urlComponents;
	}

	public void buildUrl(RequestUrlListener listener, Context cxt) {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String, String> component : urlComponents.entrySet()) {
			// A null value leaves the key out entirely, while an empty string still adds "key=".
			if (component.getValue() != null)
				builder.appendQueryParameter(component.getKey(), component.getValue());
		}
		listener.onUrlgeneratedListener(builder.build().toString());
	}

}
