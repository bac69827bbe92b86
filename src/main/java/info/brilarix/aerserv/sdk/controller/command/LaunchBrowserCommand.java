/*
 * Starts an ACTION_VIEW intent for the URL. FLAG_ACTIVITY_NEW_TASK lets the start work from a
 * Context that is not an Activity. When no app handles the URL, the failure is only logged.
 */
package info.brilarix.aerserv.sdk.controller.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import info.brilarix.aerserv.sdk.utils.AerServLog;

/**
 * Opens a URL in the browser, in a new task.
 */
public class LaunchBrowserCommand {
    private final Context context;
    private final String url;

    public LaunchBrowserCommand(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No exception reaches the caller, so execute() gives no sign of whether a browser
            // opened.
            AerServLog.d(getClass().getName(), "No activity to open " + url);
        }
    }
}
