package ad.sdk.api;

/**
 * Handed to AdPlatform.init by the game.
 */
public interface AdStatusListener {
}
