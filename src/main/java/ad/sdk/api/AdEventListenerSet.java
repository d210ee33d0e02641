package ad.sdk.api;

/**
 * The game's listeners, handed to AdPlatform.init: the plug-in's events and each ad's outcome.
 */
public interface AdEventListenerSet {
    void sendEvent(String event);

    /** type: the kind of ad, such as "Video"; msg: what the player is told. */
    void doSuccess(String type, String msg);

    void doFail(String type, String msg);
}
