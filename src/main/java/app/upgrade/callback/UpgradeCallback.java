/*
 * Single-method callback that receives an upgrade check's result as an UpgradeInfo.
 */
package app.upgrade.callback;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeCallback {

    void onInfo(UpgradeInfo info);

}
