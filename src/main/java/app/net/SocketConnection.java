/*
 * Opens a TCP socket as soon as it is constructed and hands out data streams over it. Each open
 * call wraps the socket's own stream again.
 */
package app.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements StreamConnection {
    Socket socket;

    public SocketConnection(String host, int port) throws ConnectionException {
        try {
        	android.util.Log.e("MIDlet ", "SocketConnection " + host + ":" + port);
            // The third argument asks for a stream socket. Any failure becomes a
            // ConnectionException, which Connector turns into an IOException.
            socket = new Socket(host, port, true);
        } catch (Exception ex) {
	         android.util.Log.e("MIDlet ", "Failed to open SocketConnection");
            throw new ConnectionException();
        }
    }

    public void close() throws IOException {
        // Closing the socket also closes any streams handed out earlier.
        socket.close();
    }

    public DataOutputStream openOutputStream() throws IOException {
        if (socket == null)
            throw new java.io.IOException();
        OutputStream os = socket.getOutputStream();
        return new DataOutputStream(os);
    }

    public DataInputStream openInputStream() throws IOException {
        if (socket == null)
            throw new java.io.IOException();
        InputStream is = socket.getInputStream();
        return new DataInputStream(is);
    }

}
