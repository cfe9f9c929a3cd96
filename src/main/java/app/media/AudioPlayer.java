package app.media;

import android.media.MediaPlayer;

import app.media.control.VolumeControl;
import app.system.Cleanup;

import java.io.File;

/**
 * Plays one sound file through MediaPlayer. stop pauses and start resumes; the sound plays the
 * number of times set by setLoopCount, -1 meaning without end. Open players register with
 * Cleanup until closed.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {
	final MediaPlayer player = new MediaPlayer();
	final File file;
	final VolumeControl volume = new VolumeControl(player);
	boolean prepared;
	int loopCount = 1, played;

	AudioPlayer(File file) throws MediaException {
		this.file = file;
		try {
			player.setDataSource(file.getPath());
		} catch (Exception e) {
			player.release();
			file.delete();
			throw new MediaException(e.toString());
		}
		player.setOnCompletionListener(this);
		Cleanup.register(this);
	}

	public void setLoopCount(int count) {
		loopCount = count;
		player.setLooping(count == -1);
	}

	public void prefetch() throws MediaException {
		if (!prepared) {
			try {
				player.prepare();
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			prepared = true;
		}
	}

	public PlayerControl[] getControls() {
		return new PlayerControl[] { volume };
	}

	public void start() throws MediaException {
		prefetch();
		player.start();
	}

	public void stop() {
		if (player.isPlaying())
			player.pause();
	}

	public void close() {
		Cleanup.unregister(this);
		player.release();
		file.delete();
	}

	public void onCompletion(MediaPlayer mp) {
		if (++played < loopCount) {
			mp.seekTo(0);
			mp.start();
		} else {
			played = 0;
		}
	}
}
