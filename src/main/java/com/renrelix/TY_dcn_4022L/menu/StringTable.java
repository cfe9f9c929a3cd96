/*
 * Loads a numbered string resource from the asset named by the given name plus ".res" and answers
 * lookups by integer id. open loads eagerly, and lookup returns null if loading stopped at the
 * header or the id is absent.
 */
package com.renrelix.TY_dcn_4022L.menu;

import app.core.AppHost;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class StringTable
{
	private Hashtable entries;
	
	private StringTable(final String s) throws IOException {
		this.load(s);
	}
	
	public static final StringTable open(final String s) throws IOException {
		return new StringTable(s);
	}
	
	/**
	 * Prefixes the n2 raw bytes with their two-byte big-endian length so readUTF can decode them
	 * as modified UTF-8; a decode failure yields null.
	 */
	private static String readString(final byte[] array, final int n, final int n2) {
		final byte[] array2 = new byte[n2 + 2];
		array2[0] = (byte)(n2 >> 8);
		array2[1] = (byte)n2;
		System.arraycopy(array, n, array2, 2, n2);
		String s = null;
		try {
			s = new DataInputStream(new ByteArrayInputStream(array2)).readUTF();
		}
		catch (Exception ex) {}
		return s;
	}
	
	private void load(final String s) throws IOException {
		DataInputStream dataInputStream = null;
		try {
			dataInputStream = new DataInputStream(AppHost.openAsset(this.getClass(), new StringBuffer().append("/").append(s).append(".res").toString()));
			// A mismatched header leaves entries null, so every lookup returns null.
			if (dataInputStream.readInt() != -296924912) {
				return;
			}
			final int indexSize = dataInputStream.readInt();
			// The index is 8 bytes per entry (id, offset), less one slot; indexSize = 88 gives 10
			// strings.
			final int n = (indexSize >> 3) - 1;
			final int[] array = new int[n];
			final int[] array2 = new int[n + 1];
			for (int i = 0; i < n; ++i) {
				array[i] = dataInputStream.readInt();
				// Only the low 24 bits of each offset are kept.
				array2[i] = (dataInputStream.readInt() & 0xFFFFFF);
			}
			// Skips the id half of the final index slot; its offset marks the end of the text,
			// giving the last string its length.
			dataInputStream.skip(4L);
			array2[n] = (dataInputStream.readInt() & 0xFFFFFF);
			// Text length is the end offset less the 8 header bytes and the index.
			final byte[] textBytes = new byte[array2[n] - 8 - indexSize];
			dataInputStream.readFully(textBytes);
			this.entries = new Hashtable(n);
			for (int j = 0; j < n; ++j) {
				// Keys are the decimal form of the id, matching lookup; string j runs from its
				// offset, taken relative to the first, to the next offset.
				this.entries.put(String.valueOf(array[j]), readString(textBytes, array2[j] - array2[0], array2[j + 1] - array2[j]));
			}
		}
		finally {
			if (dataInputStream != null) {
				dataInputStream.close();
			}
		}
	}
	
	public final String lookup(final int n) {
		return (this.entries == null) ? null : ((String)this.entries.get(String.valueOf(n)));
	}
}
