package app.storage;

/**
 * Base of the record store failures, with an optional message.
 */
public class RecordStoreException extends Exception {
	public RecordStoreException() { }
	public RecordStoreException(String msg) { super(msg); }
}
