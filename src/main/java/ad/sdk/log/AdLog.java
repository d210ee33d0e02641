package ad.sdk.log;

import com.netlib.core.Logger;

/**
 * The ad plug-ins' log lines, through the project's logger.
 */
public final class AdLog {
    private static final Logger LOGGER = new Logger();

    private AdLog() {
    }

    public static void log(String tag, String msg) {
        LOGGER.debug(tag, msg);
    }
}
