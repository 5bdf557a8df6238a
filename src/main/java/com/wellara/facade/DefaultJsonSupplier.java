/*
 * The default atom-info supplier in every config builder. Every get call throws
 * IllegalStateException, so a real supplier must be set with setJsonHandler, as init does.
 */
package com.wellara.facade;

import java.util.function.Supplier;

import org.json.JSONObject;

class DefaultJsonSupplier implements Supplier<JSONObject> {

    final InKeConnFacade.ConnConfigBuilder builder;

    DefaultJsonSupplier(InKeConnFacade.ConnConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public JSONObject get() {
        return defaultJson();
    }

    public JSONObject defaultJson() {
        throw new IllegalStateException("配置原子参数~，需要自行实现");
    }
}
