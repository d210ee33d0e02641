// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: the provider an app declares for the SDK's
// work across processes. The stand-in shares nothing.
package com.bytedance.sdk.openadsdk.multipro;

import com.bytedance.sdk.openadsdk.TTFileProvider;

public class TTMultiProvider extends TTFileProvider {
}
