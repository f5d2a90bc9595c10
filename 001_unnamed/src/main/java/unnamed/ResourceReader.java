package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * String table of one language: a u16 count, then that many UTF strings, read by id.
 */
public final class ResourceReader {
	private String[] strings;

	public ResourceReader(DataInputStream in, int flags) {
		try {
			// The count is read as unsigned, so it is 0 to 65535.
			this.strings = new String[in.readUnsignedShort()];
			for (int i = 0; i < this.strings.length; i++) {
				this.strings[i] = in.readUTF();
			}
			in.close();
		} catch (IOException e) {
			// Any read error leaves an empty table, so every id then gives null.
			this.strings = new String[0];
		}
	}

	/** The string with this id, or null when the table has none. */
	public final String getString(int id) {
		// An id outside 0..length-1 gives null rather than an exception.
		return id >= 0 && id < this.strings.length ? this.strings[id] : null;
	}

	public final String get(int id) {
		return getString(id);
	}
}
