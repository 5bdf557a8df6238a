/*
 * Holds a url and key pair that Gson fills from JSON, with both fields starting as empty strings.
 * Equality compares both fields and allows either to be null.
 */
package com.obronix.common.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class ServerUrlModel implements ProguardKeep {

    @SerializedName("url")
    public String url = "";

    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ServerUrlModel that = (ServerUrlModel) o;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        return key != null ? key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        // Only the key is hashed, which keeps the equals contract because equal models have equal
        // keys. Models with the same key and different urls collide in a hash table but stay
        // unequal.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerUrlModel{" +
            "url='" + url + '\'' +
            ", key='" + key + '\'' +
            '}';
    }
}
