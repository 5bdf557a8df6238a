/*
 * Process-wide singleton whose only state is the installed ConnectionInterface. The field is
 * volatile, so a value set on one thread is seen on others, and each set replaces the previous
 * one.
 */
package com.obronix.common.newconnection.api;

/**
 * Holds the ConnectionInterface that the message centre installs.
 */
public class ConnImplManager {

    private static final ConnImplManager INSTANCE = new ConnImplManager();

    private volatile ConnectionInterface connectionInterface;

    private ConnImplManager() {
    }

    public static ConnImplManager getInstance() {
        return INSTANCE;
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }
}
