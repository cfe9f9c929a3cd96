/*
 * Thrown by PocketStore.readSlot when the requested record file doesn't exist.
 */
package app.storage;

public class NotFoundException extends RecordStoreException {
	public NotFoundException() { }
	public NotFoundException(String msg) { super(msg); }
}
