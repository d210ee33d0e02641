package com.ixtavio.mobad.tt;

/**
 * Maps Pangolin's error codes to the ad library's own codes (those of GdtErrorMapper), which the
 * listeners receive.
 */
public final class ErrorCodeMapper {
    private ErrorCodeMapper() {
    }

    public static int mapErrorCode(int ttCode) {
        switch (ttCode) {
            case -2: // network error
                return 10001;
            case 40004: // bad or empty code id
                return 10002;
            case 20001: // no ad for this request
                return 10003;
            default:
                return -1;
        }
    }
}
