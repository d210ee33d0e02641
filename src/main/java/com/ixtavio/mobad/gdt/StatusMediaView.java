/*
 * Tracks whether its window is visible and calls one listener each time the window becomes
 * visible. Setting a listener while the window is already visible fires it at once, so a listener
 * attached after the window appeared does not miss the event.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixtavio.cmn.an.logan.LogTool;

/**
 * @desc 监听窗口可见性变化的视图
 */
public final class StatusMediaView extends FrameLayout {
    public StatusMediaView.WindowVisibleListener visibleListener = null;
    /**
     * Cached from the last onWindowVisibilityChanged; false until the first VISIBLE report.
     */
    public volatile boolean windowVisible = false;

    public StatusMediaView(@NonNull Context context) {
        super(context);
    }

    public void setVisibleListener(StatusMediaView.WindowVisibleListener windowVisibleListener) {
        // Replaces any previous listener; passing null clears it without a callback.
        visibleListener = windowVisibleListener;
        if (windowVisible && visibleListener != null) {
            visibleListener.onWindowVisible();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        LogTool.log("StatusMediaView", "onWindowVisibilityChanged visibility = " + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE counts; INVISIBLE and GONE both clear the flag without calling the
        // listener.
        if (visibility == VISIBLE) {
            windowVisible = true;
            if (visibleListener != null) {
                visibleListener.onWindowVisible();
            }
        } else {
            windowVisible = false;
        }
    }

    public interface WindowVisibleListener {
        void onWindowVisible();
    }
}
