// Stand-in for JiGuang JVerify (cn.jiguang.verifysdk), which no registry here serves: receives a result code and content.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {

    void onResult(int code, T content);
}
