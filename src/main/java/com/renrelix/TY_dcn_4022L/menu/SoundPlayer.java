package com.renrelix.TY_dcn_4022L.menu;

import app.core.AppHost;
import app.media.AudioPlayer;
import app.media.MediaException;
import app.media.PlayerControl;
import app.media.PlayerFactory;
import app.media.control.VolumeControl;

import java.io.InputStream;

public class SoundPlayer {

	private AudioPlayer player;
	private boolean playing;
	private VolumeControl gainControl;
	private InputStream stream;

	/**
	 * type <= 0 plays WAV once at level 30. A positive type plays MIDI with type as the loop
	 * count, and GameLogic.soundVolume values 1-5 choose the level; any other value keeps the default. Any
	 * failure is only printed, which can leave player null, so play and stop check for it.
	 */
	public SoundPlayer(String path, int type) {

		try {
			stream = AppHost.openAsset(getClass(), path);
			if (type<= 0) {
				player = PlayerFactory.createPlayer(stream, "audio/x-wav");
			} else {
				player = PlayerFactory.createPlayer(stream, "audio/midi");
			}
			if (player != null) {
				if (type <= 0) {
					player.setLoopCount(1);
				} else {
					player.setLoopCount(type);
				}
				player.prefetch();
				playing = false;
				PlayerControl[] control = player.getControls();
				// If several controls match, the last VolumeControl found is used.
				for (int i = 0; i < control.length; i++) {
					if (control[i] instanceof VolumeControl) {
						gainControl = (VolumeControl) control[i];
					}
				}
				if (type <= 0) {
					gainControl.setLevel(30);
				} else {
					if (GameLogic.soundVolume == 1) {
						gainControl.setLevel(8);
					} else if (GameLogic.soundVolume == 2) {
						gainControl.setLevel(13);
					} else if (GameLogic.soundVolume == 3) {
						gainControl.setLevel(25);
					} else if (GameLogic.soundVolume == 4) {
						gainControl.setLevel(80);
					} else if (GameLogic.soundVolume == 5) {
						gainControl.setLevel(200);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void stop() {
		if (player != null) {
			if (playing) {
				try {
					player.stop();
					playing = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void play() {
		if (player != null) {
			if (!playing) {
				try {
					playing = true;
					player.start();
				} catch (MediaException e) {
					playing = false;
					e.printStackTrace();
				}
			}
		}
	}

	public final void release() {
		if (player != null) {
			// Nulled after close so repeated release calls and later play or stop calls do
			// nothing.
			player.close();
			player = null;
		}
		if (stream != null) {
			try {
				stream.close();
				stream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}
}
