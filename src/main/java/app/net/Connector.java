/*
 * Builds a Connection from a URL by its scheme prefix, lowercase or capitalized: sms, http, socket
 * or file. Any other prefix yields null. Any exception while building one is logged and rethrown
 * as a bare IOException without its cause.
 */
package app.net;

import app.net.file.FileConnection;
import app.sms.SmsConnection;

public class Connector {

    public static Connection open(String name) throws java.io.IOException {
        // Defaults to both read and write access with no connect timeout.
        return Connector.open(name, Connector.READ_WRITE, false);
    }

    public static Connection open(String url, int mode, boolean timeouts) throws java.io.IOException {
        try {
            Connection conn = null;
            if (url.startsWith("sms:") || url.startsWith("Sms:")) {
                conn = new SmsConnection();
                ((SmsConnection) conn).open(url);
            } else if (url.startsWith("http:") || url.startsWith("Http:")) {
                conn = new HttpConnectionImpl(url, mode, timeouts);
            } else if (url.startsWith("socket:") || url.startsWith("Socket:")) {
                int begin = url.indexOf("://");
                if (begin == -1)
                    throw new ConnectionException();
                
                begin += 3;
                int end = url.indexOf(":", begin);
                if (end == -1)
                    throw new ConnectionException();
                
                String host = url.substring(begin, end);
                int port = Integer.parseInt(url.substring(end + 1));
                
                conn = new SocketConnection(host, port);
            } else if (url.startsWith("file:") || url.startsWith("File:")) {
            	conn = new FileConnection(url);
            }
            return conn;
        } catch (Exception ex) {
	         android.util.Log.e("MIDlet ", "Failed to create connection");
            throw new java.io.IOException();
        }
    }

    public static final int READ = 1;
    /**
     * Qualified as Connector.WRITE so the forward reference compiles; both are constants, giving 1
     * | 2 = 3.
     */
    public static final int READ_WRITE = (READ | Connector.WRITE);
    public static final int WRITE = 2;
}
