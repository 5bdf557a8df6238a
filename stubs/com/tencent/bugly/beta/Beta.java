// Stand-in for Bugly upgrade (com.tencent.bugly.beta), which no registry here serves: the upgrade check. It offers no upgrade
// (a null UpgradeInfo) unless a test's own call to offerUpgrade, or the start harness's `upgrade` command, has set one.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.upgrade.UpgradeListener;

public class Beta {

    public static UpgradeListener upgradeListener;

    private static volatile UpgradeInfo offered;

    /**
     * For tests and the start harness: the upgrade that later checks offer; null for none.
     */
    public static void offerUpgrade(UpgradeInfo info) {
        offered = info;
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(0, offered, isManual, isSilence);
        }
    }
}
