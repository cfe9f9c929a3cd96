/*
 * Reads or writes a local file named by a file URL. Close does nothing, so callers must close the
 * streams themselves.
 */
package app.net.file;

import app.net.OutputConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileConnection implements OutputConnection {
	String url;
	String path;
	
	public FileConnection(String url) {
        this.url = url;
        this.path = url.substring(7);
	}
	
	public void close() {
		
	}
	
	public DataOutputStream openOutputStream() throws FileNotFoundException {
		// Opening for output creates the file or truncates an existing one.
		FileOutputStream fis = new FileOutputStream(path);
		return new DataOutputStream(fis);
	}

	public DataInputStream openInputStream() throws IOException {
		try {
			FileInputStream fis = new FileInputStream(path);
			return new DataInputStream(fis);
		} catch (Exception e) {
			throw new java.io.IOException();
		}
	}

}
