package app.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes players from streams. MediaPlayer plays from a path, so the stream is copied to a
 * temporary file first; the content type is left to MediaPlayer to detect.
 */
public class PlayerFactory {
	public static AudioPlayer createPlayer(InputStream stream, String type)
			throws IOException, MediaException {
		File file = File.createTempFile("snd", null);
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = stream.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			out.close();
		}
		return new AudioPlayer(file);
	}
}
