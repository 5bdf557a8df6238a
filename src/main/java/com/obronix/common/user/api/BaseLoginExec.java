/*
 * Base type whose only contract is release, which frees what a login holds.
 */
package com.obronix.common.user.api;

/**
 * One way of logging in; release frees what it holds.
 */
public abstract class BaseLoginExec {

    public abstract void release();
}
