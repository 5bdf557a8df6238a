/*
 * Builds the Connection for a user id; ConnectionManager.createSession calls it.
 */
package app.connection2;

import com.wellara.conn.core.uint.ULong;

public interface SessionFactory {

    Connection create(ULong uid);
}
