/*
 * Renders bitmap text from one PNG atlas whose glyphs sit on a 20-pixel grid, twelve per row, with
 * a width per glyph for proportional spacing. The constructor fills the glyph coordinate and width
 * tables for font type 1 or 2, loads the atlas image, then calls loadLanguage. loadLanguage reads
 * the chosen language's strings, each a run of big-endian shorts ending in -1, into one of two
 * static tables shared by every instance. The draw and measure methods pick a table by fontType,
 * walk a string's tokens and copy each glyph region through the stored Graphics. Token 0 is where
 * word wrapping is tested; in measureHeight and drawPaged, token 300 starts a new line and 301
 * returns x to the start column.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Custom pixel font with character widths & tokenized strings
public final class ImageFont {

    /**
     * Stays null if the PNG fails to load; the draw calls then receive a null image.
     */
    private Image spriteImage = null; // atlas image
    /**
     * Indexed by token value, as are glyphY and glyphWidths, so a token must be below the array
     * length (141 for type 1, 140 for type 2).
     */
    private short[] glyphX; // X position of each glyph in atlas
    private short[] glyphY; // Y position of each glyph in atlas
    /**
     * Each entry is the pixel width of the copied region and, plus one pixel of gap, the x advance
     * after the glyph.
     */
    private byte[] glyphWidths; // width of each glyph
    /**
     * Static, so every type-1 instance reads the same table, and building another type-1 font
     * reallocates and reloads it; headerTable works the same way for type 2.
     */
    private static short[][] stringTable = null; // main text strings
    private static short[][] headerTable = null; // header/menu strings
    /**
     * Used both as the height of every copied glyph region and as the y step between lines.
     */
    private int lineHeight = 17; // font line height
    /**
     * Assigned only at the end of the constructor; every draw method draws through this object.
     */
    private Graphics graphics = null; // screen graphics for drawing
    private int entryCount = 0; // number of strings in file
    /**
     * Read by loadLanguage and every draw method to choose the table; any value other than 1 or 2
     * leaves the glyph arrays and tables unset.
     */
    public int fontType = 1; // 1=main text, 2=header

    // Builds atlas, glyph rects, and widths for one font type
    public ImageFont(Graphics graphics, String assetName, int fontType) {
        this.fontType = fontType;
        if (fontType == 1) {
            // main text atlas: glyphs laid out 12 per row, 20px apart
            int glyphCount = 141;
            // Index 0 and every multiple of 12 are never assigned, so they keep the default x of 0
            // and form the first column of each row.
            this.glyphX = new short[glyphCount];
            int[] atlasXValues = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220};
            for (int i = 0; i < atlasXValues.length; i++) {
                // Each loop fills columns 1 to 11 of one row, so glyph n gets x = (n % 12) * 20;
                // for example, glyph 13 lands at x 20 in the second row.
                this.glyphX[i + 1] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 13] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 25] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 37] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 49] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 61] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 73] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 85] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 97] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 109] = (short) atlasXValues[i];
            }
            for (int i = 0; i < atlasXValues.length; i++) {
                this.glyphX[i + 121] = (short) atlasXValues[i];
            }
            // last row is partial
            for (int i = 0; i < 8; i++) {
                // Only eight more entries fit: indices 133 to 140, the last of the 141 glyphs, at
                // x 20 to 160.
                this.glyphX[i + 133] = (short) atlasXValues[i];
            }
            // Indices 0 to 11 are left at 0, so the first row lies at the top of the atlas; each
            // later row is 20 pixels lower, giving glyph n a y of (n / 12) * 20.
            this.glyphY = new short[glyphCount];
            this.glyphY[12] = this.glyphY[13] = this.glyphY[14] = this.glyphY[15] =
            this.glyphY[16] = this.glyphY[17] = this.glyphY[18] = this.glyphY[19] =
            this.glyphY[20] = this.glyphY[21] = this.glyphY[22] = this.glyphY[23] = 20;
            this.glyphY[24] = this.glyphY[25] = this.glyphY[26] = this.glyphY[27] =
            this.glyphY[28] = this.glyphY[29] = this.glyphY[30] = this.glyphY[31] =
            this.glyphY[32] = this.glyphY[33] = this.glyphY[34] = this.glyphY[35] = 40;
            this.glyphY[36] = this.glyphY[37] = this.glyphY[38] = this.glyphY[39] =
            this.glyphY[40] = this.glyphY[41] = this.glyphY[42] = this.glyphY[43] =
            this.glyphY[44] = this.glyphY[45] = this.glyphY[46] = this.glyphY[47] = 60;
            this.glyphY[48] = this.glyphY[49] = this.glyphY[50] = this.glyphY[51] =
            this.glyphY[52] = this.glyphY[53] = this.glyphY[54] = this.glyphY[55] =
            this.glyphY[56] = this.glyphY[57] = this.glyphY[58] = this.glyphY[59] = 80;
            this.glyphY[60] = this.glyphY[61] = this.glyphY[62] = this.glyphY[63] =
            this.glyphY[64] = this.glyphY[65] = this.glyphY[66] = this.glyphY[67] =
            this.glyphY[68] = this.glyphY[69] = this.glyphY[70] = this.glyphY[71] = 100;
            this.glyphY[72] = this.glyphY[73] = this.glyphY[74] = this.glyphY[75] =
            this.glyphY[76] = this.glyphY[77] = this.glyphY[78] = this.glyphY[79] =
            this.glyphY[80] = this.glyphY[81] = this.glyphY[82] = this.glyphY[83] = 120;
            this.glyphY[84] = this.glyphY[85] = this.glyphY[86] = this.glyphY[87] =
            this.glyphY[88] = this.glyphY[89] = this.glyphY[90] = this.glyphY[91] =
            this.glyphY[92] = this.glyphY[93] = this.glyphY[94] = this.glyphY[95] = 140;
            this.glyphY[96] = this.glyphY[97] = this.glyphY[98] = this.glyphY[99] =
            this.glyphY[100] = this.glyphY[101] = this.glyphY[102] = this.glyphY[103] =
            this.glyphY[104] = this.glyphY[105] = this.glyphY[106] = this.glyphY[107] = 160;
            this.glyphY[108] = this.glyphY[109] = this.glyphY[110] = this.glyphY[111] =
            this.glyphY[112] = this.glyphY[113] = this.glyphY[114] = this.glyphY[115] =
            this.glyphY[116] = this.glyphY[117] = this.glyphY[118] = this.glyphY[119] = 180;
            this.glyphY[120] = this.glyphY[121] = this.glyphY[122] = this.glyphY[123] =
            this.glyphY[124] = this.glyphY[125] = this.glyphY[126] = this.glyphY[127] =
            this.glyphY[128] = this.glyphY[129] = this.glyphY[130] = this.glyphY[131] = 200;
            this.glyphY[132] = this.glyphY[133] = this.glyphY[134] = this.glyphY[135] =
            this.glyphY[136] = this.glyphY[137] = this.glyphY[138] = this.glyphY[139] =
            this.glyphY[140] = 220;
            // Seven rows of twenty plus one give 141 widths, one per glyph slot; digits start at
            // index 13, as the number helpers assume.
            this.glyphWidths = new byte[] {
                3, 4, 5, 10, 7, 10, 3, 7, 7, 4, 7, 4, 8, 8, 5, 8, 8, 9, 8, 8,
                8, 8, 8, 4, 4, 8, 8, 8, 8, 8, 7, 7, 8, 8, 4, 7, 9, 7, 12, 9,
                8, 8, 8, 8, 7, 8, 8, 8, 12, 8, 8, 8, 4, 8, 8, 6, 8, 8, 7, 8,
                8, 4, 7, 8, 4, 12, 8, 8, 8, 8, 7, 6, 6, 8, 8, 12, 7, 7, 7, 10,
                10, 8, 8, 8, 8, 8, 8, 8, 11, 8, 7, 7, 7, 7, 5, 5, 6, 6, 9, 8,
                8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 6, 8,
                8, 8, 8, 5, 5, 6, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7,
                12
            };
            // The region height of 18 is less than the 20-pixel grid step, so a copied glyph
            // cannot reach into the next row.
            this.lineHeight = 18;
            // The language file must hold at least this many -1-terminated strings; loadLanguage
            // reads exactly this many.
            this.entryCount = 60;
            // Only the outer array is made here; loadLanguage fills each row with an array sized
            // to its string.
            stringTable = new short[this.entryCount][];
        } else if (fontType == 2) {
            // header atlas: same grid positions, 25px glyph height
            int headerGlyphCount = 140;
            // Same layout as type 1 but one glyph shorter, so the last row holds indices 132 to
            // 139.
            this.glyphX = new short[headerGlyphCount];
            int[] headerXValues = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220};
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 1] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 13] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 25] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 37] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 49] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 61] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 73] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 85] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 97] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 109] = (short) headerXValues[i];
            }
            for (int i = 0; i < headerXValues.length; i++) {
                this.glyphX[i + 121] = (short) headerXValues[i];
            }
            // last row is partial
            for (int i = 0; i < 7; i++) {
                this.glyphX[i + 133] = (short) headerXValues[i];
            }
            // Same row pattern as type 1: glyph n sits at y (n / 12) * 20, with the first twelve
            // at 0.
            this.glyphY = new short[headerGlyphCount];
            this.glyphY[12] = this.glyphY[13] = this.glyphY[14] = this.glyphY[15] =
            this.glyphY[16] = this.glyphY[17] = this.glyphY[18] = this.glyphY[19] =
            this.glyphY[20] = this.glyphY[21] = this.glyphY[22] = this.glyphY[23] = 20;
            this.glyphY[24] = this.glyphY[25] = this.glyphY[26] = this.glyphY[27] =
            this.glyphY[28] = this.glyphY[29] = this.glyphY[30] = this.glyphY[31] =
            this.glyphY[32] = this.glyphY[33] = this.glyphY[34] = this.glyphY[35] = 40;
            this.glyphY[36] = this.glyphY[37] = this.glyphY[38] = this.glyphY[39] =
            this.glyphY[40] = this.glyphY[41] = this.glyphY[42] = this.glyphY[43] =
            this.glyphY[44] = this.glyphY[45] = this.glyphY[46] = this.glyphY[47] = 60;
            this.glyphY[48] = this.glyphY[49] = this.glyphY[50] = this.glyphY[51] =
            this.glyphY[52] = this.glyphY[53] = this.glyphY[54] = this.glyphY[55] =
            this.glyphY[56] = this.glyphY[57] = this.glyphY[58] = this.glyphY[59] = 80;
            this.glyphY[60] = this.glyphY[61] = this.glyphY[62] = this.glyphY[63] =
            this.glyphY[64] = this.glyphY[65] = this.glyphY[66] = this.glyphY[67] =
            this.glyphY[68] = this.glyphY[69] = this.glyphY[70] = this.glyphY[71] = 100;
            this.glyphY[72] = this.glyphY[73] = this.glyphY[74] = this.glyphY[75] =
            this.glyphY[76] = this.glyphY[77] = this.glyphY[78] = this.glyphY[79] =
            this.glyphY[80] = this.glyphY[81] = this.glyphY[82] = this.glyphY[83] = 120;
            this.glyphY[84] = this.glyphY[85] = this.glyphY[86] = this.glyphY[87] =
            this.glyphY[88] = this.glyphY[89] = this.glyphY[90] = this.glyphY[91] =
            this.glyphY[92] = this.glyphY[93] = this.glyphY[94] = this.glyphY[95] = 140;
            this.glyphY[96] = this.glyphY[97] = this.glyphY[98] = this.glyphY[99] =
            this.glyphY[100] = this.glyphY[101] = this.glyphY[102] = this.glyphY[103] =
            this.glyphY[104] = this.glyphY[105] = this.glyphY[106] = this.glyphY[107] = 160;
            this.glyphY[108] = this.glyphY[109] = this.glyphY[110] = this.glyphY[111] =
            this.glyphY[112] = this.glyphY[113] = this.glyphY[114] = this.glyphY[115] =
            this.glyphY[116] = this.glyphY[117] = this.glyphY[118] = this.glyphY[119] = 180;
            this.glyphY[120] = this.glyphY[121] = this.glyphY[122] = this.glyphY[123] =
            this.glyphY[124] = this.glyphY[125] = this.glyphY[126] = this.glyphY[127] =
            this.glyphY[128] = this.glyphY[129] = this.glyphY[130] = this.glyphY[131] = 200;
            this.glyphY[132] = this.glyphY[133] = this.glyphY[134] = this.glyphY[135] =
            this.glyphY[136] = this.glyphY[137] = this.glyphY[138] = this.glyphY[139] = 220;
            // 140 widths, one per header glyph slot, wider than the type-1 set for the same
            // indices.
            this.glyphWidths = new byte[] {
                3, 5, 7, 13, 9, 13, 4, 9, 9, 5, 9, 5, 10, 10, 6, 10, 10, 11, 10, 10,
                11, 10, 10, 5, 5, 11, 10, 10, 10, 10, 9, 9, 10, 10, 5, 10, 11, 9, 16, 12,
                10, 10, 10, 10, 9, 9, 10, 10, 16, 10, 10, 10, 5, 10, 10, 9, 10, 10, 8, 10,
                10, 5, 9, 10, 5, 16, 10, 10, 10, 10, 9, 9, 7, 10, 10, 15, 10, 10, 10, 13,
                13, 11, 10, 10, 10, 10, 10, 10, 15, 10, 9, 9, 9, 9, 5, 6, 8, 8, 12, 10,
                10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 11, 10, 10, 10, 10, 10, 10, 16, 9, 10,
                10, 10, 10, 5, 6, 8, 8, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10
            };
            // 25 is both the header region height and its line step, which is more than the
            // 20-pixel grid step.
            this.lineHeight = 25;
            this.entryCount = 10;
            // Allocated before loadLanguage runs, which is why the constructor must do this before
            // loading strings.
            headerTable = new short[this.entryCount][];
        }
        try {
            // The resource name is built as "/" + assetName + ".png"; a failure is only printed,
            // and construction continues with a null image.
            spriteImage = Image.createImage(new StringBuffer().append("/").append(assetName).append(".png").toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ImageFont loading").append(e).toString());
        }
        // load strings for chosen language (setting is 1-based, 0 falls back to the first)
        if (Progress.language == 0) {
            loadLanguage(0);
        } else {
            loadLanguage(Progress.language - 1);
        }
        // Set after loading, so nothing drawn from loadLanguage could use it; every public draw
        // method depends on it.
        this.graphics = graphics;
    }

    // Loads tokenized string data for the selected language based on font type
    public final void loadLanguage(int language) {
        // Requires the constructor to have allocated the table for this fontType, since the loops
        // below store into it by index.
        InputStream input = null;
        try {
            if (this.fontType == 1) {
                // main text file based on language
                System.out.println(new StringBuffer().append("index==1::").append(this.fontType).toString());
                // Indices 0 to 4 choose a file; any other value leaves input null, so the first
                // readShort throws and the catch reports it with the table rows left unfilled.
                switch (language) {
                    case 0:
                        input = getClass().getResourceAsStream("/7s_En.dat");
                        break;
                    case 1:
                        input = getClass().getResourceAsStream("/7s_Du.dat");
                        break;
                    case 2:
                        input = getClass().getResourceAsStream("/7s_Fr.dat");
                        break;
                    case 3:
                        input = getClass().getResourceAsStream("/7s_It.dat");
                        break;
                    case 4:
                        input = getClass().getResourceAsStream("/7s_Es.dat");
                }
            }
            if (this.fontType == 2) {
                // header file based on language
                System.out.println(new StringBuffer().append("index==2::").append(this.fontType).toString());
                switch (language) {
                    case 0:
                        input = getClass().getResourceAsStream("/7s_Head_En.dat");
                        break;
                    case 1:
                        input = getClass().getResourceAsStream("/7s_Head_Du.dat");
                        break;
                    case 2:
                        input = getClass().getResourceAsStream("/7s_Head_Fr.dat");
                        break;
                    case 3:
                        input = getClass().getResourceAsStream("/7s_Head_It.dat");
                        break;
                    case 4:
                        input = getClass().getResourceAsStream("/7s_Head_Es.dat");
                }
            }
            // DataInputStream.readShort reads two bytes as a big-endian signed value, which is how
            // the -1 terminator (bytes FF FF) is recognized.
            DataInputStream reader = new DataInputStream(input);
            // Scratch space reused for every string; a string longer than 400 tokens overruns it,
            // and the exception ends loading through the catch below.
            short[] buffer = new short[400];
            if (this.fontType == 1) {
                // read each string until -1 terminator
                for (int i = 0; i < this.entryCount; i++) {
                    int count = 0;
                    short value;
                    // Reads tokens until the -1 terminator, which is not stored; a file that ends
                    // first raises EOFException, and the rest of the table stays null.
                    while ((value = reader.readShort()) != -1) {
                        buffer[count] = value;
                        count++;
                    }
                    // Each row is cut to its exact length, so drawing code can loop on
                    // source[stringIndex].length.
                    stringTable[i] = new short[count];
                    System.arraycopy(buffer, 0, stringTable[i], 0, count);
                }
            }
            if (this.fontType == 2) {
                // read header strings same way
                for (int i = 0; i < this.entryCount; i++) {
                    int count = 0;
                    short value;
                    while ((value = reader.readShort()) != -1) {
                        buffer[count] = value;
                        count++;
                    }
                    headerTable[i] = new short[count];
                    System.arraycopy(buffer, 0, headerTable[i], 0, count);
                }
            }
            // Skipped when any read throws, since the close is inside the try and not in a
            // finally.
            reader.close();
        } catch (Exception e) {
            System.out.println("loading strings error");
            e.printStackTrace();
        }
    }

    // Draws a line of text, wrapping words across lines if too wide
    public final void drawText(int stringIndex, int x, int y, int wrapX) {
        // Shared by all instances of the font type, so text drawn here reflects the last
        // loadLanguage call of any such instance.
        short[][] source = null;
        if (this.fontType == 1) {
            source = stringTable;
        }
        if (this.fontType == 2) {
            source = headerTable;
        }
        int charIndex = 0;
        // Every token, including 300 and 301, is drawn as a glyph here; only token 0 triggers the
        // wrap test.
        while (charIndex < source[stringIndex].length) {
            short glyph = source[stringIndex][charIndex];
            try {
                this.graphics.drawRegion(this.spriteImage,
                    this.glyphX[glyph], this.glyphY[glyph],
                    this.glyphWidths[glyph], this.lineHeight,
                    0, x, y, 0);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("drawRegion   ").append(e).toString());
            }
            // The pen advances by the glyph width plus a one-pixel gap, matching the sums in
            // fitsOnLine and getLineWidth.
            x += this.glyphWidths[glyph] + 1;
            // wrap to next line if word won't fit
            if (glyph == 0 && !fitsOnLine(stringIndex, charIndex + 1, x)) {
                // After a wrap, x is set to wrapX, so that parameter is the x at which
                // continued lines start.
                x = wrapX;
                // The wrap test runs after the 0 token is drawn, so it stays at the end of the
                // line it closes.
                y += this.lineHeight;
            }
            charIndex++;
        }
    }

    // Checks if the next word fits within screen width
    private final boolean fitsOnLine(int stringIndex, int charIndex, int x) {
        // Called with x already advanced past the 0 token and charIndex at the first token of the
        // next word.
        short[][] source = null;
        if (this.fontType == 1) {
            source = stringTable;
        }
        if (this.fontType == 2) {
            source = headerTable;
        }
        // Adds width plus one pixel for each token of the next word, stopping before the next 0 or
        // 300 or at the string's end.
        for (int i = charIndex; i < source[stringIndex].length; i++) {
            // word boundary = token 0 or 300
            if (source[stringIndex][i] == 0 || source[stringIndex][i] == 300) {
                break;
            }
            x += this.glyphWidths[source[stringIndex][i]] + 1;
        }
        // The usable width is the screen width minus one sixteenth; with a 240-pixel screen, the
        // word fits only if it ends before x 225.
        if (x < GameState.screenWidth - (GameState.screenWidth >> 4)) {
            return true;
        }
        return false;
    }

    // Returns the total width in pixels of a line
    public final int getLineWidth(int stringIndex) {
        short[][] source = null;
        if (this.fontType == 1) {
            source = stringTable;
        }
        if (this.fontType == 2) {
            source = headerTable;
        }
        int width = 0;
        // Counts width plus one pixel for every token, so the result includes a trailing one-pixel
        // gap; glyphs of widths 8 and 8 give 18.
        int i = source[stringIndex].length - 1;
        while (i >= 0) {
            width += this.glyphWidths[source[stringIndex][i]] + 1;
            i--;
        }
        return width;
    }

    // Draws an integer right-aligned using font digit glyphs
    public final void drawDigits(int number, int x, int y) {
        // The do-while draws a single 0 glyph when number is 0.
        do {
            // The digit d maps to glyph 13 + d; number is non-negative here, since a negative
            // remainder would give an index below 13.
            int digitIndex = 13 + number % 10;
            number /= 10;
            // x is the right edge and moves left before each draw; digits come out least
            // significant first, so 307 draws 7, then 0, then 3, each to the left of the last.
            x -= this.glyphWidths[digitIndex] + 1;
            try {
                this.graphics.drawRegion(this.spriteImage,
                    this.glyphX[digitIndex], this.glyphY[digitIndex],
                    this.glyphWidths[digitIndex], this.lineHeight,
                    0, x, y, 0);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("drawRegion   ").append(e).toString());
            }
        } while (number > 0);
    }

    // Returns the total pixel height for all wrapped lines of text
    public final int measureHeight(int stringIndex, int startX) {
        // Measures the same way drawPaged lays text out, except that continued lines also start at
        // startX.
        short[][] source = null;
        if (this.fontType == 1) {
            source = stringTable;
        }
        if (this.fontType == 2) {
            source = headerTable;
        }
        int x = startX;
        // Starts at one line, so an empty string still measures one lineHeight.
        int height = this.lineHeight;
        for (int i = 0; i < source[stringIndex].length; i++) {
            short glyph;
            // Each 300 adds a line; a type-1 string with one 300 and no wraps measures 2 * 18 =
            // 36.
            if ((glyph = source[stringIndex][i]) == 300) {
                x = startX;
                height += this.lineHeight;
            } else if (glyph == 301) {
                x = startX;
            } else {
                x += this.glyphWidths[glyph] + 1;
                // The same wrap test as drawPaged, so the measured height matches the number of
                // lines drawPaged would use.
                if (glyph == 0 && !fitsOnLine(stringIndex, i + 1, x)) {
                    x = startX;
                    height += this.lineHeight;
                }
            }
        }
        return height;
    }

    // Draws wrapped text with word wrap, starting linesToSkip lines in
    public final boolean drawPaged(int stringIndex, int startX, int y, int bottomY, int linesToSkip) {
        short[][] source = null;
        if (this.fontType == 1) {
            source = stringTable;
        }
        if (this.fontType == 2) {
            source = headerTable;
        }
        // i is shared by the skip phase and the draw phase, so drawing resumes at the first token
        // after the last skipped line break.
        int i = 0;
        int x = startX;
        // When linesToSkip is more than the number of line breaks, this loop consumes the whole
        // string, nothing is drawn and the method returns true.
        if (linesToSkip > 0) {
            // skip past lines that scrolled off top
            while (i < source[stringIndex].length) {
                short glyph;
                // Both a 300 and a wrap count as one skipped line; when the count reaches zero, i
                // moves past that break before the draw loop starts.
                if ((glyph = source[stringIndex][i]) == 300) {
                    x = startX;
                    linesToSkip--;
                    if (linesToSkip <= 0) {
                        i++;
                        break;
                    }
                } else if (glyph == 301) {
                    x = startX;
                } else {
                    x += this.glyphWidths[glyph] + 1;
                    if (glyph == 0 && !fitsOnLine(stringIndex, i + 1, x)) {
                        x = startX;
                        linesToSkip--;
                        if (linesToSkip <= 0) {
                            i++;
                            break;
                        }
                    }
                }
                i++;
            }
        }
        // Lines after a skip start at startX, since x from the skip phase is not carried over.
        int drawX = startX;
        // draw visible lines from y downward
        while (i < source[stringIndex].length) {
            short glyph;
            if ((glyph = source[stringIndex][i]) == 300) {
                drawX = startX;
                y += this.lineHeight;
                // A forced break stops drawing once the new line's top is within 10 pixels of
                // bottomY; for example, bottomY 200 stops when y passes 190.
                if (bottomY - 10 < y) {
                    return false;
                }
            } else if (glyph == 301) {
                drawX = startX;
            } else {
                // Unlike drawText and drawLine, this call has no catch, so a drawRegion exception
                // leaves the method.
                this.graphics.drawRegion(this.spriteImage,
                    this.glyphX[glyph], this.glyphY[glyph],
                    this.glyphWidths[glyph], this.lineHeight,
                    0, drawX, y, 0);
                drawX += this.glyphWidths[glyph] + 1;
                // A wrap is tested only after a 0 token, and the whole next word moves down when
                // it would cross the right margin.
                if (glyph == 0 && !fitsOnLine(stringIndex, i + 1, drawX)) {
                    drawX = startX;
                    y += this.lineHeight;
                    // After a wrap the limit is bottomY itself, without the 10-pixel margin used
                    // for forced breaks.
                    if (bottomY < y) {
                        return false;
                    }
                }
            }
            i++;
        }
        // true means every remaining token was drawn; false means text was cut at the bottom,
        // which a caller can use to show that more text follows.
        return true;
    }

    // Draws two two-digit numbers right-aligned at x, with separator glyph 23 between
    public final void drawNumberPairs(int firstNumber, int secondNumber, int x, int y) {
        // The second number is drawn first because glyphs go right to left; despite its name,
        // onesFirst here holds the ones glyph of secondNumber.
        int onesFirst = 13 + secondNumber % 10;
        int tensFirst = secondNumber / 10;
        // Each glyph takes a fixed 15-pixel step, whatever its width; with x 200 the glyphs land
        // at 185, 170, 155, 140 and 125.
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[onesFirst], this.glyphY[onesFirst],
            this.glyphWidths[onesFirst], this.lineHeight, 0, x, y, 0);
        // Only the last digit of the tens value is shown, so each number shows its last two
        // digits; 7 and 5 draw as 07, the separator glyph, then 05.
        tensFirst = 13 + tensFirst % 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[tensFirst], this.glyphY[tensFirst],
            this.glyphWidths[tensFirst], this.lineHeight, 0, x, y, 0);
        // Glyph 23 is the separator between the two numbers.
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[23], this.glyphY[23],
            this.glyphWidths[23], this.lineHeight, 0, x, y, 0);
        // The variables are reused for firstNumber, which takes the two leftmost places.
        onesFirst = 13 + firstNumber % 10;
        tensFirst = firstNumber / 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[onesFirst], this.glyphY[onesFirst],
            this.glyphWidths[onesFirst], this.lineHeight, 0, x, y, 0);
        tensFirst = 13 + tensFirst % 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[tensFirst], this.glyphY[tensFirst],
            this.glyphWidths[tensFirst], this.lineHeight, 0, x, y, 0);
    }

    // Draws elapsed time as two-digit minutes and seconds, right-aligned at x
    public final void drawTime(int elapsedMs, int x, int y) {
        int seconds;
        // Milliseconds are converted to whole seconds, then split into minutes and remaining
        // seconds; 125000 ms gives 2 minutes and 5 seconds.
        int minutes = (seconds = elapsedMs / 1000) / 60;
        seconds %= 60;
        // The seconds are drawn first at the right edge, so 2 minutes 5 seconds draws 5, 0, the
        // separator, 2, 0 from right to left.
        int onesSec = 13 + seconds % 10;
        int tensSec = seconds / 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[onesSec], this.glyphY[onesSec],
            this.glyphWidths[onesSec], this.lineHeight, 0, x, y, 0);
        // seconds is below 60, so the tens digit is at most 5.
        tensSec = 13 + tensSec % 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[tensSec], this.glyphY[tensSec],
            this.glyphWidths[tensSec], this.lineHeight, 0, x, y, 0);
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[23], this.glyphY[23],
            this.glyphWidths[23], this.lineHeight, 0, x, y, 0);
        // Minutes are not capped; 100 minutes gives tens 10, which % 10 turns into 0, so only the
        // last two digits are shown.
        int onesMin = 13 + minutes % 10;
        int tensMin = minutes / 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[onesMin], this.glyphY[onesMin],
            this.glyphWidths[onesMin], this.lineHeight, 0, x, y, 0);
        // The same 15-pixel step as the other places, giving five glyphs over 75 pixels left of
        // the starting x.
        tensMin = 13 + tensMin % 10;
        x -= 15;
        this.graphics.drawRegion(this.spriteImage,
            this.glyphX[tensMin], this.glyphY[tensMin],
            this.glyphWidths[tensMin], this.lineHeight, 0, x, y, 0);
    }

    // Draws a line of text without any word wrapping
    public final void drawLine(int stringIndex, int x, int y) {
        // Draws one row only; tokens 0, 300 and 301 are drawn as glyphs like any other token, and
        // nothing is measured against the screen width.
        short[][] source = null;
        if (this.fontType == 1) {
            source = stringTable;
        }
        if (this.fontType == 2) {
            source = headerTable;
        }
        int i = 0;
        // With a missing atlas or a bad token, each failed glyph is caught and printed, and the
        // loop goes on to the next.
        while (i < source[stringIndex].length) {
            short glyph = source[stringIndex][i];
            try {
                this.graphics.drawRegion(this.spriteImage,
                    this.glyphX[glyph], this.glyphY[glyph],
                    this.glyphWidths[glyph], this.lineHeight,
                    0, x, y, 0);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("drawRegion   ").append(e).toString());
            }
            // x advances even when a draw fails, so later glyphs keep their places.
            x += this.glyphWidths[glyph] + 1;
            i++;
        }
    }
}
