package com.ixtavio.mobad.ad.nativead;

/**
 * An image of an ad: an icon, a picture or the network's logo.
 */
public class ImageMaterial implements AdMaterial {
    private final String url;

    /** md5 is the file's checksum, which the network gives empty; nothing reads it. */
    public ImageMaterial(String url, String md5) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
