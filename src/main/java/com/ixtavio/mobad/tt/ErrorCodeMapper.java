package com.ixtavio.mobad.tt;

import com.ixtavio.mobad.gdt.GdtErrorMapper;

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
                return GdtErrorMapper.ERROR_NETWORK;
            case 40004: // bad or empty code id
                return GdtErrorMapper.ERROR_PARAM;
            case 20001: // no ad for this request
                return GdtErrorMapper.ERROR_NO_AD;
            default:
                return GdtErrorMapper.ERROR_UNKNOWN;
        }
    }
}
