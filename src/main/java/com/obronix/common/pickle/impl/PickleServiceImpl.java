/*
 * Implements PickleService by passing each call straight to PickleHelper, so keys are file paths
 * and the helper's null-on-failure reads and silent write skips apply unchanged.
 */
package com.obronix.common.pickle.impl;

import com.obronix.common.pickle.api.PickleService;

public class PickleServiceImpl implements PickleService {

    @Override
    public Object deserialize(String key, Class<?> classOfT) {
        return PickleHelper.read(key, classOfT);
    }

    @Override
    public void serialize(String key, Object value) {
        PickleHelper.write(key, value);
    }

    @Override
    public void clear(String key) {
        PickleHelper.remove(key);
    }
}
