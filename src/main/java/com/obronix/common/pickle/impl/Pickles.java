/*
 * Lazily creates one shared Pickle from PickleSupplier. The method is synchronized, so concurrent
 * first calls still build only one. DEFAULT_PICKLE_DIR is computed once, when the class loads.
 */
package com.obronix.common.pickle.impl;

import com.quavatro.ingkee.base.utils.pickle.Pickle;

/**
 * The default Pickle, built once on first use.
 */
public final class Pickles {

    public static final String DEFAULT_PICKLE_DIR = PickleHelper.getPickleDirectory();

    private static Pickle defaultPickle;

    private Pickles() {}

    public static synchronized Pickle getDefaultPickle() {
        if (defaultPickle == null) {
            defaultPickle = new PickleSupplier().get();
        }
        return defaultPickle;
    }
}
