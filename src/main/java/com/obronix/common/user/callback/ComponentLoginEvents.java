/*
 * Stateless singleton bridging login hooks to LifecycleRegistry. Only success and finish dispatch
 * an event, with no data, so components learn of login and logout by name alone; onStart and
 * onError do nothing.
 */
package com.obronix.common.user.callback;

import com.wellara.core.framework.LifecycleRegistry;

/**
 * Hands UserManager's login hooks on to the components as "afterLogin" / "afterLogout" events.
 * UserManager calls onSuccess after a login and onFinish after a logout (its hook table).
 */
public final class ComponentLoginEvents implements LoginCallbacks {

    public static final ComponentLoginEvents INSTANCE = new ComponentLoginEvents();

    private ComponentLoginEvents() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        LifecycleRegistry.getInstance().dispatchEvent("afterLogin");
    }

    @Override
    public void onError() {
    }

    @Override
    public void onFinish() {
        LifecycleRegistry.getInstance().dispatchEvent("afterLogout");
    }
}
