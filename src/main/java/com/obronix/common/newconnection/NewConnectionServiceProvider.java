/*
 * Supplier registered for NewConnectionService that returns, on every getImpl call, the service
 * instance it was constructed with, alongside a reference to the owning component.
 */
package com.obronix.common.newconnection;

import app.lazy.Supplier;

import com.obronix.common.newconnection.api.NewConnectionService;

class NewConnectionServiceProvider implements Supplier<NewConnectionService> {

    final NewConnectionComponent component;
    final NewConnectionService service;

    NewConnectionServiceProvider(NewConnectionComponent component, NewConnectionService service) {
        this.component = component;
        this.service = service;
    }

    @Override
    public NewConnectionService getImpl() {
        return this.service;
    }

}
