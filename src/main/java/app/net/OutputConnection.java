/*
 * A Connection that can also open a data output stream.
 */
package app.net;

import java.io.DataOutputStream;
import java.io.IOException;

public interface OutputConnection extends Connection {
    public DataOutputStream openOutputStream() throws IOException;
}
