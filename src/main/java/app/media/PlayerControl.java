package app.media;

/**
 * A control handed out by AudioPlayer.getControls.
 */
public interface PlayerControl {
}
