package app.net;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpConnection extends ContentConnection {
    // http method
    public void setRequestMethod(String method)
            throws ProtocolException;

    // http request header
    public void setRequestProperty(String key, String value);

    // http response code
    public int getResponseCode() throws IOException;
}
