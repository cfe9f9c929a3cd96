package app.media.control;

import android.media.MediaPlayer;

import app.media.PlayerControl;

/**
 * Sets a player's volume on a 0 to 100 scale; levels outside it are clamped.
 */
public class VolumeControl implements PlayerControl {
	final MediaPlayer player;

	public VolumeControl(MediaPlayer player) {
		this.player = player;
	}

	public void setLevel(int level) {
		float v = Math.max(0, Math.min(100, level)) / 100f;
		player.setVolume(v, v);
	}
}
