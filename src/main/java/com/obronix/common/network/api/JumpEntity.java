/*
 * Maps only the jump's url; Gson ignores any other fields of the object.
 */
package com.obronix.common.network.api;

/**
 * The "jump" object of an API reply.
 */
public class JumpEntity {
    public String url;
}
