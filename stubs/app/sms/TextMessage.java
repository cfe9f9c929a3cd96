// Stand-in for the SMS (billing) service's text message, which is not rebuilt here.
package app.sms;

public class TextMessage {
	String address, payload;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPayloadText(String text) {
		payload = text;
	}
}
