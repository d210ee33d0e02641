package com.ixtavio.cmn.an.syssvc.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's operator. */
public final class TelephonyTool {

    private TelephonyTool() {
    }

    /** The SIM operator's MCC+MNC, such as "46000"; "" without a SIM. */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }
}
