package com.obronix.common.serviceinfo;

/**
 * Listener kept by ServiceInfoManager.setEnvCallback; nothing calls it yet.
 */
public interface ServiceInfoStateCallback {
}
