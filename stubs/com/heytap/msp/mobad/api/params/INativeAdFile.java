// Stand-in for the mobad SDK (not rebuilt): one image of a native ad.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
