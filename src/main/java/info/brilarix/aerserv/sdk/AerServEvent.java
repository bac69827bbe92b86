package info.brilarix.aerserv.sdk;

/**
 * Events that an ad view reports to its listener.
 */
public enum AerServEvent {
    AD_IMPRESSION,
    /**
     * MRAIDView acts only on MRAID_READY; AD_IMPRESSION passes it by.
     */
    MRAID_READY
}
