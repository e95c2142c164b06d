/*
 * Measures and draws UTF-16 text with bitmap fonts whose header is read through FontFile views.
 * measureRun, drawRun and drawScaledRun walk the text one char at a time. Spaces and tabs only
 * move the pen by font widths. Other chars go through lookupGlyph, which can cache results per
 * text index, to a glyph record offset; glyphOffset and dataOffset then give the glyph's advance
 * width and its data address. drawBitmapRun or fillScaledBlock turns that data into pixels. Fonts
 * flagged external are paged through RenderBridge.externalLoader() into caller-supplied Context
 * buffers, and the static bypass flag set by configure decides whether shapeChar and shapeCode
 * rewrite codes.
 */
package com.pelreRix.selroTra.bosStackD;

import selroTra.selroTra.Context;
import selroTra.selroTra.Decoder;
import selroTra.selroTra.IntMath;
import selroTra.selroTra.selroTra.CharTable;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.FixedMath;
import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.PixelConstants;
import com.pelreRix.selroTra.RenderBridge;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.pelreRix.PixelPlotter;
import com.pelreRix.selroTra.selroTra.Interpolator;

/**
 * Measures and draws text with bitmap fonts that are stored in memory.
 */
public class ArabicTextRenderer implements PixelConstants {
    public static final char SPACE = ' ';
    public static final char TAB = '\t';
    /**
     * Starting value for the pre-increment text loops, so the first pass reads index 0. It also
     * marks an unresolved slot in the per-index usage map.
     */
    public static final int MISSING = -1;
    /**
     * Pen position meaning that no char group was found in drawRun.
     */
    private static final int INVALID = MISSING;
    /**
     * Created on the first getInstance call. The implicit public constructor still allows other
     * instances, and they all share the static bypass flag.
     */
    private static ArabicTextRenderer instance;
    /**
     * Static, so configure on any instance changes how shapeChar and shapeCode behave for every
     * caller.
     */
    protected static boolean bypass;

    public static ArabicTextRenderer getInstance() {
        if (instance == null) {
            instance = new ArabicTextRenderer();
        }
        return instance;
    }

    /**
     * When bypass is off, splits the char into its high and low bytes and rebuilds it through
     * CharTable.fromBytes. When bypass is on, the char is returned unchanged. lookupDirectGlyph
     * applies this to wide range bounds and to two-byte glyph table slots.
     */
    public static char shapeChar(char source) {
        return !bypass ?
                CharTable.fromBytes(CharTable.highByte(source),
                        CharTable.lowByte(source)) : source;
    }

    /**
     * Four-byte form of shapeChar: unpacks the two chars of the int, passes each through shapeChar
     * and packs them again. It returns the int untouched when bypass is on.
     */
    public static int shapeCode(int encodedGlyph) {
        return !bypass ?
                CharTable.fromChars(shapeChar(CharTable.highChar(encodedGlyph)),
                        shapeChar(CharTable.lowChar(encodedGlyph)))
                : encodedGlyph;
    }

    /**
     * Call this before any lookup, because lookupDirectGlyph reads bypass on every range bound and
     * result.
     */
    public void configure(Bitmap parent) {
        bypass = parent.isBypassed();
    }

    /**
     * Does nothing; there is no per-run state to clear.
     */
    public void reset() {
    }

    /**
     * Copies a summary of the font header into fontSheet at byte offsets 4 through 24 and returns
     * 0, or returns -3 without writing when FontFile.isValid rejects the header. Offset 4 combines
     * the style bits with 0x0100 for monospace fonts, so style 0x03 on a monospace font is stored
     * as 0x0103. Offset 0 is never written here.
     */
    public int fillMetrics(Context fontFile, Context fontSheet) {
        FontFile attributes = attributesOf(fontFile);

        if (!FontFile.isValid(attributes)) {
            return -3;
        }

        GlyphHeader dataBlock = new GlyphHeader(fontSheet.address());

        dataBlock.putInt(4,
                FontFile.styleBits(attributes) |
                        (FontFile.isMonospace(attributes) ? 0x0100 : 0));
        dataBlock.putInt(8, FontFile.entryCount(attributes));
        dataBlock.putInt(12, FontFile.bitmapSize(attributes));
        // Height, baseline and glyph data length are cast to int before storing, so only their
        // integer values reach the sheet.
        dataBlock.putInt(16, (int) FontFile.height(attributes));
        dataBlock.putInt(20, (int) FontFile.baseline(attributes));
        dataBlock.putInt(24, (int) FontFile.glyphDataLength(attributes));

        return 0;
    }

    /**
     * Only external fonts hold loader resources, so an internal font needs no action here.
     */
    public void releaseGlyph(int glyphHandle, boolean external) {
        if (external) {
            RenderBridge.externalLoader().release(glyphHandle);
        }
    }

    /**
     * Copies the font's bitmap block (bitmapOffset, bitmapSize bytes) into fontSheet through the
     * private drawColumn and returns its status; nothing is drawn.
     */
    public int drawRow(Context fontFile, Context fontSheet) {
        FontFile attributes = attributesOf(fontFile);

        return drawColumn(attributes,
                FontFile.bitmapOffset(attributes), FontFile.bitmapSize(attributes), fontSheet);
    }

    /**
     * Copies the entry table into fontSheet at four bytes per entry, so 10 entries copy 40 bytes.
     * The status of the private drawColumn is returned.
     */
    public int drawColumn(Context fontFile, Context fontSheet) {
        FontFile attributes = attributesOf(fontFile);

        return drawColumn(attributes,
                FontFile.entryTableOffset(attributes), FontFile.entryCount(attributes) * 4, fontSheet);
    }

    /**
     * Returns the pixel width of the run, without drawing. glyphCache is the per-index usage map
     * (null turns caching off) and offsetCache is the loader buffer for external fonts. Spaces and
     * tabs add the font's space and tab widths, or the cell width and four cells for monospace,
     * and are not counted as glyphs. A char in 0xFE70–0xFE7F starts a group that adds only the
     * widest width among its members once.
     */
    public int measureRun(Context fontFile, byte styleFlags,
                          Context text, int textLength,
                          Context glyphCache, Context offsetCache) {
        Context fontHeader = fontFile;
        FontFile attributes = attributesOf(fontHeader);

        boolean monoSpace = FontFile.isMonospace(attributes);

        int width = 0;
        // Stays 0 for proportional fonts, where each glyph's own width comes from glyphOffset
        // instead.
        int spaceWidth = monoSpace ? FontFile.monoWidth(attributes) : 0;
        // a ligature counts as a single character
        int charCount = textLength;
        int letterWidth = 0;

        boolean italic = isItalic(styleFlags);
        boolean shadow = isShadow(styleFlags);

        char leftSide;
        int index = MISSING;
        int glyphOffset = 0;
        while (++index < textLength) {
            // Each char takes two bytes, so index << 1 is its byte offset in the text.
            leftSide = text.readChar(text.address() + (index << 1));

            if (leftSide == SPACE) {
                width += (monoSpace ? spaceWidth : FontFile.spaceWidth(attributes));
                --charCount;
                continue;
            } else if (leftSide == TAB) {
                width += (monoSpace ? 4 * spaceWidth :
                        FontFile.tabWidth(attributes));
                --charCount;
                continue;
            }

            // Returns the byte offset of the glyph record in the font. glyphOffset then reads the
            // advance width from that record's header.
            glyphOffset = lookupGlyph(
                    fontHeader, leftSide, glyphCache, index, offsetCache);

            letterWidth = monoSpace ? spaceWidth :
                    glyphOffset(fontHeader, glyphOffset, offsetCache);

            // Following chars in 0xFE70–0xFEFC join the group. The index moves past each of them,
            // so the outer loop never measures them again.
            if (leftSide >= 0xFE70 && leftSide <= 0xFE7F) {
                int nextIndex = index;
                char rightSide = 0;
                while (++nextIndex < textLength) {
                    rightSide = text.readChar(text.address() + (nextIndex << 1));

                    // A char outside 0xFE70–0xFEFC ends the group and is left for the next outer
                    // pass.
                    if (rightSide < 0xFE70 || rightSide > 0xFEFC) {
                        break;
                    }

                    if (!monoSpace) {
                        int rightSideWidth = glyphOffset(fontHeader,
                                lookupGlyph(fontHeader, rightSide,
                                        glyphCache, nextIndex, offsetCache),
                                offsetCache);

                        // Keeps the widest member. For example, a lead of width 3 followed by
                        // 0xFE8D of width 7 gives letterWidth 7.
                        letterWidth = letterWidth > rightSideWidth ?
                                letterWidth : rightSideWidth;
                    }

                    // The joined char is merged into the lead char, so it adds no italic pixel of
                    // its own.
                    --charCount;
                    index = nextIndex;

                    // The first char in 0xFE80–0xFEFC closes the group. Only chars in
                    // 0xFE70–0xFE7F let the scan continue past themselves.
                    if (rightSide >= 0xFE80 && rightSide <= 0xFEFC) {
                        break;
                    }
                }
            }

            width += letterWidth;
        }

        // Proportional italic text gains one pixel per counted glyph, while monospace italic gains
        // one pixel for the whole run.
        if (italic) {
            width += monoSpace ? 1 : charCount;
        }
        if (shadow) {
            // The shadow slant widens the run by a third of the font height, for example 4 pixels
            // for height 12.
            width += (FontFile.height(attributes) / 3);
        }

        return width;
    }

    /**
     * Draws the run with its pen starting at xPos on row yPos, clipped to the sprite's inclusive
     * left/right/top/bottom box. It returns the final pen x, 0 when the run is rejected as
     * outside, or a nonzero drawBitmapRun status. glyphCache is the usage map and offsetCache is
     * the loader buffer, as in measureRun.
     */
    public int drawRun(Bitmap surface,
                       int bitmapHandle,
                       Context fontFile, byte styleFlags,
                       int xPos, int yPos,
                       Context text, int textLength,
                       int lineWidth,
                       Context glyphCache, Context offsetCache) {

        int initialX = xPos;
        int initialY = yPos;
        Sprite bitmap = surface.sprites[bitmapHandle];
        short l = bitmap.left;
        short r = bitmap.right;
        short t = bitmap.top;
        short b = bitmap.bottom;
        // Rejects runs that start right of or below the clip box. When lineWidth is positive it
        // also rejects runs that end at or left of the left edge; a zero or negative lineWidth
        // skips that test.
        if (xPos > r || yPos > b || (lineWidth > 0 && xPos + lineWidth <= l)) {
            return 0;
        }

        Context fontHeader = fontFile;
        FontFile attributes = attributesOf(fontHeader);

        int format = FontFile.bitsPerPixel(attributes);
        int fontHeight = FontFile.height(attributes);

        // ignore runs that fall completely outside the visible rows
        if (yPos + fontHeight <= t || !surface.isRowRangeVisible(bitmap, yPos, yPos + fontHeight - 1)) {
            return 0;
        }

        int baseline = FontFile.baseline(attributes);
        boolean italic = isItalic(styleFlags);
        boolean shadow = isShadow(styleFlags);
        // Glyphs are drawn shifted right by a third of the height to make room for the leftward
        // shift drawBitmapRun applies to later rows; height 15 gives 5.
        int delta = 0;
        if (shadow) {
            delta = fontHeight / 3;
        }
        // Wrapping follows flag 16 of the sprite. It is turned off when the whole declared line
        // fits: xPos 10 with lineWidth 50 ends at 59, so r 100 turns it off.
        boolean lineWrap = Flags.isSet(bitmap.flags, 16);
        if (lineWrap && xPos + lineWidth - 1 <= r) {
            lineWrap = false;
        }

        int glyphWidth = 0;
        if (FontFile.isMonospace(attributes)) {
            glyphWidth = FontFile.monoWidth(attributes);
        }

        int destBuffer = bitmap.buffer;
        boolean lineBreak = false;
        // Largest value one pixel can hold, which is 3 for 2-bit and 15 for 4-bit data. It is used
        // both as the mask and as the fully-opaque value.
        int alphaRange = (1 << format) - 1;
        // Byte layout read back by drawBitmapRun: 0 style flags, 1 value mask, 2 bits per pixel, 3
        // scaled flag.
        RenderParams renderParams = new RenderParams(0);
        renderParams.putByte(0, styleFlags);
        renderParams.putByte(1, (byte) alphaRange);
        renderParams.putByte(2, (byte) format);
        renderParams.putBoolean(3, FontFile.isScaled(attributes));
        // Pixel data follows a header of PixelFormat.headerSize bytes. External glyph records are
        // loaded into offsetCache, while internal ones lie in the font itself at the glyph's
        // offset.
        int baseGlyphOffset =
                    (FontFile.isExternal(attributes) ?
                        offsetCache.address() : fontHeader.address()) +
                            PixelFormat.headerSize(FontFile.isScaled(attributes));

        // PixelPlotter must be bound to this sprite before drawBitmapRun plots partial-alpha
        // pixels through putPixel.
        PixelPlotter.setup(bitmap);

        int index = MISSING;
        while (++index < textLength) {
            char leftSide =
                    text.readChar(text.address() + (index << 1));

            if (leftSide == SPACE) {
                int spaceWidth = FontFile.spaceWidth(attributes);

                // On a break the if falls through to the break below the chain, ending the run
                // with the dots marker.
                lineBreak = needsBreak(lineWrap, index, textLength, xPos, spaceWidth, r);

                if (!lineBreak) {
                    xPos += spaceWidth;
                    continue;
                }
            } else if (leftSide == TAB) {
                int tabWidth = FontFile.tabWidth(attributes);

                lineBreak = needsBreak(lineWrap, index, textLength, xPos, tabWidth, r);

                if (!lineBreak) {
                    xPos += tabWidth;
                    continue;
                }
            } else {
                // glyphIndex is a byte offset of the glyph record. glyphData is that record's
                // address in the font, or offsetCache's address after an external load.
                int glyphIndex = lookupGlyph(fontHeader, leftSide,
                        glyphCache, index, offsetCache);
                int glyphData = dataOffset(fontHeader, glyphIndex, offsetCache);

                if (!FontFile.isMonospace(attributes)) {
                    // computeOffset returns the advance width, which is the width used for the
                    // break test and for moving the pen.
                    glyphWidth = computeOffset(glyphData, FontFile.isScaled(attributes));
                }

                lineBreak = needsBreak(lineWrap, index, textLength, xPos, glyphWidth, r);

                if (!lineBreak) {

                    boolean arabicLigature = false;
                    // Holds the pen x from before centering, so the pen can go back there after
                    // drawing the lead char.
                    int arabicForm = INVALID;

                    // center the glyph over the widest glyph of the ligature
                    if (leftSide >= 0xFE70 && leftSide <= 0xFE7F) {
                        int nextSide = index;
                        char rightSide;
                        int maxGlyphWidth = glyphWidth;

                        while (++nextSide < textLength) {
                            rightSide =
                                    text.readChar(text.address() + (nextSide << 1));

                            if (rightSide < 0xFE70 || rightSide > 0xFEFC) {
                                break;
                            }

                            // Set on every joined char but always to the same value, because the
                            // centering shift happens only after this scan.
                            arabicForm = xPos;
                            arabicLigature = true;

                            if (!FontFile.isMonospace(attributes)) {
                                int rightSideWidth = glyphOffset(fontHeader,
                                        lookupGlyph(fontHeader, rightSide,
                                                glyphCache, nextSide, offsetCache),
                                        offsetCache);

                                // Unlike measureRun, index is not advanced here, so each joined
                                // char is drawn again by its own later pass.
                                maxGlyphWidth = maxGlyphWidth > rightSideWidth ? maxGlyphWidth : rightSideWidth;
                            }

                            if (rightSide >= 0xFE80 && rightSide <= 0xFEFC) {
                                break;
                            }
                        }

                        // Subtraction binds before the shift, so the lead moves right by half the
                        // width difference; widths 2 and 8 give a shift of 3.
                        xPos += maxGlyphWidth - glyphWidth >> 1;
                    }

                    // The lookups and width loads during the scan reuse offsetCache, so an
                    // external glyph's data is loaded again. glyphIndex becomes 0 because the data
                    // now starts at the buffer's base.
                    if (FontFile.isExternal(attributes)) {
                        if (arabicLigature) {
                            glyphData = dataOffset(fontHeader, glyphIndex, offsetCache);
                        }
                        glyphIndex = 0;
                    }

                    // As shown drawBitmapRun always returns 0. A subclass override that returns
                    // nonzero stops the run, and that value is passed back to the caller.
                    int result = drawBitmapRun(surface, bitmap, baseGlyphOffset + glyphIndex,
                            glyphData, renderParams, xPos + delta, yPos);

                    if (result != 0) {
                        return result;
                    }

                    // A group's lead char leaves the pen where the group began, so only the chars
                    // drawn after it advance the pen.
                    if (arabicLigature) {
                        xPos = arabicForm;
                    } else {
                        xPos += glyphWidth;
                        // Proportional italic glyphs get one extra pixel of advance, matching the
                        // extra column drawBitmapRun draws for italic.
                        if (!FontFile.isMonospace(attributes) && italic) {
                            ++xPos;
                        }
                    }

                    // Once the pen passes the right edge, no later glyph can show, so the run
                    // stops.
                    if (xPos <= r) {
                        continue;
                    }
                }
            }

            // Reached after a line break, or when the pen has moved past the right clip edge.
            break;
        }

        if (lineBreak) {
            // three dots mark the wrapped text
            int baseY = initialY + baseline - 1;
            if (baseY <= b && baseY >= t) {
                // Dots go at pen+1, pen+3 and pen+5, each clipped on its own. The 7 added
                // afterwards matches the room needsBreak keeps for them.
                int x = xPos;
                int stockColor = bitmap.color;
                if (++x <= r && x >= l) {
                    surface.setPixel(destBuffer, x, baseY, stockColor);
                }

                x += 2;
                if (x <= r && x >= l) {
                    surface.setPixel(destBuffer, x, baseY, stockColor);
                }

                x += 2;
                if (x <= r && x >= l) {
                    surface.setPixel(destBuffer, x, baseY, stockColor);
                }
            }

            xPos += 7;
        }

        // The rectangle end includes the shadow shift, so it covers the slanted glyphs.
        int bottomRightX = xPos - 1 + delta;

        // Style value 4 adds a rectangle from initialX to bottomRightX at row initialY + baseline
        // + 2.
        if ((styleFlags & 4) == 4) {
            surface.drawRect(bitmapHandle, initialX, bottomRightX,
                    initialY + baseline + 2, 0, true, false);
        }

        return xPos;
    }

    /**
     * Decodes one glyph's packed values and plots them at xPos/yPos plus the glyph's header
     * offsets. Values sit least-significant first within a byte, and each row starts on a fresh
     * byte. Full-mask values are written in the sprite color through Bitmap.setPixel, partial
     * values go through setPixels, and zero values are skipped. Rows are clipped top and bottom by
     * adjusting the loop, and columns are clipped one pixel at a time.
     */
    protected int drawBitmapRun(Bitmap parent,
                               Sprite surface,
                               int srcOffset,
                               int glyphData,
                               RenderParams renderParams,
                               int xPos,
                               int yPos) {
        byte styleFlags = renderParams.getByte(0);
        boolean shadow = isShadow(styleFlags);
        boolean italic = isItalic(styleFlags);
        boolean scaledFont = renderParams.getBoolean(3);
        // Only the low four bits hold the depth, so 1, 2, 4 and 8 bits give 8, 4, 2 and 1 values
        // per byte.
        int valueBits = renderParams.getByte(2) & 0xF;
        int valuesPerByte = 8 / valueBits;

        // values left in the current byte
        int offset = 0;
        byte value = 0;
        int columnOffset = xPos +
                PixelFormat.offsetX(glyphData, scaledFont);
        int glyphLineOffset = yPos +
                PixelFormat.offsetY(glyphData, scaledFont);
        int row = PixelFormat.height(glyphData, scaledFont);
        int bitmapWidth = PixelFormat.width(glyphData, scaledFont);
        byte alphaColor = renderParams.getByte(1);
        int rowStart = columnOffset;
        byte scratchData = 0;
        // Italic rows get one extra column past the glyph width.
        boolean extraColumn = italic;
        short l = surface.left;
        short r = surface.right;
        short t = surface.top;
        short b = surface.bottom;
        int surfaceArgb = surface.color;
        int dataBuffer = surface.buffer;

        // skip the rows above the clip area
        if (glyphLineOffset < t) {
            // For example, a glyph starting at row 5 with top edge 8 skips 3 rows, and the source
            // moves forward 3 times the bytes per row.
            int skipped = t - glyphLineOffset;
            glyphLineOffset = t;
            row -= skipped;
            srcOffset += scaleRatio(bitmapWidth, valuesPerByte) * skipped;
        }
        int bottomEnd = glyphLineOffset + row - 1;
        // For example, 12 rows from row 10 end at 21; with bottom 18 three rows are dropped and 9
        // remain.
        if (bottomEnd > b) {
            row -= bottomEnd - b;
        }
        int rightEnd = bitmapWidth + (columnOffset - 1);
        // row now counts down to 0. If clipping left no rows, the loop is skipped.
        row--;

        while (row >= 0) {
            if (offset <= 0) {
                offset = valuesPerByte;

                // The byte read before is kept so italic decoding can carry its last value into
                // this one.
                byte previousByte = scratchData;
                scratchData = Decoder.getInstance().readByte(srcOffset++);
                value = scratchData;

                if (italic) {
                    // doubles every value and carries the last value of the previous byte
                    value = (byte) ((byte) (value | value << valueBits) | previousByte >> 8 - valueBits & alphaColor);
                }
            }

            int alpha = value & alphaColor;

            // Zero values stay transparent, and only columns inside the left/right clip edges are
            // plotted.
            if (alpha != 0 && columnOffset >= l && columnOffset <= r) {
                if (alpha == alphaColor) {
                    parent.setPixel(dataBuffer, columnOffset, glyphLineOffset, surfaceArgb);
                } else {
                    setPixels(columnOffset, glyphLineOffset, alpha, alphaColor);
                }
            }

            if (++columnOffset > rightEnd) {
                // Once per italic row, one more column is plotted from the current byte. The value
                // shifts only when more than one value remains in that byte.
                if (extraColumn) {
                    extraColumn = false;
                    if (offset != 1) {
                        value >>= valueBits;
                    }
                    continue;
                }
                // row counts down, so the shift happens after every row whose remaining count is a
                // multiple of 3. Over the glyph this adds up to roughly the height/3 shift that
                // drawRun adds back through delta.
                if (shadow && row % 3 == 0) {
                    // every third row starts one pixel further left
                    --rowStart;
                    --rightEnd;
                }
                columnOffset = rowStart;
                glyphLineOffset++;
                --row;
                // Clearing offset forces a new byte for the next row, and clearing scratchData
                // stops italic carrying across rows.
                offset = 0;
                scratchData = 0;
                extraColumn = italic;
                continue;
            }

            // Moves to the next packed value in the current byte.
            value >>= valueBits;
            --offset;
        }

        return 0;
    }

    /**
     * Like drawRun, but both the glyph sizes and the pen are scaled by zoomX and zoomY, with the
     * pen kept as a float in deltaWidth. Each glyph is resampled through fillScaledBlock with
     * bilinear weights. Every path returns 0, so callers get no pen position back.
     */
    public int drawScaledRun(Bitmap surface,
                             int bitmapHandle, Context fontFile, byte styleFlags,
                             int xPos, int yPos,
                             Context text, int textLength,
                             int lineWidth,
                             float zoomX, float zoomY,
                             Context glyphCache, Context offsetCache) {

        int initialX = xPos;
        int initialY = yPos;
        Sprite bitmap = surface.sprites[bitmapHandle];
        int stockColor = bitmap.color;
        short l = bitmap.left;
        short r = bitmap.right;
        short t = bitmap.top;
        short b = bitmap.bottom;
        // The line width is scaled and truncated before the edge tests.
        int scaledLineWidth = (int) (lineWidth * zoomX);
        if (xPos > r || yPos > b || (scaledLineWidth > 0 && xPos + scaledLineWidth <= l)) {
            return 0;
        }

        Context fontHeader = fontFile;
        FontFile attributes = attributesOf(fontHeader);

        // Only the height is scaled here. The baseline stays unscaled for the dots, and the
        // rectangle row scales baseline + 2 separately.
        int fontHeight = (int) (FontFile.height(attributes) * zoomY);
        int baseline = FontFile.baseline(attributes);
        int monoWidth = FontFile.monoWidth(attributes);
        boolean lineWrap = Flags.isSet(bitmap.flags, 16);
        int bitsPerValue = FontFile.bitsPerPixel(attributes);
        int valuesPerByte = 8 / bitsPerValue;
        // alphaRange expands a raw value to 0..255: 2 bits give mask 3 and factor 85, 4 bits give
        // 15 and 17, and 1 bit gives 1 and 255.
        int alphaMask = (1 << bitsPerValue) - 1;
        int alphaRange = 255 / alphaMask;

        // ignore runs that fall completely outside the visible rows
        if (yPos + fontHeight <= t) {
            return 0;
        }
        // Unlike drawRun, wrapping stays on when the scaled line width is not positive.
        if (lineWrap && scaledLineWidth > 0 && xPos + scaledLineWidth - 1 <= r) {
            lineWrap = false;
        }

        float deltaWidth = xPos;
        boolean italic = isItalic(styleFlags);
        boolean shadow = isShadow(styleFlags);
        boolean scaledFont = FontFile.isScaled(attributes);
        // Here this only extends the rectangle end; glyphs are not shifted by it.
        int backupHorizAlign;
        if (shadow) {
            backupHorizAlign = fontHeight / 3;
        } else {
            backupHorizAlign = 0;
        }
        int destBuffer = bitmap.buffer;

        if (!surface.isRowRangeVisible(bitmap, yPos, yPos + fontHeight - 1)) {
            return 0;
        }

        boolean lineBreak = false;

        PixelPlotter.setup(bitmap);

        int baseGlyphOffset =
                (FontFile.isExternal(attributes) ?
                        offsetCache.address() : fontHeader.address()) +
                        PixelFormat.headerSize(scaledFont);

        int index = MISSING;
        while (++index < textLength) {
            char leftSide =
                    text.readChar(text.address() + (index << 1));

            if (leftSide == SPACE) {
                // Space and tab widths scale as floats, while needsBreak receives truncated pixel
                // values.
                float glyphWidth = FontFile.spaceWidth(attributes) * zoomX;

                lineBreak = needsBreak(lineWrap, index, textLength, (int) deltaWidth, (int) glyphWidth, r);

                if (!lineBreak) {
                    deltaWidth += glyphWidth;
                    continue;
                }
            } else if (leftSide == TAB) {
                float glyphWidth = FontFile.tabWidth(attributes) * zoomX;

                lineBreak = needsBreak(lineWrap, index, textLength, (int) deltaWidth, (int) glyphWidth, r);

                if (!lineBreak) {
                    deltaWidth += glyphWidth;
                    continue;
                }
            } else {
                int glyphIndex = lookupGlyph(fontHeader, leftSide,
                        glyphCache, index, offsetCache);
                int glyphData = dataOffset(fontHeader, glyphIndex, offsetCache);

                int glyphWidth;
                if (FontFile.isMonospace(attributes)) {
                    glyphWidth = monoWidth;
                } else {
                    // Advance width from the glyph record, still unscaled; it is scaled on the
                    // next step.
                    glyphWidth = computeOffset(glyphData, scaledFont);
                }
                float scaledGlyphWidth = glyphWidth * zoomX;

                lineBreak = needsBreak(lineWrap, index, textLength, (int) deltaWidth, (int) scaledGlyphWidth, r);

                if (!lineBreak) {
                    // -1 means no group. Otherwise it holds the float pen from before centering.
                    float arabicForm = -1.0F;
                    boolean arabicLigature = false;

                    // center the glyph over the widest glyph of the ligature
                    if (leftSide >= 0xFE70 && leftSide <= 0xFE7F) {
                        int nextSide = index;
                        float maxGlyphWidth = glyphWidth;

                        while (++nextSide < textLength) {
                            char rightSide =
                                    text.readChar(text.address() + (nextSide << 1));

                            if (rightSide < 0xFE70 || rightSide > 0xFEFC) {
                                break;
                            }

                            arabicForm = deltaWidth;
                            arabicLigature = true;

                            if (!FontFile.isMonospace(attributes)) {
                                int rightSideWidth = glyphOffset(fontHeader,
                                        lookupGlyph(fontHeader, rightSide,
                                                glyphCache, nextSide, offsetCache),
                                        offsetCache);

                                maxGlyphWidth = maxGlyphWidth > rightSideWidth ?
                                        maxGlyphWidth : rightSideWidth;
                            }

                            if (rightSide >= 0xFE80 && rightSide <= 0xFEFC) {
                                break;
                            }
                        }

                        // The centering shift uses unscaled widths truncated to whole pixels, so
                        // widths 2 and 8 shift by 3 at any zoom.
                        deltaWidth += (float) ((int) (maxGlyphWidth - glyphWidth) >> 1);
                    }

                    // The scan's lookups overwrote offsetCache, so the external glyph data is
                    // loaded there again.
                    if (arabicLigature && FontFile.isExternal(attributes)) {
                        glyphData = dataOffset(fontHeader, glyphIndex, offsetCache);
                    }

                    int bitWidth = PixelFormat.width(glyphData, scaledFont);
                    int bitHeight = PixelFormat.height(glyphData, scaledFont);
                    // External data sits at the buffer base, so the glyph offset is added only for
                    // internal fonts.
                    int sourceAddress = FontFile.isExternal(attributes) ?
                            baseGlyphOffset : baseGlyphOffset + glyphIndex;
                    // Bytes per source row, rounded up: 7 values at 4 values per byte take 2
                    // bytes.
                    int bytesPerRow = scaleRatio(bitWidth, valuesPerByte);
                    float scaleX = zoomX;
                    float scaleY = zoomY;

                    // Destination size of the glyph. For example, 7 source columns at zoom 2 give
                    // 14.
                    int copyWidth = FixedMath.round(bitWidth * scaleX);
                    int copyHeight = FixedMath.round(bitHeight * scaleY);
                    int startX = (int) (deltaWidth + PixelFormat.offsetX(glyphData, scaledFont) * scaleX);
                    int endX = startX + copyWidth - 1;
                    int startY = (int) (yPos + PixelFormat.offsetY(glyphData, scaledFont) * scaleY);
                    int endY = startY + copyHeight - 1;
                    int iterLeft = 0, iterTop = 0, iterRight = bitWidth - 1, iterBottom = bitHeight - 1;
                    // The scale is recomputed so the first and last source pixels land on the
                    // first and last destination pixels: 7 columns to 14 gives 13/6, about 2.17. A
                    // single-pixel side keeps the zoom.
                    if (bitWidth > 1) {
                        scaleX = (float) (copyWidth - 1) / (bitWidth - 1);
                    }
                    if (bitHeight > 1) {
                        scaleY = (float) (copyHeight - 1) / (bitHeight - 1);
                    }
                    // clip the target rectangle and the matching source range
                    int overflow = startX - l;
                    // Each clip converts the overflow from destination pixels to source units by
                    // dividing by the scale. It then moves both the source bound and the
                    // destination bound, and the int targets truncate. For example, an overflow of
                    // -5 at scale 2 moves iterLeft to 2 and startX to the left edge.
                    if (overflow < 0) {
                        float leftDiff = overflow / scaleX;
                        iterLeft -= leftDiff;
                        startX -= leftDiff * scaleX;
                    }
                    overflow = startY - t;
                    if (overflow < 0) {
                        float topDiff = overflow / scaleY;
                        iterTop -= topDiff;
                        startY -= topDiff * scaleY;
                    }
                    overflow = endX - r;
                    if (overflow > 0) {
                        float rightDiff = overflow / scaleX;
                        iterRight -= rightDiff;
                        endX -= rightDiff * scaleX;
                    }
                    overflow = endY - b;
                    if (overflow > 0) {
                        float bottomDiff = overflow / scaleY;
                        iterBottom -= bottomDiff;
                        endY -= bottomDiff * scaleY;
                    }
                    // The recomputed scales are passed in place of the zoom factors.
                    fillScaledBlock(iterLeft, iterTop, iterRight, iterBottom, startX, startY,
                            endX, endY,
                            scaleX, scaleY, sourceAddress, bitsPerValue, valuesPerByte, bytesPerRow,
                            alphaMask, alphaRange);

                    if (arabicLigature) {
                        deltaWidth = arabicForm;
                    } else {
                        deltaWidth += scaledGlyphWidth;
                        if (!FontFile.isMonospace(attributes) && italic) {
                            // Proportional italic glyphs get one scaled pixel of extra advance.
                            deltaWidth += zoomX;
                        }
                    }

                    // Stops once the float pen passes the right edge, as in drawRun.
                    if (!(deltaWidth > r)) {
                        continue;
                    }
                }
            }

            break;
        }

        if (lineBreak) {
            // three dots mark the wrapped text
            int baseY = initialY + baseline - 1;
            if (baseY <= b && baseY >= t) {
                // The float pen is truncated before placing the three dots.
                int x = (int) deltaWidth;
                if (++x <= r && x >= l) {
                    surface.setPixel(destBuffer, x, baseY, stockColor);
                }

                x += 2;
                if (x <= r && x >= l) {
                    surface.setPixel(destBuffer, x, baseY, stockColor);
                }

                x += 2;
                if (x <= r && x >= l) {
                    surface.setPixel(destBuffer, x, baseY, stockColor);
                }
            }

            deltaWidth += 7.0F;
        }

        int bottomRightX = (int) (deltaWidth - 1.0F + backupHorizAlign);

        if ((styleFlags & 4) == 4) {
            // The rectangle row scales baseline + 2; baseline 10 at zoom 2 lands 24 rows below
            // initialY.
            int initialY2 = (int) (initialY + (baseline + 2) * zoomY);
            surface.drawRect(bitmapHandle, initialX, bottomRightX,
                    initialY2, 0, true, false);
        }

        return 0;
    }

    /**
     * Fills the destination rectangle one column at a time and, within each column, one row at a
     * time. Each destination pixel maps back to a float source position that starts at
     * iterLeft/iterTop and grows by 1/zoom per step. The 2×2 neighborhood around that position,
     * expanded to 0..255 by readBits, goes to Interpolator.bilinear along with the position and
     * its integer corner. Zero results are skipped, so transparent areas leave the destination
     * untouched.
     */
    private void fillScaledBlock(int iterLeft, int iterTop,
                                 int iterRight, int iterBottom,
                                 int startX, int startY,
                                 int endX, int endY,
                                 float zoomX, float zoomY, int sourceAddress,
                                 int bitsPerValue, int valuesPerByte, int bytesPerRow, int alphaMask, int alphaRange) {

        // The source step per destination pixel is the inverse of the scale, so a scale of 2
        // advances the source half a column per pixel.
        float scratch = 1f / zoomX;
        float scratch2 = 1f / zoomY;
        float sourceX = iterLeft;

        for (int dstX = startX; dstX <= endX; dstX++) {
            int srcX = FixedMath.floor(sourceX);
            int nextSrcX = srcX + 1;
            // Holds the right neighbour at iterRight on the last column, so the edge samples
            // itself and no read goes past the kept columns.
            if (nextSrcX > iterRight) {
                nextSrcX = iterRight;
            } else if (srcX < iterLeft) {
                srcX = iterLeft;
            }

            // values of the two source rows read last, reused when a row repeats
            int firstA = MISSING;
            int firstB = MISSING;
            int secondA = 0;
            int secondB = 0;
            int thirdA = 0;
            int thirdB = 0;
            float sourceY = iterTop;

            for (int dstY = startY; dstY <= endY; dstY++) {
                int srcY = FixedMath.floor(sourceY);
                int nextSrcY = srcY + 1;
                if (nextSrcY > iterBottom) {
                    nextSrcY = iterBottom;
                } else if (srcY < iterTop) {
                    srcY = iterTop;
                }

                // Byte address of the top and bottom source rows. xOffset and xBit pick the byte
                // and the value position within it; srcX 5 at 4 values per byte is byte 1, value
                // 1.
                int lineTopIdx = sourceAddress + bytesPerRow * srcY;
                int lineBottomIdx = sourceAddress + bytesPerRow * nextSrcY;
                int xOffset = srcX / valuesPerByte;
                int nextXOffset = nextSrcX / valuesPerByte;
                int xBit = srcX % valuesPerByte;
                int xBit2 = nextSrcX % valuesPerByte;

                int nextA;
                int nextB;
                // When the destination moves less than one source row per step, the same row pair
                // repeats. Its values are reused, and a former bottom row can serve as the new
                // top.
                if (srcY == firstA) {
                    nextA = secondA;
                    nextB = secondB;
                } else if (srcY == firstB) {
                    nextA = thirdA;
                    nextB = thirdB;
                } else {
                    nextA = readBits(bitsPerValue, alphaMask, alphaRange, xOffset + lineTopIdx, xBit);
                    nextB = readBits(bitsPerValue, alphaMask, alphaRange, nextXOffset + lineTopIdx, xBit2);
                }

                int lowerA;
                int lowerB;
                if (nextSrcY == firstB) {
                    lowerA = thirdA;
                    lowerB = thirdB;
                } else if (nextSrcY == firstA) {
                    lowerA = secondA;
                    lowerB = secondB;
                } else {
                    lowerA = readBits(bitsPerValue, alphaMask, alphaRange, xOffset + lineBottomIdx, xBit);
                    lowerB = readBits(bitsPerValue, alphaMask, alphaRange, nextXOffset + lineBottomIdx, xBit2);
                }

                int nextColor = Interpolator.bilinear(
                        nextA, nextB, lowerA, lowerB, sourceX, sourceY, srcX, srcY);

                if (nextColor != 0) {
                    PixelPlotter.putPixel(dstX, dstY, nextColor);
                }

                // Remembers this row pair and its four values for the next destination row.
                firstA = srcY;
                firstB = nextSrcY;
                secondA = nextA;
                secondB = nextB;
                thirdA = lowerA;
                thirdB = lowerB;

                sourceY += scratch2;
            }

            sourceX += scratch;
        }
    }

    /**
     * Divides and rounds up. Callers pass the values per byte as alphaRange, giving bytes per row:
     * 7 and 4 give 2.
     */
    protected int scaleRatio(int inputLength, int alphaRange) {
        return (int) IntMath.ceil((float) inputLength / alphaRange);
    }

    /**
     * Returns the bilinear mix of the four values around (x, y), weighted by the fractions offsetX
     * and offsetY. For example, 0.25 and 0.5 weight the four corners 0.375, 0.125, 0.375 and
     * 0.125. Columns x+1 and rows y+1 are read, so both must lie inside the glyph.
     */
    protected int sampleBilinear(int baseAddress, int x, int y,
                                 int bitsPerValue, int valuesPerByte, int bytesPerRow, int alphaMask, int alphaRange,
                                 float offsetX, float offsetY) {

        int rowStart = baseAddress + bytesPerRow * y;
        int leftStart = rowStart + x / valuesPerByte;
        int rightStart = rowStart + (x + 1) / valuesPerByte;
        int xOffset = x % valuesPerByte;
        int xOffset2 = (x + 1) % valuesPerByte;

        return (int) (readBits(bitsPerValue, alphaMask, alphaRange, leftStart, xOffset) *
                (1f - offsetX) * (1f - offsetY) +
                readBits(bitsPerValue, alphaMask, alphaRange, rightStart, xOffset2) *
                        offsetX * (1f - offsetY) +
                readBits(bitsPerValue, alphaMask, alphaRange, leftStart + bytesPerRow, xOffset) *
                        offsetY * (1f - offsetX) +
                readBits(bitsPerValue, alphaMask, alphaRange, rightStart + bytesPerRow, xOffset2) *
                        (offsetX * offsetY));
    }

    private int readBits(int bitsPerValue, int alphaMask,
                         int alphaRange, int address, int i) {
        // Value i of a byte sits at bit i × bitsPerValue, least-significant first. The masked
        // value is scaled to 0..255: 2-bit value 3 times 85 gives 255.
        return (Decoder.getInstance().readByte(address) >> i * bitsPerValue & alphaMask) * alphaRange;
    }

    /**
     * Replicates a partial value's bits to fill eight bits, then plots it through PixelPlotter.
     */
    private void setPixels(int columnOffset, int glyphLineOffset, int alpha, byte alphaColor) {
        // expand the value to eight bits
        int adjustedAlpha;
        switch (alphaColor) {
            // A 2-bit value a becomes a | a << 2, then a | a << 4, so 2 expands to 170. A 4-bit
            // value like 5 becomes 0x55. An 8-bit mask arrives as the byte -1, matches neither
            // case and passes through unchanged.
            case 0x03:
                alpha |= alpha << 2;
                // fall through
            case 0x0F:
                adjustedAlpha = alpha | alpha << 4;
                break;
            default:
                adjustedAlpha = alpha & 0xFF;
                break;
        }

        PixelPlotter.putPixel(columnOffset, glyphLineOffset, adjustedAlpha);
    }

    /**
     * With a null usage map every call scans the range table. Otherwise the result is cached per
     * text index; glyphCache here is the loader buffer for external fonts.
     */
    private int lookupGlyph(Context fontHeader, char leftSide,
                            Context usageMap, int index, Context glyphCache) {
        if (usageMap == null) {
            return lookupDirectGlyph(fontHeader, leftSide, glyphCache);
        } else {
            return lookupCachedGlyph(fontHeader, leftSide,
                    usageMap, index, glyphCache);
        }
    }

    private int lookupCachedGlyph(Context fontHeader, char leftSide,
                                  Context usageMap, int index, Context glyphCache) {
        int result = MISSING;
        // One int slot per text index, which the caller must fill with MISSING beforehand. A slot
        // stays MISSING only when the resolved value itself is -1, in which case it is looked up
        // again on the next call.
        int cacheLoc = usageMap.address() + (index << 2);
        result = usageMap.readInt(cacheLoc);
        if (result != MISSING) {
            return result;
        } else {
            result = lookupDirectGlyph(fontHeader, leftSide, glyphCache);
            usageMap.writeInt(cacheLoc, result);
        }

        return result;
    }

    /**
     * Scans the range table in order, stopping at the first range that starts above the char, so
     * ranges must be sorted ascending. The slot is glyphTableOffset + (glyphsBefore + char − min)
     * × slot size. For ranges 0x20–0x7E (95 glyphs) then 0xA0–0xFF, char 0xA5 lands 100 slots in,
     * 200 bytes for 2-byte slots. If no range holds the char, the first slot is read.
     */
    private int lookupDirectGlyph(Context fontHeader, char leftSide,
                                  Context glyphCache) {
        FontFile attributes = attributesOf(fontHeader);

        boolean external = FontFile.isExternal(attributes);
        boolean useHexForms = FontFile.hasWideRanges(attributes);
        boolean arabic = FontFile.hasWideEntries(attributes);
        // each range entry holds its first and its last character
        int entrySize = 2 * (useHexForms ? 2 : 1);
        // Glyph table slots are 4 bytes when wide entries are set, read through shapeCode, and 2
        // bytes otherwise, read through shapeChar.
        int baseResult = arabic ? 4 : 2;
        int dataOffset = external ? glyphCache.address() : 0;
        int tableOffset = FontFile.rangeTableOffset(attributes);
        int glyphMask = FontFile.rangeCount(attributes);
        int resultOffset = FontFile.glyphTableOffset(attributes);
        // number of glyphs in the ranges already passed
        int glyphsBefore = 0;
        for (int i = 0; i < glyphMask; i++) {
            // External range entries are loaded one at a time into the buffer, whose address stays
            // fixed in dataOffset. Internal entries are read straight from the font.
            if (external) {
                RenderBridge.externalLoader().load(FontFile.handle(attributes), tableOffset, entrySize, glyphCache);
            } else {
                dataOffset = fontHeader.address() + tableOffset;
            }

            char glyphMin;
            char glyphMax;

            if (useHexForms) {
                glyphMin = shapeChar(Decoder.getInstance().readChar(dataOffset));
                glyphMax = shapeChar(Decoder.getInstance().readChar(dataOffset + 2));
            } else {
                // Narrow entries hold one-byte bounds, which skip shapeChar.
                glyphMin = CharTable.toChar(Decoder.getInstance().readByte(dataOffset));
                glyphMax = CharTable.toChar(Decoder.getInstance().readByte(dataOffset + 1));
            }

            if (leftSide < glyphMin) {
                break;
            } else if (leftSide <= glyphMax) {
                resultOffset += (glyphsBefore + (leftSide - glyphMin)) * baseResult;
                break;
            }

            glyphsBefore += glyphMax - glyphMin + 1;
            tableOffset += entrySize;
        }

        // Reads the chosen slot, loading it into the buffer first for external fonts.
        if (external) {
            RenderBridge.externalLoader().load(FontFile.handle(attributes), resultOffset, baseResult, glyphCache);
        } else {
            dataOffset = fontHeader.address() + resultOffset;
        }

        if (arabic) {
            return shapeCode(Decoder.getInstance().readInt(dataOffset));
        } else {
            return shapeChar(Decoder.getInstance().readChar(dataOffset));
        }
    }

    /**
     * Breaks only when wrapping is on. The 7 keeps room for the dots at pen+1 to pen+5 and the
     * 7-pixel advance after them: r 100, pen 90 and width 5 give 101, so the line breaks.
     */
    private boolean needsBreak(boolean lineWrap, int index, int textLength, int xPos, int glyphWidth, int r) {
        return lineWrap && xPos + glyphWidth + 7 - 1 > r;
    }

    /**
     * Returns the advance width of the glyph record at byte offset index. External fonts load two
     * bytes of the record into target and decode them there, replacing whatever target held.
     */
    protected int glyphOffset(Context fontHeader, int index, Context target) {
        if (FontFile.isExternal(attributesOf(fontHeader))) {
            RenderBridge.externalLoader()
                    .load(FontFile.handle(attributesOf(fontHeader)), index,
                            2, target);
            int offset = computeOffset(target.address(), FontFile.isScaled(attributesOf(fontHeader)));
            return offset;
        } else {
            int offset = computeOffset(fontHeader.address() + index, FontFile.isScaled(attributesOf(fontHeader)));
            return offset;
        }
    }

    /**
     * PixelFormat.advance receives the address of a glyph record here, despite the parameter name.
     */
    protected int computeOffset(int rawGlyphWidth, boolean scaledFont) {
        return PixelFormat.advance(rawGlyphWidth, scaledFont);
    }

    /**
     * Builds a new FontFile view over the header on every call; glyphOffset and dataOffset call it
     * several times each.
     */
    protected FontFile attributesOf(Context fontHeader) {
        return new FontFile(fontHeader.address());
    }

    /**
     * External fonts load glyphDataLength bytes into target, overwriting it, and return target's
     * base. Internal fonts return the record's address inside the font.
     */
    protected int dataOffset(Context fontHeader, int index, Context target) {
        if (FontFile.isExternal(attributesOf(fontHeader))) {
            RenderBridge.externalLoader()
                    .load(FontFile.handle(attributesOf(fontHeader)), index,
                    FontFile.glyphDataLength(attributesOf(fontHeader)), target);
            // the data was loaded into the target
            return target.address();
        } else {
            int offset = fontHeader.address() + index;
            return offset;
        }
    }

    private boolean isShadow(byte styleFlags) {
        // Style value 2 selects the slant shift, value 1 selects italic, and value 4 is tested by
        // the draw methods for the rectangle.
        return (styleFlags & 2) != 0;
    }

    private boolean isItalic(byte styleFlags) {
        return (styleFlags & 1) != 0;
    }

    /**
     * Copies length bytes starting at startIdx in the font into targetBuffer. External fonts go
     * through the loader and release the handle whenever the load returns a nonzero status, which
     * is passed on. Internal fonts are copied with Decoder.copy and always return 0.
     */
    private int drawColumn(FontFile attributes, int startIdx, int length, Context targetBuffer) {
        if (FontFile.isExternal(attributes)) {
            int handle = FontFile.handle(attributes);
            int result = RenderBridge.externalLoader().load(handle,
                    startIdx,
                    length, targetBuffer);
            if (result != 0) {
                RenderBridge.externalLoader().release(handle);
            }

            return result;
        } else {
            Decoder.getInstance().copy(attributes.address() + startIdx, targetBuffer.address(), length);
            return 0;
        }
    }
}
