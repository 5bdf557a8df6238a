// Stand-in for Oppo heytap push (com.heytap.msp.push), which no registry here serves: receives the register result.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerId);
}
