/*
 * Supplier that returns, on every getImpl call, the same UserService captured at construction.
 */
package com.obronix.common.user;

import app.lazy.Supplier;

import com.obronix.common.user.api.UserService;

final class UserServiceHolder implements Supplier {

    private final UserService service;

    UserServiceHolder(UserService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        return UserComponent.identityService(service);
    }

}
