/*
 * Holds SDK-wide constants: a logging switch and the SDK version string.
 */
package info.brilarix.adcash.mobileads;

public class Adcash {

    public static final boolean LOG = true;
    
    public static final String SDK_VERSION = "1.2.1";

}
