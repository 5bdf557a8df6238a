package com.quavatro.ikpush.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Base of the heytap register callback; subclasses take onRegister.
 */
abstract class OppoRegisterBase implements ICallBackResultService {
}
