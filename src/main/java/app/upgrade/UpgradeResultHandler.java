/*
 * Hands upgrade info to UpgradeController.handleUpgradeInfo; a manual check goes through the
 * controller's cached upgradeInfo, updated only by non-null results, while an automatic check
 * passes info as received, null included.
 */
package app.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

import app.upgrade.callback.UpgradeCallback;

class UpgradeResultHandler implements UpgradeCallback {

    final UpgradeController controller;
    final boolean manual;

    UpgradeResultHandler(UpgradeController controller, boolean manual) {
        this.controller = controller;
        this.manual = manual;
    }


    @Override
    public void onInfo(UpgradeInfo info) {
        if (manual) {
            // keep the last known info when no new one arrives
            if (info != null) {
                controller.upgradeInfo = info;
            }
            UpgradeController.handleUpgradeInfo(controller, controller.upgradeInfo);
        } else {
            UpgradeController.handleUpgradeInfo(controller, info);
        }
    }
}
