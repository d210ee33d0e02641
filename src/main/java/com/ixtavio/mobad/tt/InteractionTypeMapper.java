package com.ixtavio.mobad.tt;

/**
 * Maps a Pangolin ad's interaction type (what its click does: 2 opens the browser, 3 a landing
 * page, 4 downloads an app, 5 dials) to the click report's type and target.
 */
public final class InteractionTypeMapper {
    private InteractionTypeMapper() {
    }

    /** "1" opens a page, "2" downloads, "3" dials, "0" anything else. */
    public static String getClickType(int interactionType) {
        switch (interactionType) {
            case 2:
            case 3:
                return "1";
            case 4:
                return "2";
            case 5:
                return "3";
            default:
                return "0";
        }
    }

    public static String getClickTarget(int interactionType) {
        switch (interactionType) {
            case 2:
                return "browser";
            case 3:
                return "landing";
            case 4:
                return "download";
            case 5:
                return "dial";
            default:
                return "";
        }
    }
}
