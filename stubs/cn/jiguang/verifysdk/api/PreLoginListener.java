// Stand-in for JiGuang JVerify (cn.jiguang.verifysdk), which no registry here serves: receives the pre-login result.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {

    void onResult(int code, String content, String operator, String securityNum);
}
