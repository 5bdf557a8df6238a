/*
 * An empty package-private class with no members.
 */
package app.http.request;

class RequestMarker { }
