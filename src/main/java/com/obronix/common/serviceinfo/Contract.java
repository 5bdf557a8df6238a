package com.obronix.common.serviceinfo;

import com.quavatro.ingkee.logger.IKLog;

/**
 * Checks of the service info part: they throw when ServiceInfoManager.VALIDATE_CONTRACT is set,
 * else they only log.
 */
class Contract {
    private Contract() {}

    /**
     * Example: warnIf(x == null, "missing %s", "k") does nothing when x is set. When x is null, it
     * throws "missing k" if validation is on, or otherwise hands fmt and args to IKLog.w.
     */
    static void warnIf(boolean condition, String fmt, Object... args) {
        if (!condition) {
            return;
        }
        if (ServiceInfoManager.VALIDATE_CONTRACT) {
            throw new IllegalStateException(String.format(fmt, args));
        }
        IKLog.w("ServiceInfo", fmt, args);
    }
}
