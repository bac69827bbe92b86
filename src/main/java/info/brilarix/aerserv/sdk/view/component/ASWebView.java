/*
 * Every loadDataWithBaseURL call passes the HTML through processData first. The base version
 * returns it unchanged, and a subclass that overrides processData changes what every load renders.
 */
package info.brilarix.aerserv.sdk.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView with JavaScript on, which passes every creative it loads through processData.
 */
public class ASWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public ASWebView(Context context) {
        super(context);
        // JavaScript must be on for creatives and their MRAID script to run.
        getSettings().setJavaScriptEnabled(true);
    }

    protected String processData(String data) {
        return data;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, processData(data), mimeType, encoding, historyUrl);
    }
}
