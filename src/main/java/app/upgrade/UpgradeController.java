/*
 * Routes Beta upgrade results to the most recent checker. The constructor points the global Beta
 * listener at this controller, and each check stores its caller plus a fresh UpgradeResultHandler.
 * handleUpgradeInfo clears the caller before answering, so if a second check starts before an
 * answer arrives, it replaces the first caller, which then gets nothing.
 */
package app.upgrade;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import app.upgrade.callback.UpgradeCallback;

/**
 * Bugly's upgrade checks: the listener hands each result to the callback of the latest check, which
 * hands it on to that check's caller (null info: no upgrade).
 */
public class UpgradeController {

    static UpgradeCallback callback;

    UpgradeInfo upgradeInfo;
    private UpgradeCallback caller;

    public UpgradeController() {
        Beta.upgradeListener = new UpgradeListenerAdapter(this);
    }

    public void checkUpgrade(boolean manual, UpgradeCallback caller) {
        this.caller = caller;
        callback = new UpgradeResultHandler(this, manual);
        Beta.checkUpgrade(manual, false);
    }

    static void handleUpgradeInfo(UpgradeController controller, UpgradeInfo info) {
        // each check's caller is answered once
        UpgradeCallback caller = controller.caller;
        controller.caller = null;
        if (caller != null) {
            caller.onInfo(info);
        }
    }
}
