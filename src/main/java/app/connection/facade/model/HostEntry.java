/*
 * Plain public-field holder for a host, uri and token.
 */
package app.connection.facade.model;

public class HostEntry {

    public String host;
    public String uri;
    public String token;
}
