/*
 * A fresh instance reads as success, since dm_error defaults to 0.
 */
package com.wellara.core.network.model;

/**
 * The reply envelope of the app's API: an error code (0 = success) and its message.
 */
public class BaseModel {
    public int dm_error;
    public String error_msg;
}
