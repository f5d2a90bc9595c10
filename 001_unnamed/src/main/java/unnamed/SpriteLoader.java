/*
 * Static front end over one ImageCache, through which frame packs, images, raw bytes and string
 * readers are all fetched by pack id. loadFrames opens a pack stream, and parseFrames decodes a
 * header and a field-major table into Frame objects, using the static flags, types and values
 * arrays as scratch space. patchData swaps a byte block into a PNG's PLTE chunk through seekChunk,
 * which leaves the chunk's payload position in dataOffset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {
	
	 private static final ImageCache loader;

	    /** Frame field attributes, shared between calls (not thread safe). */
	    public static boolean[] flags;
	    /**
	     * Decoded field values of the frame being built; the same array is passed to every
	     * setAttributes call.
	     */
	    public static short[] values;
	    public static byte[] types;

	    /**
	     * Combines the pack id's bits under mask 0xFC00 with the char read from the stream, and is
	     * passed to Frame.initImage.
	     */
	    private static char handle;
	    /**
	     * Written by seekChunk and read by patchData immediately afterwards, as the offset of the
	     * PLTE payload within the PNG.
	     */
	    private static int dataOffset;	
	
	static {
		loader=new ImageCache ();
	}

	private SpriteLoader() {
	}
	
	  public static Frame[] loadFrames(int packId){
		  	return loadFrames(packId, null);
	  }
	  
	    private static Frame[] loadFrames(int packId, byte[] buffer)
	    {
	        DataInputStream in = openStream(packId);

	      return parseFrames(packId, buffer, in, null);
			
	    }
	    
	    private static Frame[] parseFrames(int packId, byte[] buffer, DataInputStream in, DataInputStream other) 
	    {	    	
	    	try {
	    	SpriteLoader.handle = (char) (  packId & 0x0000FC00 | in.readChar());
	        in.readByte();

	        // The data block holds four bytes fewer than the stored length.
	        byte[] data = new byte[in.readShort() - 4];

	        char table0 = in.readChar();
	        char table1 = in.readChar();

	        in.readFully(data);

	        // allocate the shared buffers on first use
	        if (flags == null)
	        {
	            flags = new boolean[20];
	            types = new byte[10];
	            values = new short[10];
	        }

	        // The top four bits of table1 become flags[16..19], and its low twelve bits give the
	        // frame count.
	        for (int mask = 1 << 15, i = 0; i < 4; mask >>= 1, i++)
	        {
	            flags[16 + i] = (table1 & mask) != 0;
	        }
	        int len = table1 & 0x0FFF;
	        for (int i = 0; i < 16; i++)
	        {
	            // The bits of table0 are stored inverted, so a clear bit sets the flag.
	            flags[i] = (((table0 >> i) & 1) == 0);
	        }

	        // field widths: 0 = absent, 1 = one byte, 2 = two bytes
	        for (int i = 0, index = 0, flagIndex = 5; i < 3; i++)
	        {
	            // Three groups cover 2, 4 and 4 fields, ten in all. A group is present when
	            // flags[i] is set, and each field in a present group takes its next width flag
	            // from flags[5] onward: two bytes if that flag is set, otherwise one.
	            int props = ( i == 0 ? 2 : 4);
	            for (int j = 0; j < props; j++)
	            {
	                types[index++] = (flags[i] ? flags[flagIndex++] ? (byte)2 : (byte)1 : (byte)0);
	            }
	        }

	        // Allocate and initialise instances
	        Frame[] frames = new Frame[len];

	        for (int i = 0; i < len; i++)
	        {
	            frames[i] = new Frame();
	        }

	        // Initialise the embedded image
	        Frame.initImage(frames, handle, buffer);
	        Frame frame;

	        int source, bits;

	      for (int index = 0; index < len; index++)
	        {
	        	frame = frames[index];

	        	// each field stores the values of all frames one after another
	        	for (source = 0, bits = 0; bits < values.length; bits++)
	        	{
	        		int v = 0;
	        		int shift = types[bits] - 1;
	        		if (shift >= 0)
	        		{
	        			// Fields are stored field-major, each listing every frame's value in
	        			// order. The frame's entry lies index<<shift bytes in, and adding
	        			// (len-index)<<shift lands on the start of the next field. With len 3, a
	        			// one-byte field and index 1, the read is data[1] and source moves to 3.
	        			source += index << shift;
	        			if (shift > 0)
	        			{
	        				// Two-byte fields are read big-endian, and the short cast when storing
	        				// makes values above 32767 negative.
	        				v = (((data[source] & 0xFF) << 8) | (data[source + 1] & 0xFF));
	        			}
	        			else
	        			{
	        				v = data[source];
	        				// One-byte fields 0, 1, 6 and 7 stay signed; all other one-byte fields
	        				// are read unsigned.
	        				if (bits > 1 && bits != 6 && bits != 7)
	        				{
	        					v &= 0xFF;                      // treat as unsigned
	        				}
	        			}
	        			source += (len - index) << shift;
	        		}
	        		// Absent fields store 0.
	        		values[bits] = (short)v;
	        	}
	        	
	        	frame.setAttributes(values);


	        }


	        return frames;
	    	} catch (Exception ex)
	    	{
	    		// Any read or parse failure, including a truncated stream, returns null instead of
	    		// frames.
	    		return null;
	    	}
	    	
	    }
	    
	    public static Image createImage(byte[ ] data, int offset, int length)
	    {
	    	return Image.createImage(data, offset, length);
	    }

	public static Image loadImage(int packId) {
	      return loadImage(packId, null);		
	}	    
    
    public static Image loadImage(int id, byte[] pal)
    {
        return loader.loadImage(id, pal);
    }

    public static void patchData(byte[] data, int offset, byte[] patch)
    {
        if (patch != null)
        {
            DataInputStream in = wrapStream(data, offset, data.length - offset);
            try
            {
                // Swaps patch into the PLTE payload byte by byte, so patch receives the old bytes
                // and a second call with the same array restores the original. When there is no
                // PLTE chunk, data is left untouched, and errors are ignored.
                if (seekChunk(in) != -1)
                {
                    for (int i = 0, pos = offset + dataOffset; i < patch.length; pos++)
                    {
                        byte obj = data[pos];
                        data[pos] = patch[i];
                        patch[i++] = obj;
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
    }

    private static int seekChunk(DataInputStream in) throws IOException
    {
        // Skips the 8-byte PNG signature, then walks chunks made of length, type, data and a
        // 4-byte CRC. Returns the PLTE length, or -1 on reaching IEND.
        in.skipBytes(8);
        dataOffset = 8;

        int chunkLenth = -1;
        while (true)
        {
            int len = in.readInt();
            int type = in.readInt();
            // dataOffset counts the bytes consumed so far, so after a PLTE header it points at the
            // chunk payload.
            dataOffset += 8;
            if (0x504C5445 == type) // "PLTE"
            {
                chunkLenth = len;
                break;
            }
            else if (0x49454E44 == type) // "IEND"
            {
                break;
            }
            in.skipBytes(len + 4);
            dataOffset += len + 4;
        }
        return chunkLenth;
    }

	public static  byte[] readBytes(int packId){
		return loader.readBytes(packId);
	}

	public static int getSize(int packId) {
		
		return loader.getSize(packId);
		
	}
	
	public static DataInputStream openStream(int packId) {
		
		DataInputStream stream = loader.openStream(packId);
		
		// Marks the start of the stream, where marking is supported, so a caller can reset to it.
		if(stream.markSupported())
			stream.mark( 0 );
		        
        return stream;
	}



	public static byte readByteAt(int oldOffset) {
		return loader.readByte(oldOffset);
		
	}

	public static int getFlags(int packId) {
		return loader.getFlags(packId);
	}
	
	public static void clearCache() {
		loader.clear();		
	}
	
	public static DataInputStream wrapStream(byte[] data, int offset, int length) {
		
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	public static ResourceReader openStrings(int id) 
	{
		      DataInputStream stream = openStream(id);
		      // The reader receives both the stream and the pack's flags.
		      int extraFlags= getFlags(id);
		      return new ResourceReader(stream, extraFlags);
		
	}
}
