/*
 * A process-wide registry from an interface class to a Supplier of its implementation; getService
 * asks that Supplier for an instance on every lookup and casts it to the requested class.
 */
package com.wellara.core.framework;

import app.lazy.Supplier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册中心：组件按接口注册实现的 Supplier，其他模块按接口取用
 */
public final class ComponentFramework {

    private static final ComponentFramework INSTANCE = new ComponentFramework();

    /**
     * Keyed by the exact class passed in, so registering the same class again replaces the earlier
     * Supplier.
     */
    private final Map<Class<?>, Supplier<?>> services = new ConcurrentHashMap<>();

    private volatile boolean debug;

    public static ComponentFramework getInstance() {
        return INSTANCE;
    }

    public <T> void registerService(Class<T> type, Supplier<? extends T> supplier) {
        services.put(type, supplier);
    }

    /**
     * Null when nothing registered the type.
     */
    public <T> T getService(Class<T> type) {
        Supplier<?> supplier = services.get(type);
        return supplier == null ? null : type.cast(supplier.getImpl());
    }

    /**
     * True when the app is built debuggable; set by AppFramework.init.
     */
    public boolean isDebug() {
        return debug;
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }
}
