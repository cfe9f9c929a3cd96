package app.system;

import app.media.AudioPlayer;

import java.util.Vector;

/**
 * Keeps the open audio players so that releaseAll can free them when the app exits, from any
 * thread.
 */
public class Cleanup {
	static final Vector<AudioPlayer> players = new Vector<AudioPlayer>();

	public static void register(AudioPlayer player) {
		players.add(player);
	}

	public static void unregister(AudioPlayer player) {
		players.remove(player);
	}

	public static void releaseAll() {
		for (Object player : players.toArray())
			((AudioPlayer) player).close();
	}
}
