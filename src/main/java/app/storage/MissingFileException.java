/*
 * Thrown by PocketStore when the store file is absent and creation isn't allowed.
 */
package app.storage;

public class MissingFileException extends RecordStoreException  {
	public MissingFileException() { };
	public MissingFileException(String msg) { super(msg); }
}
