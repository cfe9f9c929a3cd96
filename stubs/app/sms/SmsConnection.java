// Stand-in for the SMS (billing) service, which is not rebuilt here: it sends nothing, and every
// send fails with IOException, so no paid message is ever reported.
package app.sms;

import app.net.Connection;

import java.io.IOException;

public class SmsConnection implements Connection {
	public void open(String url) throws IOException {
	}

	public TextMessage newMessage(String type) {
		return new TextMessage();
	}

	public void send(TextMessage message) throws IOException {
		throw new IOException("SMS is not available");
	}

	public void close() throws IOException {
	}
}
