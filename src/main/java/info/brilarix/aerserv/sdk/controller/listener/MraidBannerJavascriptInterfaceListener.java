/*
 * Adds closeResizedBanner, which returns a resized banner to its default size.
 */
package info.brilarix.aerserv.sdk.controller.listener;

public interface MraidBannerJavascriptInterfaceListener extends MraidJavascriptInterfaceListener {
    void closeResizedBanner();
}
