package info.brilarix.aerserv.sdk.adapter.asaerserv.mraid;

import java.util.Locale;

/**
 * The MRAID states of an ad view; getName() gives the word that mraid.getState() answers.
 */
public enum MraidState {
    LOADING,
    DEFAULT,
    EXPANDED,
    RESIZED;

    public String getName() {
        // Locale.US keeps RESIZED as "resized" even under a Turkish default locale.
        return name().toLowerCase(Locale.US);
    }
}
