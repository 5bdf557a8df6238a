/*
 * Bridges Bugly's UpgradeListener to the app callback: each onUpgrade result is passed, as its
 * UpgradeInfo alone, to the static UpgradeController.callback, and dropped when none is set.
 */
package app.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

class UpgradeListenerAdapter implements UpgradeListener {

    final UpgradeController controller;

    UpgradeListenerAdapter(UpgradeController controller) {
        this.controller = controller;
    }


    @Override
    public void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean isManual, boolean isSilence) {
        if (UpgradeController.callback != null) {
            UpgradeController.callback.onInfo(upgradeInfo);
        }
    }
}
