// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: what the user answers in an ad's dislike dialog.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
