package app.net;

import java.io.IOException;

/**
 * Thrown when a connection cannot be made or the URL names no target.
 */
public class ConnectionException extends IOException {
    public ConnectionException() { }
}
