/*
 * A single callback carrying MRAID's allowOrientationChange and forceOrientation properties.
 */
package info.brilarix.aerserv.sdk.controller.listener;

public interface OnSetOrientationPropertiesListener {
    void onSetOrientationProperties(boolean allowOrientationChange, String forceOrientation);
}
