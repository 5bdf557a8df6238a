/*
 * Detects at run time whether the QQ or WeChat SDK is on the classpath by loading one known class
 * from each; a missing class yields false instead of an exception.
 */
package com.obronix.common.user.sdkcheck;

public class SdkAvailability {

    public static boolean isQqSdkPresent() {
        try {
            return (Class.forName("com.tencent.tauth.AuthActivity") != null);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatSdkPresent() {
        try {
            return (Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory") != null);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
