/*
 * Declares the callbacks a video widget raises for play start, pause, progress, completion, close,
 * click, switch, a refused play, render success and error codes. It also supplies
 * LOGGING_LISTENER, an implementation in which every one of the ten methods only writes one debug
 * line under the tag "IVideoWidgetListener" and keeps no state. Pause, close, click, switch and
 * progress carry a long currentPosition; start and complete do not.
 */
package com.ixtavio.mobad.video.player.listener;

import android.view.View;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.cmn.action.click.AdClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;

public interface VideoWidgetListener {
    void onVideoPlayStart(View view, AdItemData adItemData, MaterialFileData materialFileData);

    void onVideoPlayPause(View view, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);

    /**
     * Only a view and a coordinate array are passed, with no ad item or material file.
     */
    void onUserRefusePlay(View view, int[] coordinate);

    void onVideoClose(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);

    /**
     * This is the only callback that also receives an AdClickArea.
     */
    void onVideoClick(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition, AdClickArea adClickArea);
    /**
     * mAllowSwitch is a flag passed with the switch event; the logging implementation prints it
     * under the key switchOn.
     */
    void onVideoSwitch(View view, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition, boolean mAllowSwitch);
    /**
     * Receives only the ad item, with no view or material file.
     */
    void onRenderSuccess(AdItemData adItemdata);

    void onVideoPlayComplete(View view, AdItemData adItemData, MaterialFileData materialFileData);

    /**
     * Receives a bare int code with no view or data.
     */
    void onCodeError(int code);

    void onVideoPlayProcess(View view, AdItemData adItemData, MaterialFileData materialFileData, long currentPosition);

    // 仅打印日志的默认实现
    VideoWidgetListener LOGGING_LISTENER = new VideoWidgetListener() {
        @Override
        public void onVideoPlayStart(View view, AdItemData adItemData,
                                         MaterialFileData materialFileData) {
            // Every argument is checked for null: a view logs its id, a data object logs its
            // toString(), and a missing one logs the word null.
            LogTool.debug("IVideoWidgetListener", "onVideoPlayStart view=" + (view != null ? view.getId() : "null") +
                    ",adItemData=" + (adItemData != null ? adItemData.toString() : "null") +
                    ",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null"));
        }

        @Override
        public void onVideoPlayPause(View view, AdItemData adItemData,
                                     MaterialFileData materialFileData, long currentPosition) {
            // Same null-checked format as the start log, with the position appended last as a
            // plain long.
            LogTool.debug("IVideoWidgetListener", "onVideoPlayPause view=" + (view != null ? view.getId() : "null") +
                    ",adItemData=" + (adItemData != null ? adItemData.toString() : "null") +
                    ",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null") +
                    ",currentPosition=" + currentPosition);
        }

        @Override
        public void onUserRefusePlay(View v, int[] coordinate) {
            // Logs only the event name; the view and the coordinate are not printed.
            LogTool.debug("IVideoWidgetListener", "onUserRefusePlay");
        }

        @Override
        public void onVideoClose(View view, int[] coordinate, AdItemData adItemData,
                                         MaterialFileData materialFileData, long currentPosition) {
            LogTool.debug("IVideoWidgetListener", "onVideoClose view=" + (view != null ? view.getId() : "null") +
                    ",coordinate=" + coordinate +
                    ",adItemData=" + (adItemData != null ? adItemData.toString() : "null") +
                    ",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null") +
                    ",currentPosition=" + currentPosition);
        }

        @Override
        public void onVideoClick(View v, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData,
                                 long currentPosition, AdClickArea adClickArea) {
            // Built with a StringBuilder over six appends, ending with the click area.
            StringBuilder logStr = new StringBuilder();
            logStr.append("onVideoClick view=" + (v != null ? v.getId() : "null"));
            logStr.append(",coordinate=" + coordinate);
            logStr.append(",adItemData=" + (adItemData != null ? adItemData.toString() : "null"));
            logStr.append(",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null"));
            logStr.append(",currentPosition=" + currentPosition);
            logStr.append(",adClickArea" + adClickArea);
            LogTool.debug("IVideoWidgetListener", logStr.toString());
        }

        @Override
        public void onVideoSwitch(View v, int[] coordinate, AdItemData adItemData, MaterialFileData materialFileData,
                                 long currentPosition, boolean mAllowSwitch) {
            // Uses the same layout as the click log, except that the last field is the switch
            // flag.
            StringBuilder logStr = new StringBuilder();
            logStr.append("onVideoClose view=" + (v != null ? v.getId() : "null"));
            logStr.append(",coordinate=" + coordinate);
            logStr.append(",adItemData=" + (adItemData != null ? adItemData.toString() : "null"));
            logStr.append(",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null"));
            logStr.append(",currentPosition=" + currentPosition);
            logStr.append(",switchOn=" + mAllowSwitch);
            LogTool.debug("IVideoWidgetListener", logStr.toString());
        }

        @Override
        public void onRenderSuccess(AdItemData adItemData) {
            // The ad item is joined by string concatenation, so a null prints as null without an
            // explicit check.
            LogTool.debug("IVideoWidgetListener", "notifyOnRenderSuccess adItemData=" + adItemData);
        }

        @Override
        public void onVideoPlayComplete(View view, AdItemData adItemData,
                                        MaterialFileData materialFileData) {
            LogTool.debug("IVideoWidgetListener", "onVideoPlayComplete view=" + (view != null ? view.getId() : "null") +
                    ",adItemData=" + (adItemData != null ? adItemData.toString() : "null") +
                    ",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null"));
        }

        @Override
        public void onCodeError(int code) {
            // Logs only the numeric code, with no event name.
            LogTool.debug("IVideoWidgetListener", "code=" + code);
        }

        @Override
        public void onVideoPlayProcess(View view, AdItemData adItemData,
                                               MaterialFileData materialFileData,
                                               long currentPosition) {
            // Uses the same format as the pause log.
            LogTool.debug("IVideoWidgetListener", "onVideoPlayProcess view=" + (view != null ? view.getId() : "null") +
                    ",adItemData=" + (adItemData != null ? adItemData.toString() : "null") +
                    ",materialFileData=" + (materialFileData != null ? materialFileData.toString() : "null") +
                    ",currentPosition=" + currentPosition);
        }
    };
}
