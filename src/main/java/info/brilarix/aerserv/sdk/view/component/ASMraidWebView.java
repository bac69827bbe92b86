/*
 * Hosts an MRAID ad creative in a WebView and links it to Java in both directions. processData
 * injects a JavaScript `mraid` object into the creative's HTML, and its methods call back into
 * Java through the interface registered as "mraidBridge". Java drives the creative the other way:
 * it builds `mraid.fireEvent(...)` strings and loads them as javascript: URLs on the UI thread.
 * When the page finishes loading, the view enters EXPANDED or DEFAULT state, pushes its capability
 * flags and default position into the script, fires ready, and reports impression and ready events
 * to the listener. The current MRAID state and the orientation settings live in fields that are
 * read back or pushed to listeners.
 */
package info.brilarix.aerserv.sdk.view.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import info.brilarix.aerserv.sdk.AerServEvent;
import info.brilarix.aerserv.sdk.adapter.asaerserv.mraid.MraidEvent;
import info.brilarix.aerserv.sdk.adapter.asaerserv.mraid.MraidState;
import info.brilarix.aerserv.sdk.controller.command.LaunchBrowserCommand;
import info.brilarix.aerserv.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;
import info.brilarix.aerserv.sdk.controller.listener.MraidJavascriptInterfaceListener;
import info.brilarix.aerserv.sdk.controller.listener.OnSetOrientationPropertiesListener;
import info.brilarix.aerserv.sdk.utils.AerServLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view's context must be an Activity, because every script injection goes through
 * runOnUiThread on a cast of getContext().
 */
public class ASMraidWebView extends ASWebView {
    private MraidJavascriptInterfaceListener mraidJavascriptInterfaceListener;
    /**
     * Injected script that defines `mraid`. Listeners are kept per event name, and
     * addEventListener ignores a listener that is already registered. removeEventListener with no
     * listener clears every listener for that event. fireEvent passes the remaining arguments to
     * each listener, and a viewableChange event also stores its first argument as `viewable`. The
     * first getCurrentPosition result is cached as the default position. setResizeProperties
     * accepts only the listed close positions and falls back to 'top-right' for anything else. The
     * supports defaults here are overwritten by SET_SUPPORTS once the page loads.
     */
    private static final String MRAID = "<script>var mraid = {\n\teventsListeners: {\n\t\tready: [],\n    error: [],\n    stateChange: [],\n\t\tviewableChange: [],\n\t\tsizeChange: []\n  },\n\n\tviewable: false,\n\n  defaultPosition: undefined,\n\n\tresizeProperties: {\n\t\twidth: undefined,\n\t\theight: undefined,\n\t\toffsetX: undefined,\n\t\toffsetY: undefined,\n\t\tcustomClosePosition: 'top-right',\n\t\tallowOffscreen: true\n\t},\n\n\texpandProperties: {\n    width: undefined,\n\t\theight: undefined,\n\t\tuseCustomClose: false,\n\t\tisModal: true\n\t},\n\n\torientationProperties: {\n    allowOrientationChange: true,\n\t\tforceOrientation: 'none'\n  },\n\n\tsupports: {\n    sms: false,\n    tel: false,\n    calendar: false,\n    storePicture: true,\n    inlineVideo: false\n  },\n\n  getState: function() { return mraidBridge.getState(); }, \n\n  getVersion: function() { return mraidBridge.getVersion(); },\n\n  addEventListener: function(event, listener) { \n    for(var eventListener in this.eventsListeners[event]) {\n      if (this.eventsListeners[event][eventListener] === listener) return;\n    }\n    this.eventsListeners[event].push(listener);\n\t\tconsole.log('adding ' + event + ' listener');\n  },\n\n  removeEventListener: function(event, listener) {\n\t\tif(listener == undefined)\n\t\t\tthis.eventsListeners[event] = [];\n\t\telse {\n      var eventListeners = this.eventsListeners[event]\n      var i = eventListeners.indexOf(listener)\n      if (i !== -1) {\n        eventListeners.splice(i,1);\n      }\n\t\t}\n  },\n\n  fireEvent: function(event) {\n    console.log('firing event: ' + event);\n    var eventListeners = this.eventsListeners[event];\n    var args = Array.prototype.slice.call(arguments);\n    args.shift();\n\t\tif(event == 'viewableChange')\n\t\t\tthis.viewable = args[0];\n\n    if(eventListeners) {\n      for (var i = 0; i < eventListeners.length; i++) {\n        eventListeners[i].apply(null, args);\n      }\n    }\n  }, \n\n  createCalendarEvent: function(calendarEvent) { mraidBridge.createCalendarEvent(JSON.stringify(calendarEvent)); },\n\n  getPlacementType: function() { return mraidBridge.getPlacementType(); },\n\n  storePicture: function(url) { mraidBridge.storePicture(url); },\n\n  supports: function(feature) { \n    return this.supports[feature];\n  },\n\n  setSupports: function(sms, tel, calendar, storePicture, inlineVideo) {\n    this.supports.sms = sms;\n    this.supports.tel = tel;\n    this.supports.calendar = calendar;\n    this.supports.storePicture = storePicture;\n    this.supports.inlineVideo = inlineVideo;\n  },\n\n  fireReady: function() {\n    this.viewable = true;\n    this.fireEvent('ready');\n  },\n\n  isViewable: function() { return this.viewable; },\n\n  close: function() { mraidBridge.close(); },\n\n  getScreenSize: function() { return JSON.parse(mraidBridge.getScreenSize()); },\n\n  getMaxSize: function() { return JSON.parse(mraidBridge.getMaxSize()); },\n\n  getCurrentPosition: function() { \n\t\tvar position = JSON.parse(mraidBridge.getCurrentPosition());\n    if(this.defaultPosition == undefined)\n\t\t\tthis.defaultPosition = position;\n\t\treturn position;\n\t},\n\n  getDefaultPosition: function() { return this.defaultPosition; },\t\n\n\tgetResizeProperties: function() { return this.resizeProperties; },\n\n\tsetResizeProperties: function(properties) {\n    if(properties.width != undefined)\tthis.resizeProperties.width = properties.width;\n    if(properties.height != undefined)\tthis.resizeProperties.height = properties.height;\n    if(properties.offsetX != undefined)\tthis.resizeProperties.offsetX = properties.offsetX;\n    if(properties.offsetY != undefined)\tthis.resizeProperties.offsetY = properties.offsetY;\n    if(properties.customClosePosition != undefined)\t{\n\t\t\tif(properties.customClosePosition == 'top-left' ||\n\t\t\t  properties.customClosePosition == 'center' ||\n\t\t\t  properties.customClosePosition == 'bottom-left' ||\n\t\t\t  properties.customClosePosition == 'bottom-right' ||\n\t\t\t  properties.customClosePosition == 'top-center' ||\n\t\t\t  properties.customClosePosition == 'bottom-center')\n\t\t\t  this.resizeProperties.customClosePosition = properties.customClosePosition;\n\t\t\telse\n\t\t\t\tthis.resizeProperties.customClosePosition = 'top-right';\n\t\t}\n    if(properties.allowOffscreen != undefined)\tthis.resizeProperties.allowOffscreen = properties.allowOffscreen;\n\t},\n\n\tresize: function() { mraidBridge.resize(JSON.stringify(this.resizeProperties)); },\n\n\tgetExpandProperties: function() { return this.expandProperties; }, \n\n\tsetExpandProperties: function(properties) {\n    if(properties.width != undefined)\tthis.expandProperties.width = properties.width;\n    if(properties.height != undefined)\tthis.expandProperties.height = properties.height;\n    if(properties.useCustomClose != undefined)\tthis.expandProperties.useCustomClose = properties.useCustomClose;\n  },\n\n\texpand: function(url) { \n\t  mraidBridge.expand(JSON.stringify(this.expandProperties), url);\n\t},\n\n\topen: function(url) { mraidBridge.open(url); },\n\n\tuseCustomClose: function(b) { \n\t\tthis.expandProperties.useCustomClose = b;\n\t  mraidBridge.useCustomClose(b);\n\t},\n\n\tplayVideo: function(url) { mraidBridge.playVideo(url); },\n\n\tgetOrientationProperties: function() { return this.orientationProperties; },\n\n\tsetOrientationProperties: function(properties) {\n\t\tif(properties.allowOrientationChange != undefined) this.orientationProperties.allowOrientationChange = properties.allowOrientationChange;\n\t\tif(properties.forceOrientation != undefined) this.orientationProperties.forceOrientation = properties.forceOrientation;\n\t\tmraidBridge.setOrientationProperties(JSON.stringify(this.orientationProperties));\n\t}\n\n\t\t\t\t\t\t\n};\n</script>";
    public static final String MRAID_BANNER_VIEW_ID_KEY = "mraidBannerViewId";

    private OnSetOrientationPropertiesListener onSetOrientationPropertiesListener;
    private MraidState mraidState = MraidState.LOADING;
    private boolean allowOrientationChange = true;
    private boolean isExpandedBannerWithUrl = false;
    private String forceOrientation = "none";

    /**
     * Capability flags are computed once, when the instance field initializers run after
     * super(context), so getContext() is already usable.
     */
    private final boolean supportsSms = true;
    private final boolean supportsTel = true;
    /**
     * Calendar support depends only on the device API level.
     */
    private final boolean supportsCalendar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * storePicture support reflects the permission state at construction time. A permission
     * granted later is not picked up by this view.
     */
    private final boolean supportsStorePicture = getContext().checkCallingOrSelfPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    private final boolean supportsInlineVideo = true;

    /**
     * Script that copies the Java flags into the creative. For example, on an
     * ICE_CREAM_SANDWICH-or-later device without the storage permission it reads
     * mraid.setSupports(true,true,true,false,true);
     */
    private final String SET_SUPPORTS = "mraid.setSupports(" + supportsSms + "," + supportsTel +
            "," + supportsCalendar + "," + supportsStorePicture + "," + supportsInlineVideo + ");";
    /**
     * Calling getCurrentPosition once on load makes the script cache that first position as its
     * default position.
     */
    private final String SET_DEFAULT_POSITION = "mraid.getCurrentPosition();";
    private final String FIRE_READY = "mraid.fireReady();";

    public ASMraidWebView(Context context,
                          MraidJavascriptInterfaceListener mraidJavascriptInterfaceListener) {
        super(context);
        this.mraidJavascriptInterfaceListener = mraidJavascriptInterfaceListener;
        // The listener gets a back-reference to this view before the bridge is registered, so
        // bridge calls can reach it.
        this.mraidJavascriptInterfaceListener.setAdView(this);
        // The name "mraidBridge" must match the identifier that the injected script calls.
        addJavascriptInterface(
                new MraidJavascriptInterface(context, mraidJavascriptInterfaceListener), "mraidBridge");

        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The single javascript: URL runs setSupports, then getCurrentPosition, then the
                // stateChange event, then fireReady. Capabilities and the default position are
                // therefore in place before any ready listener runs.
                if (isExpandedBannerWithUrl) {
                    updateMraidState(MraidState.EXPANDED, SET_SUPPORTS + SET_DEFAULT_POSITION, FIRE_READY);
                } else {
                    updateMraidState(MraidState.DEFAULT, SET_SUPPORTS + SET_DEFAULT_POSITION, FIRE_READY);
                }
                // The impression and ready notifications go to the Java listener right after the
                // script is queued, not after it has run.
                ASMraidWebView.this.mraidJavascriptInterfaceListener.fireMraidEvent(AerServEvent.AD_IMPRESSION);
                ASMraidWebView.this.mraidJavascriptInterfaceListener.fireMraidEvent(AerServEvent.MRAID_READY);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                AerServLog.d(getClass().getName(), "Loading resource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AerServLog.d(getClass().getName(), "Loading URL: " + url);
                new LaunchBrowserCommand(ASMraidWebView.this.getContext(), url).execute();
                return true;
            }
        });
    }


    /**
     * Insert the Javascript necessary for the MRAID methods and events to function.
     */
    @Override
    protected String processData(String data) {
        // Only the first match is replaced, and either quote style matches. For example,
        // src="mraid.js" becomes src='', and the injected script supplies `mraid` instead.
        data = data.replaceFirst("['\"]mraid\\.js['\"]", "''"); // Blanks out quoted mraid.js references

        // Both checks look for exact, case-sensitive text. A document that opens with "<html
        // lang='en'>" or "<HTML>" does not match and takes the wrapping path below.
        if (data.contains("<html>")) {
            if (data.contains("<head>")) {
                data = data.replaceFirst("<head>", "<head>" + MRAID);
            } else {
                data = data.replaceFirst("<html>", "<html>" + "<head>" + MRAID + "</head>");
            }
        } else { // When `data` does not contain an `html` tag.
            // Fragments are wrapped in a full document with a zero-margin, relatively positioned
            // body.
            data = "<html>" + "<head>" + MRAID + "</head>" + "<body style='margin:0;padding:0;position:relative;'>" + data + "</body>" + "</html>";
        }
        return data;
    }

    /**
     * Marks this view as an expanded banner loaded from a URL.
     */
    public void setIsExpandedBannerWithUrl() {
        // onPageFinished reads this flag, so it only takes effect if it is set before the page
        // finishes loading.
        this.isExpandedBannerWithUrl = true;
    }

    public MraidJavascriptInterfaceListener getMraidJavascriptInterfaceListener() {
        return this.mraidJavascriptInterfaceListener;
    }

    /**
     * Stores the orientation listener and, if it is non-null, calls it with the current
     * orientation values.
     */
    public void setOnSetOrientationPropertiesListener(
            OnSetOrientationPropertiesListener onSetOrientationPropertiesListener) {
        this.onSetOrientationPropertiesListener = onSetOrientationPropertiesListener;
        if (onSetOrientationPropertiesListener != null) {
            // The listener is called at once, so one registered late still receives values stored
            // earlier, or the defaults true and "none".
            onSetOrientationPropertiesListener.onSetOrientationProperties(allowOrientationChange,
                    forceOrientation);
        }
    }

    public MraidState getMraidState() {
        return mraidState;
    }

    /**
     * Prefixing "javascript:" lets loadUrl run the text as script in the current page instead of
     * navigating.
     */
    private String javascript(String s) {
        return "javascript:" + s;
    }

    public void updateMraidState(MraidState mraidState) {
        updateMraidState(mraidState, "", "");
    }

    /**
     * The state is stored right away, but the script is built on the calling thread and only runs
     * later on the UI thread. With empty prefix and suffix, the result is
     * "javascript:mraid.fireEvent('stateChange','<state name>');", where the state name is quoted
     * because formatArg treats it as a string.
     */
    public void updateMraidState(final MraidState mraidState, String prefixMessage, String appendMessage) {
        this.mraidState = mraidState;
        final String js = javascript(prefixMessage + eventJs(
                MraidEvent.STATE_CHANGE, new Object[]{mraidState.getName()}) + appendMessage);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
        // Only RESIZED, EXPANDED and DEFAULT notify a size change, and they do so without waiting
        // for the queued script.
        if (mraidState == MraidState.RESIZED || mraidState == MraidState.EXPANDED ||
                mraidState == MraidState.DEFAULT) {
            mraidJavascriptInterfaceListener.onSizeChange();
        }
    }

    /**
     * This requires that the listener passed to the constructor is a
     * MraidBannerJavascriptInterfaceListener.
     */
    public void onExpandedBannerClose() {
        ((MraidBannerJavascriptInterfaceListener) mraidJavascriptInterfaceListener).closeResizedBanner();

    }

    /**
     * Both keys are required. If "forceOrientation" is missing, getString throws after
     * allowOrientationChange has already been updated, and the listener is not called.
     */
    public void setOrientationProperties(JSONObject properties) throws JSONException {
        allowOrientationChange = properties.getBoolean("allowOrientationChange");
        forceOrientation = properties.getString("forceOrientation");
        if (onSetOrientationPropertiesListener != null) {
            onSetOrientationPropertiesListener.onSetOrientationProperties(allowOrientationChange,
                    forceOrientation);
        }
    }


    public void fireViewableChange(boolean isViewable) {

        // The boolean goes out unquoted, so the script's fireEvent stores a real boolean in
        // `viewable`.
        final String js = javascript(
                eventJs(MraidEvent.VIEWABLE_CHANGE, new Object[]{isViewable})
        );
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    /**
     * Fires an MRAID event in the creative on the UI thread.
     */
    public void fireEvent(final MraidEvent event, final Object[] args) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(javascript(eventJs(event, args)));
            }
        });
    }

    /**
     * For example, with a single true argument this builds "mraid.fireEvent('<event
     * name>',true);". The event name comes from MraidEvent.getName().
     */
    private static String eventJs(MraidEvent event, Object[] args) {
        return "mraid.fireEvent('" + event.getName() + "'" + formatArgs(args) + ");";
    }

    private static String formatArgs(Object[] args) {
        String formattedArgs = "";
        // Each argument is preceded by a comma so it follows the event name. An empty array yields
        // "", which fires the event with no arguments.
        for (Object arg : args) formattedArgs += "," + formatArg(arg);
        return formattedArgs;
    }

    private static String formatArg(Object arg) {
        // Only Boolean and Integer values are written raw. Everything else, including other
        // numeric types, is single-quoted from toString(), so 5 gives 5, 1.5 gives '1.5' and "top"
        // gives 'top'. A null element throws NullPointerException.
        if (arg instanceof Boolean || arg instanceof Integer) return arg.toString();
        else return "'" + arg.toString() + "'";
    }

}
