/*
 * Supplies a freshly built Pickle on every get(), configured with a NameStrategy rooted at
 * Pickles.DEFAULT_PICKLE_DIR and then a CryptoStrategy, added in that order.
 */
package com.obronix.common.pickle.impl;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.pickle.Pickle;
import com.quavatro.ingkee.base.utils.pickle.PickleBuilder;
import com.quavatro.ingkee.base.utils.pickle.strategy.CryptoStrategy;
import com.quavatro.ingkee.base.utils.pickle.strategy.NameStrategy;

final class PickleSupplier implements Supplier<Pickle> {

    @Override
    public Pickle get() {
        PickleBuilder builder = new PickleBuilder();
        builder.addStrategy(new NameStrategy(Pickles.DEFAULT_PICKLE_DIR));
        builder.addStrategy(new CryptoStrategy());
        return builder.build();
    }
}
