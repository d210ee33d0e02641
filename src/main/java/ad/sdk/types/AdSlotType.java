package ad.sdk.types;

/**
 * The kinds of ad whose loaded state can expire (OppoAd.checkAdIsOverdu).
 */
public enum AdSlotType {
    REWARD_VIDEO,
    INTERSTITIAL_VIDEO
}
