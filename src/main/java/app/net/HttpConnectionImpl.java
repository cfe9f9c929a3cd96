/*
 * Wraps HttpURLConnection with a lazy connect. The method and headers set before the first stream
 * or response-code request are held in fields and replayed when connect runs, while later ones go
 * straight to the live connection. The first call to openInputStream, openOutputStream or
 * getResponseCode opens it. The access mode and timeout flag given at construction decide its
 * input, output and connect-timeout settings.
 */
package app.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpConnectionImpl implements HttpConnection {
    String requestMethod = null;
    /**
     * Maps header name to value. A repeated key keeps only the last value, and the order in which
     * headers are applied is not fixed.
     */
    Hashtable requestProperties = new Hashtable();

    String url;
    HttpURLConnection conn;

    int mode;
    boolean timeout;

    public HttpConnectionImpl(String url, int mode, boolean timeout) {
        this.url = url;
        this.mode = mode;
        this.timeout = timeout;
    }

    public void close() throws IOException {
        if (conn == null) {
            // Closing before any connection was opened is reported as an error.
            throw new java.io.IOException();
        }
        conn.disconnect();
    }

    public void setRequestMethod(String method) throws ProtocolException {
        if (conn == null) {
            requestMethod = method;
        } else {
            conn.setRequestMethod(method);
        }
    }

    public void setRequestProperty(String key, String value) {

        int idx;

        // cut the X-Online-Host value off at ":0"
        if ("X-Online-Host".equals(key) && (idx = value.indexOf(":0")) != -1) {
            // Cuts at the first ":0", so "h:0" becomes "h" and "h:080" also becomes "h".
            value = value.substring(0, idx);
        }

        if (this.conn == null) {
            requestProperties.put(key, value);
        } else {
            this.conn.setRequestProperty(key, value);
        }
    }

    public DataOutputStream openOutputStream() throws IOException {
        if (conn == null) {
            connect();
        }

        if (conn == null) {
            throw new java.io.IOException();
        }

        OutputStream os = conn.getOutputStream();
        return new DataOutputStream(os);
    }

    public DataInputStream openInputStream() throws IOException {
        if (conn == null) {
            connect();
        }

        if (conn == null) {
            throw new java.io.IOException();
        }

        InputStream is = conn.getInputStream();
        return new DataInputStream(is);
    }

    public int getResponseCode() throws IOException {
        if (conn == null) {
            connect();
        }

        if (conn == null) {
            throw new java.io.IOException();
        }

        return conn.getResponseCode();
    }

    private void connect() throws IOException {
        try {
            URL remote = new URL(url);
            HttpURLConnection c = (HttpURLConnection) remote.openConnection();

            // Mode bits come from Connector, so READ_WRITE (3) sets both input and output.
            if ((mode & READ) == READ) {
                c.setDoInput(true);
            }

            if ((mode & WRITE) == WRITE) {
                c.setDoOutput(true);
            }

            c.setUseCaches(false);

            if (timeout) {
                // Ten seconds when timeouts were requested; zero makes HttpURLConnection wait
                // without limit.
                c.setConnectTimeout(10000);
            } else {
                c.setConnectTimeout(0);
            }

            if (requestMethod != null) {
                c.setRequestMethod(requestMethod);
            }

            Enumeration e = requestProperties.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = (String) requestProperties.get(key);

                c.setRequestProperty(key, value);
            }

            // Assigned before connect, so if connect throws, the field still holds the object and
            // later calls reuse it instead of connecting again.
            conn = c;

            conn.connect();
	         android.util.Log.e("MIDlet ", "connect to url " + url);
        } catch (Exception ex) {
	         android.util.Log.e("MIDlet", "Failed to parse http url " + url + " , " + ex.getMessage() + ", " +ex.toString());
            // Any failure here surfaces as a bare IOException, including a malformed URL or a
            // non-HTTP scheme that fails the cast.
            throw new java.io.IOException();
        }
    }

    public static final int READ = Connector.READ;
    public static final int READ_WRITE = Connector.READ_WRITE;
    public static final int WRITE = Connector.WRITE;
}
