/*
 * Reads resources by numeric id from the classpath into byte arrays and builds images, data
 * streams or the shared raw buffer from them. getSize loads a resource into ExtendedUi.rawData and
 * resets rawPos, so it must run before readRawByte or readByte walk that buffer; clear drops it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Resources by id, one file each: /pm/&lt;id&gt;.bin (PNG bytes for images).
 */
public final class ImageCache {

	public final byte[] readBytes(int id) {
		InputStream in = getClass().getResourceAsStream("/pm/" + id + ".bin");
		// A missing resource, or a read error below, gives null.
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public final Image loadImage(int id, byte[] palette) {
		byte[] data = readBytes(id);
		// The bytes go through SpriteLoader.patchData with the palette before decoding.
		SpriteLoader.patchData(data, 0, palette);
		return Image.createImage(data, 0, data.length);
	}

	/** Size of the resource; it also becomes the one that readRawByte walks. */
	public final int getSize(int id) {
		ExtendedUi.rawData = readBytes(id);
		ExtendedUi.rawPos = 0;
		return ExtendedUi.rawData.length;
	}

	public final DataInputStream openStream(int id) {
		return new DataInputStream(new ByteArrayInputStream(readBytes(id)));
	}

	public final byte readByte(int offset) {
		// The offset counts from the buffer start and leaves rawPos unchanged.
		return ExtendedUi.rawData[offset];
	}

	public final int getFlags(int id) {
		return 0;
	}

	public final void clear() {
		ExtendedUi.rawData = null;
	}
}
