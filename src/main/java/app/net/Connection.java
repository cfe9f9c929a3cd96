package app.net;

import java.io.IOException;

/**
 * Anything Connector.open returns; closing releases what it holds.
 */
public interface Connection {
    public void close() throws IOException;
}
