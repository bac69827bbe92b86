package info.brilarix.aerserv.sdk.adapter.asaerserv.mraid;

/**
 * The MRAID events fired into a creative, each under its MRAID name.
 */
public enum MraidEvent {
    /**
     * The quoted names are MRAID's own event names and must stay as they are.
     */
    STATE_CHANGE("stateChange"),
    VIEWABLE_CHANGE("viewableChange"),
    SIZE_CHANGE("sizeChange");

    private final String name;

    MraidEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
