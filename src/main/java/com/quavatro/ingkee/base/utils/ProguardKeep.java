package com.quavatro.ingkee.base.utils;

/**
 * Marker for classes whose members are read by reflection (Gson) and must keep their names.
 */
public interface ProguardKeep {
}
