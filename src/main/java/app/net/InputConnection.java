/*
 * A Connection that can also open a data input stream.
 */
package app.net;

import java.io.DataInputStream;
import java.io.IOException;

public interface InputConnection extends Connection {
    public DataInputStream openInputStream() throws IOException;
}
