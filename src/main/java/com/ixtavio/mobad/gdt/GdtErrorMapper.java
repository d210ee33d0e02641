package com.ixtavio.mobad.gdt;

/**
 * Maps GDT's error codes to the ad library's own codes, which the listeners receive.
 */
public final class GdtErrorMapper {
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_NETWORK = 10001;
    public static final int ERROR_PARAM = 10002;
    public static final int ERROR_NO_AD = 10003;
    public static final int ERROR_TIMEOUT = 10004;

    private GdtErrorMapper() {
    }

    public static int mapErrorCode(int gdtCode) {
        switch (gdtCode) {
            case 3001: // network error
            case 3003: // no network
                return ERROR_NETWORK;
            case 4001: // bad parameter
            case 4003: // bad position id
                return ERROR_PARAM;
            case 5004: // no ad for this request
                return ERROR_NO_AD;
            case 4011: // fetch timed out
                return ERROR_TIMEOUT;
            default:
                return ERROR_UNKNOWN;
        }
    }
}
