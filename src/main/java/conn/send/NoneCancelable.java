/*
 * Marker subclass for the shared NONE handle, holding no work.
 */
package conn.send;

final class NoneCancelable extends Cancelable {
}
