/*
 * Empty marker interface with no members, so it declares nothing to implement.
 */
package com.obronix.common.user.marker;

public interface UserMarker {
}
