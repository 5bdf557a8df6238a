/*
 * Accumulates strategies in call order; build() copies the list, so strategies added afterwards
 * never reach an already built Pickle, and one builder can build several.
 */
package com.quavatro.ingkee.base.utils.pickle;

import com.quavatro.ingkee.base.utils.pickle.strategy.PickleStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects strategies in the order they are added; build() hands them to a Pickle.
 */
public class PickleBuilder {
    private final List<PickleStrategy> strategies = new ArrayList<>();

    public PickleBuilder addStrategy(PickleStrategy strategy) {
        strategies.add(strategy);
        return this;
    }

    public Pickle build() {
        return new Pickle(new ArrayList<>(strategies));
    }
}
