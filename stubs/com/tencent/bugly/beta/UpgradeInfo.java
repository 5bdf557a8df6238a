// Stand-in for Bugly upgrade (com.tencent.bugly.beta), which no registry here serves: an offered upgrade.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public long fileSize;
    public int upgradeType;
}
