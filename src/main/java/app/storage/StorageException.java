/*
 * A RecordStoreException subtype that can be built with or without a message.
 */
package app.storage;

public class StorageException extends RecordStoreException {
	public StorageException() { }
	public StorageException(String msg) { super(msg); }
}
