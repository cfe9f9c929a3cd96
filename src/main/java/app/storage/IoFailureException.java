/*
 * Thrown by PocketStore when its header can't be read or written.
 */
package app.storage;

public class IoFailureException extends RecordStoreException {
	public IoFailureException() { }
	public IoFailureException(String msg) { super(msg); }
}
