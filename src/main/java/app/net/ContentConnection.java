package app.net;

/**
 * A stream connection whose content is described by the protocol, as with HTTP.
 */
public interface ContentConnection extends StreamConnection {
}
