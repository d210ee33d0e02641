package com.ixtavio.mobad.ad.nativead;

/**
 * An image of an ad: an icon, a picture or the network's logo.
 */
public class ImageMaterial implements AdMaterial {
    private final String url;
    private final String md5;

    public ImageMaterial(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }
}
