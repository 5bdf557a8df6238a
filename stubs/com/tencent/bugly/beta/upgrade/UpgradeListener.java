// Stand-in for Bugly upgrade (com.tencent.bugly.beta), which no registry here serves: receives the result of an upgrade check.
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {

    void onUpgrade(int ret, UpgradeInfo info, boolean isManual, boolean isSilence);
}
