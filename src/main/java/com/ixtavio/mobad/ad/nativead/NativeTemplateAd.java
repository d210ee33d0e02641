package com.ixtavio.mobad.ad.nativead;

/**
 * A feed template ad's part in AdCreator's surface; no network here offers template ads.
 */
public interface NativeTemplateAd {
}
