package app.media;

/**
 * Thrown when a player cannot load or play its sound.
 */
public class MediaException extends Exception {
	public MediaException(String msg) { super(msg); }
}
