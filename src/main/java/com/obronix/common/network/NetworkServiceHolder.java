package com.obronix.common.network;

import app.lazy.Supplier;

import com.obronix.common.network.api.NvwaNetworkService;

/**
 * Supplier given to ComponentFramework; getImpl always returns the one instance it was built with,
 * so every lookup shares it.
 */
class NetworkServiceHolder implements Supplier<NvwaNetworkService> {
    final NetworkComponent component;
    final NvwaNetworkService service;

    NetworkServiceHolder(NetworkComponent component, NvwaNetworkService networkService) {
        this.component = component;
        this.service = networkService;
    }

    @Override
    public NvwaNetworkService getImpl() {
        return service;
    }
}
