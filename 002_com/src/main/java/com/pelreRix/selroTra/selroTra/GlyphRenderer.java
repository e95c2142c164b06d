/*
 * Measures and draws 2-byte char text from bitmap fonts, either at native size or scaled with
 * bilinear sampling. Each call picks a font entry by startCharIndex and has the subclass fill a
 * HeaderRecord with a code table, an optional advance table and a bitmap offset table. Each char
 * is then binary-searched to a glyph index. With no advance table, every glyph has the default
 * advance and a fixed-size bitmap. Bits of startCharIndex, tested by isVisible and isLocked, add
 * stroke widening and a row slant, and measureText adds width for both so its result follows
 * drawText.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.DataSource;
import com.pelreRix.selroTra.MathUtil;

import com.pelreRix.selroTra.pelreRix.ColorMapper;
import com.pelreRix.selroTra.ColorUtils;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.Surface;
import com.fenreren.graphics.GraphicsOperations;

public abstract class GlyphRenderer extends EntryTable
{
  /**
   * Returns getGlyphAdvance, the same value writeGlyphHeader stores as the glyph row count.
   */
  @Override
  public int getCharAdvance(GraphicsOperations op, int c)
  {
    return getGlyphAdvance(op, findEntry(c));
  }

  /**
   * Returns getCharAscent, which drawing also uses as the height of a missing-glyph box.
   */
  @Override
  public int getCharHeight(GraphicsOperations op, int c)
  {
    return getCharAscent(op, findEntry(c));
  }

  @Override
  public int measureText(GraphicsOperations op, int startCharIndex, DataSource text, int len)
  {
    // getBaseline's result goes to findCharIndex as the number of codes in the table, and
    // getLineSpacing's as the bytes per code.
    DataSource font = findEntry(startCharIndex);
    int baseLine = getBaseline(op, font);
    int charHeight = getLineSpacing(op, font);
    HeaderRecord hr = new HeaderRecord(0);
    // A non-zero loadGlyph result is returned in place of a width.
    int res = loadGlyph(op, startCharIndex, hr);
    if (res != 0)
      return res;

    DataSource glyph = hr.getFirst();
    DataSource kern = hr.getSecond();

    // A null advance table means uniform advances: a space then costs one default advance and a
    // tab costs four.
    boolean uniKern = kern == null;

    int uniAdvance = uniKern ? getDefaultAdvance(op, font) : 0;
    int textWidth = 0;
    int advance = 0;

    // Starts as the number of chars and drops by one for each space, tab and char absorbed into a
    // ligature, so the visible extra adds one pixel per drawn char.
    int index = len;

    for (int i = -1; ++i < len; ) {
      char c = text.readChar(text.getAddress() + (i << 1));

      if (c == ' ') {
        textWidth += uniKern ? uniAdvance : getSpaceAdvance(op, font);
        index--;
        continue;
      }
      if (c == '\t') {
        textWidth += uniKern ? 4 * uniAdvance : getTabAdvance(op, font);
        index--;
        continue;
      }
      // findCharIndex returns a negative value for every kind of miss. A missing char costs the
      // default advance, or 7 pixels when there is an advance table, and it still counts in index.
      int charIndex = findCharIndex(op, glyph, c, baseLine, charHeight);

      if (charIndex < 0) {
        textWidth += uniKern ? uniAdvance : 7;
        continue;
      }

      if (uniKern) {
        advance = uniAdvance;
      } else {
        advance = getKernedAdvance(op, font, kern, charIndex);
      }

      // a ligature start takes the widest of the presentation forms that follow it
      if ((c >= 65136) && (c <= 65151)) {
        int e = i;
        while ((++e < len)) {
          char c2 = text.readChar(text.getAddress() + (e << 1));
          // Only chars from 0xFE70 to 0xFEFC join. Codes below 0xFE80 keep the run going, and the
          // first code from 0xFE80 up is absorbed and ends it. So 0xFE70 followed by 0xFE8D is
          // measured as one advance.
          if ((c2 < 65136) || (c2 > 65276))
            break;

          if (!uniKern) {
            int characterIndex = findCharIndex(op, glyph, c2, baseLine, charHeight);
            int secondAdvance = characterIndex < 0 ? 7 :
              getKernedAdvance(op, font, kern, characterIndex);

            advance = advance > secondAdvance ? advance : secondAdvance;
          }

          index--;
          // Moving i to e makes the outer loop skip every absorbed char.
          i = e;

          if ((c2 < 65152) || (c2 > 65276))
            continue;
          break;
        }
      }

      textWidth += advance;
    }

    // With an advance table, index counts the chars that took a glyph or missing-glyph advance.
    // For "ab c" it is 4 - 1 = 3, so 3 pixels are added, matching drawText's extra pixel after
    // each drawn glyph.
    if (isVisible(startCharIndex)) {
      textWidth += (uniKern ? 1 : index);
    }
    // Adds rows/3, because getGlyphAdvance is the row count and drawText shifts slanted text right
    // by that same amount.
    if (isLocked(startCharIndex)) {
      textWidth += getGlyphAdvance(op, font) / 3;
    }
    return textWidth;
  }

  @Override
  public int drawText(OffscreenDisplay disp, int surfaceID, int startCharIndex, int textX, int textY, DataSource text, int len, int maxWidth)
  {
    int orgTextX = textX; int orgTextY = textY;
    Surface surface = disp.offscreens[surfaceID];

    short clipX = surface.clipLeft; short clipX2 = surface.clipRight;
    short clipY = surface.clipTop; short clipY2 = surface.clipBottom;

    // Early exits: -7 when the text starts right of the clip, -8 when it starts below it or ends
    // above it, and -6 when all of maxWidth lies left of it.
    if (textX > clipX2)
      return -7;
    if (textY > clipY2)
      return -8;
    if (textX + maxWidth <= clipX) {
      return -6;
    }
    // first is reused for every glyph. writeGlyphHeader fills the flags, row count and masks once,
    // and only the column count at offset 4 changes per glyph.
    GlyphHeader first = new GlyphHeader(0);
    writeGlyphHeader(first, disp, startCharIndex);
    // ph is the glyph row count, written from getGlyphAdvance.
    char ph = first.getChar(6);

    if (textY + ph <= clipY) {
      return -8;
    }
    // If clipDirtyRows returns false for rows textY to textY+ph-1, the call ends with -8 before
    // anything is drawn.
    if (!disp.clipDirtyRows(surface, textY, textY + ph - 1)) {
      return -8;
    }

    DataSource font = findEntry(startCharIndex);
    HeaderRecord hr = new HeaderRecord(0);
    int res = loadGlyph(disp, startCharIndex, hr);
    if (res != 0)
      return res;

    DataSource glyph = hr.getFirst();
    DataSource kern = hr.getSecond();
    DataSource bitmaps = hr.getThird();

    // bitmapBase is added to each glyph's offset, and drawGlyphRow takes the sum relative to the
    // font entry's address.
    int bitmapBase = hr.getInt(12);

    int baseLine = getBaseline(disp, font);
    int charHeight = getLineSpacing(disp, font);
    int rowLength = getCharAscent(disp, font);

    boolean indexLength = usesWideIndex(disp, font);

    boolean visible = isVisible(startCharIndex);
    boolean locked = isLocked(startCharIndex);

    int shiftLeftOffset = 0;
    // drawGlyphBitmap moves rows one pixel left every three rows, so the text starts ph/3 to the
    // right. For ph 12, the four groups of rows start at textX+4, +3, +2 and +1.
    if (locked)
    {
      shiftLeftOffset = ph / 3;
    }

    // State flag 16 turns truncation on, but only when the text cannot fit. With textX 10,
    // maxWidth 50 and clipX2 100, the last pixel 59 fits, so truncation is switched off.
    boolean clipWrap = ColorUtils.hasFlag(surface.state, 16);

    if ((clipWrap) && (textX + maxWidth - 1 <= clipX2)) {
      clipWrap = false;
    }

    boolean uniformKern = kern == null;
    int glyphLength = 0;
    // With an advance table, 7 is both the width and the advance of a missing-glyph box.
    int uniAdvance = 7;

    if (uniformKern) {
      int uniWidth = getDefaultAdvance(disp, font);

      uniAdvance = uniWidth;
      // Uniform glyphs are stored back to back, and drawGlyphBitmap starts each row on a fresh
      // byte. This value is therefore the byte size of one glyph bitmap.
      glyphLength = scaleOffset(uniWidth, lowNibble(first.getByte(10)), ph);
    }

    int stopWrapX2 = 0;
    int lastCharacterX = -1;
    int ligaWidth = 0;
    boolean wrap = false;

    int offscreenId = surface.offscreenId;

    int pixelPerByte = 8 / getBitsPerPixel(font);

    // Called before any pixel is shaded through ColorMapper.map.
    ColorMapper.select(surface);
    int index = -1;
    while (++index < len) {
      char c = text.readChar(text.getAddress() + (index << 1));

      if (c == ' ') {
        int spaceAdvance = getSpaceAdvance(disp, font);

        // needsWrap is true only under truncation, when the char plus the 7-pixel mark would pass
        // clipX2. The loop then breaks and draws the mark.
        wrap = needsWrap(clipWrap, index, len, textX, spaceAdvance, clipX2);
        if (!wrap) {
          textX += spaceAdvance;
          continue;
        }
      }
      else
      {
        if (c == '\t') {
          int tabAdvance = getTabAdvance(disp, font);

          wrap = needsWrap(clipWrap, index, len, textX, tabAdvance, clipX2);
          if (!wrap) {
            textX += tabAdvance;
            continue;
          }
        }
        else
        {
          int charIndex = findCharIndex(disp, glyph, c, baseLine, charHeight);
          int advance = 0;

          if (charIndex < 0) {
            wrap = needsWrap(clipWrap, index, len, textX, 7, clipX2);
            if (!wrap) {
              // A missing glyph is drawn as an outline box uniAdvance-2 wide and rowLength tall,
              // and isVisible adds one more pixel of advance.
              disp.drawRectOutline(surfaceID, textX, textY, uniAdvance - 2, rowLength, 0, true);

              textX += uniAdvance;
              if (visible)
                textX++;
              continue;
            }
          }
          else {
            if (uniformKern) {
              advance = uniAdvance;
            }
            else {
              advance = getKernedAdvance(disp, font, kern, charIndex);
            }

            wrap = needsWrap(clipWrap, index, len, textX, advance, clipX2);
            if (!wrap) {
              lastCharacterX = -1;
              ligaWidth = advance;
              boolean isLiga = false;

              // a ligature start is centred on the widest of the presentation forms that follow it
              if ((c >= 65136) && (c <= 65151)) {
                int e = index;

                while ((++e < len)) {
                  char c2 = text.readChar(text.getAddress() + (e << 1));
                  if ((c2 < 65136) || (c2 > 65276))
                  {
                    break;
                  }
                  isLiga = true;
                  // lastCharacterX keeps the uncentred x. Because index is not moved past the
                  // following forms, they are drawn next, starting from that same x.
                  lastCharacterX = textX;
                  if (!uniformKern) {
                    int ligaIndex = findCharIndex(disp, glyph, c2, baseLine, charHeight);
                    int ligaAdvance = ligaIndex < 0 ? 7 : getKernedAdvance(disp, font, kern, ligaIndex);
                    ligaWidth = ligaWidth > ligaAdvance ? ligaWidth : ligaAdvance;
                  }

                  if ((c2 < 65152) || (c2 > 65276))
                  {
                    continue;
                  }
                  break;
                }

                // Centres the mark over the widest form. A mark of advance 2 before a form of
                // advance 8 moves right by (8-2)>>1 = 3; with uniform advances the shift is 0.
                textX += (ligaWidth - advance >> 1);
              }

              int charOffset = 0;
              if (uniformKern)
                charOffset = bitmapBase + glyphLength * charIndex;
              else {
                // When usesWideIndex is true, the offset table holds 4-byte byte offsets;
                // otherwise it holds 2-byte entries that are multiplied by the row count ph.
                charOffset = bitmapBase + (indexLength ? disp.getWord(bitmaps.getAddress() + (charIndex << 2)) : ph * disp.getChar(bitmaps.getAddress() + (charIndex << 1)));
              }

              // drawGlyphBitmap reads the column count for this glyph from offset 4.
              first.putChar(4, (char)advance);
              // A non-zero draw result ends the whole call.
              int resDraw = drawGlyphRow(disp, surface, font, charOffset, pixelPerByte, first, textX + shiftLeftOffset, textY);
              if (resDraw != 0) {
                return resDraw;
              }
              // After a mark, x goes back to where the mark started, so the mark takes no width of
              // its own.
              if (isLiga) {
                textX = lastCharacterX;
              } else {
                textX += advance;
                if ((!uniformKern) && (visible)) {
                  textX++;
                }
              }
              // Once x passes clipX2, nothing more can show, so the loop stops and the call
              // returns -7.
              if (textX <= clipX2)
                continue;
              stopWrapX2 = 1;
            }
          }
        }
      }
      // Reached when truncation triggers or x passes the clip; both end the loop.
      break;
    }
    if (wrap) {
      // The mark is three pixels at x+1, x+3 and x+5 on the last ascent row, each clipped on its
      // own, followed by 7 pixels of advance.
      int y = textY + rowLength - 1;
      if ((y <= clipY2) && (y >= clipY)) {
        int x = textX + 1;
        int color = surface.color;
        if ((x <= clipX2) && (x >= clipX)) {
          disp.drawLcdPixel(offscreenId, x, y, color);
        }
        x = x + 2;
        if ((x <= clipX2) && (x >= clipX)) {
          disp.drawLcdPixel(offscreenId, x, y, color);
        }
        x = x + 2;
        if ((x <= clipX2) && (x >= clipX)) {
          disp.drawLcdPixel(offscreenId, x, y, color);
        }
      }
      textX += 7;
      stopWrapX2 = 1;
    }
    // Bit 4 of startCharIndex draws a span from the start x to the end x plus the slant shift, two
    // rows below the ascent.
    if ((startCharIndex & 0x4) == 4) {
      disp.drawSpan(surfaceID, orgTextX, textX - 1 + shiftLeftOffset, orgTextY + rowLength + 2, 0, true, false);
    }

    // Returns -7 whenever drawing stopped early; otherwise returns the x just past the last char.
    return stopWrapX2 != 0 ? -7 : textX;
  }

  @Override
  public void writeGlyphHeader(GlyphHeader gh, OffscreenDisplay disp, int glyphID)
  {
    DataSource fi = findEntry(glyphID);
    int w = getGlyphAdvance(disp, fi);

    int bpp = getBitsPerPixel(fi);

    byte pixelShift;
    byte mask;

    // Byte 9 gets the top bpp bits of a byte and byte 8 the low bpp bits. For bpp 2, 0xFF80 >> 1 &
    // 0xFF = 0xC0 with mask 3; for bpp 4 it is 0xF0 with 15. The bpp 1 branch stores the same 0x80
    // and 1 that the formula gives.
    if (bpp != 1) {
      pixelShift = (byte)(65408 >> bpp - 1 & 0xff);
      mask = (byte)((1 << bpp) - 1);
    }
    else {
      pixelShift = -128;
      mask = 1;
    }

    // Offset 0 holds the glyphID passed in, which drawText sets to startCharIndex, so
    // drawGlyphBitmap can test it for widening and slant.
    gh.putInt(0, glyphID);
    gh.putChar(6, (char)w);

    gh.putByte(8, mask);
    gh.putByte(9, pixelShift);
    // bpp must fit in the low nibble, which drawGlyphBitmap masks back out.
    gh.putByte(10, packHeaderFlags(bpp));
  }

  protected int drawGlyphRow(OffscreenDisplay disp, Surface clip, DataSource fi, int charOffset, int pixelPerByte, GlyphHeader gh, int x, int y)
  {
    // Glyph offsets are relative to the font entry's address.
    int address = fi.getAddress() + charOffset;

    return drawGlyphBitmap(disp, clip, address, gh, x, y);
  }

  protected int drawGlyphBitmap(OffscreenDisplay disp, Surface clip, int address, GlyphHeader gh, int x, int y)
  {
    int flags = gh.getInt(0);
    boolean locked = isLocked(flags);
    boolean visible = isVisible(flags);
    byte bpp = lowNibble(gh.getByte(10));
    int pixelPerByte = 8 / bpp;

    int remaining = 0;
    byte v = 0;
    // Rows count down from rows-1 to 0, and the loop ends after row 0.
    int maxRowY = gh.getChar(6) - 1;
    char width = gh.getChar(4);
    // pixelShift here is byte 8, the low-bits mask used for shading, and mask is byte 9, the
    // top-bits mask. Pixels are therefore read most significant first, and v shifts left after
    // each one.
    byte pixelShift = gh.getByte(8);
    byte mask = gh.getByte(9);

    int orgColorSurface = x;
    int maxColX = width + (x - 1);

    byte rawByte = 0;
    boolean dataLeft = false;

    short clipX = clip.clipLeft; short clipX2 = clip.clipRight;
    short clipY = clip.clipTop; short clipY2 = clip.clipBottom;
    int color = clip.color;

    int offscreenId = clip.offscreenId;

    while (maxRowY >= 0) {
      // remaining counts the pixels left in v. It is reset to 0 at each row end, so every row
      // starts on a fresh byte.
      if (remaining <= 0) {
        remaining = pixelPerByte;
        // lastV carries the previous byte into the widening merge. rawByte is cleared at each row
        // end, so a row's first pixel merges with nothing.
        byte lastV = rawByte;
        rawByte = selroTra.selroTra.Memory.getInstance().readByte(address++);
        v = rawByte;
        if (visible)
        {
          // merge each pixel with its neighbour, carrying over the last pixel of the previous byte
          v = (byte)((byte)(v | (char)(v >>> bpp)) | lastV << 8 - bpp & mask);
        }
      }

      int pixel = v & mask;
      if ((pixel != 0) && (x >= clipX) && (y >= clipY) && (x <= clipX2) && (y <= clipY2)) {
        // A pixel with all bpp bits set takes the surface colour. A partial value is moved to the
        // low bits and shaded; for bpp 2, a top pair of 10 gives shade 2.
        int col = pixel == mask ? color : applyShade(clip, x, y, (v & 0xFF & mask) >>> 8 - bpp, pixelShift);
        disp.drawLcdPixel(offscreenId, x, y, col);
      }

      x++;
      if (x > maxColX) {
        // With widening, each row gets one extra column past the width so the merged last pixel
        // shows. The second pass past maxColX starts the next row.
        if ((visible) && (!dataLeft)) {
          dataLeft = true;
          if (remaining != 1) {
            v = (byte)(v << bpp);
          }
        } else {
          // Rows whose countdown is a multiple of 3 move all later rows one pixel left. With 12
          // rows this happens after the 3rd, 6th and 9th rows.
          if ((locked) && (maxRowY % 3 == 0)) {
            orgColorSurface--;
            maxColX--;
          }

          x = orgColorSurface;
          y++;
          maxRowY--;
          remaining = 0;
          rawByte = 0;
          dataLeft = false;
        }
      } else {
        v = (byte)(v << bpp);
        remaining--;
      }
    }
    return 0;
  }

  @Override
  public int drawScaledText(OffscreenDisplay disp, int surfaceID, int startCharIndex, int textX, int textY, DataSource text, int len, int maxWidth, float xRatio, float yRatio)
  {
    int orgTextX = textX; int orgTextY = textY;
    Surface surface = disp.offscreens[surfaceID];
    int color = surface.color;

    short clipX = surface.clipLeft; short clipX2 = surface.clipRight;
    short clipY = surface.clipTop; short clipY2 = surface.clipBottom;

    int maxDiffX = (int)(maxWidth * xRatio);

    // Unlike drawText, every early exit here returns 0, and so does a finished draw; only a
    // non-zero loadGlyph result is passed back.
    if ((textX > clipX2) || (textY > clipY2) || (textX + maxDiffX <= clipX)) {
      return 0;
    }
    DataSource font = findEntry(startCharIndex);
    int baseLine = getBaseline(disp, font);
    int charHeight = getLineSpacing(disp, font);

    boolean indexLength = usesWideIndex(disp, font);

    HeaderRecord hr = new HeaderRecord(0);
    int res = loadGlyph(disp, startCharIndex, hr);
    if (res != 0)
      return res;

    DataSource glyph = hr.getFirst();
    DataSource kern = hr.getSecond();
    DataSource bitmaps = hr.getThird();

    int bitmapBase = hr.getInt(12);

    int charSurfaceYR = getGlyphAdvance(disp, font);
    // charSurfaceYR is the source row count, and charYR is the scaled row count.
    int charYR = (int)(charSurfaceYR * yRatio);
    int rowLength = getCharAscent(disp, font);
    int rowLengthR = (int)(rowLength * yRatio);

    int uniWidth = getDefaultAdvance(disp, font);
    int uniWidthR = (int)(uniWidth * xRatio);
    boolean clipWrap = ColorUtils.hasFlag(surface.state, 16);

    int bpp = getBitsPerPixel(font);

    int pixelPerByte = 8 / bpp;

    // xMask is the top-bits mask and mask is the largest pixel value (1, 3 or 15 for bpp 1, 2 or
    // 4), the same pair writeGlyphHeader stores.
    int xMask = (byte)(65408 >> bpp - 1 & 0xff);
    int mask = (byte)((1 << bpp) - 1);

    if (textY + charYR <= clipY) {
      return 0;
    }
    if ((clipWrap) && (textX + maxDiffX - 1 <= clipX2)) {
      clipWrap = false;
    }
    float charX = textX;

    int rowLengthC = rowLengthR;

    boolean visible = isVisible(startCharIndex);
    boolean locked = isLocked(startCharIndex);

    int shiftLeftOffset = 0;
    if (locked)
    {
      shiftLeftOffset = charYR / 3;
    }
    // Width and advance of a missing-glyph box: the scaled default advance, or 7 unscaled pixels
    // when there is an advance table.
    float realCharX = kern == null ? uniWidthR : 7;

    int offscreenId = surface.offscreenId;
    // The byte size of one uniform glyph bitmap, like glyphLength in drawText; it is 0 when an
    // advance table exists.
    int uniAdvance = kern == null ? scaleOffset(uniWidth, bpp, charSurfaceYR) : 0;

    if (!disp.clipDirtyRows(surface, textY, textY + charYR - 1)) {
      return 0;
    }
    boolean wrap = false;
    ColorMapper.select(surface);

    // Stepping by (rows-1)/charYR keeps j+1 inside the glyph. 12 rows at yRatio 2 give 24 output
    // rows and a step of 11/24; the last readY is about 10.54, so the bottom samples come from
    // rows 10 and 11.
    float deltaY = (float)(charSurfaceYR - 1) / charYR;
    int index = -1;
    while (++index < len) {
      char c = text.readChar(text.getAddress() + (index << 1));

      if (c == ' ') {
        float spaceAdvanceR = getSpaceAdvance(disp, font) * xRatio;
        wrap = needsWrap(clipWrap, index, len, (int)charX, (int)spaceAdvanceR, clipX2);
        if (!wrap) {
          charX += spaceAdvanceR;
          continue;
        }
      }
      else
      {
        if (c == '\t') {
          float tabWidthR = getTabAdvance(disp, font) * xRatio;
          wrap = needsWrap(clipWrap, index, len, (int)charX, (int)tabWidthR, clipX2);
          if (!wrap) {
            charX += tabWidthR;
            continue;
          }
        }
        else
        {
          int charIndex = findCharIndex(disp, glyph, c, baseLine, charHeight);
          if (charIndex < 0) {
            wrap = needsWrap(clipWrap, index, len, (int)charX, 7, clipX2);
            if (!wrap) {
              disp.drawRectOutline(surfaceID, (int)charX, textY, (int)realCharX - 2, rowLengthC, 0, true);

              charX += realCharX;
              if (visible)
                charX += xRatio;
              continue;
            }
          }
          else {
            int advanceSurface = kern == null ? uniWidth : getKernedAdvance(disp, font, kern, charIndex);
            // The same rule applies across a row. Advance 8 at xRatio 1.5 draws 12 columns with a
            // step of 7/12, and the last readX is 6.42, which reads columns 6 and 7.
            float realDeltaX = (advanceSurface - 1) / (advanceSurface * xRatio);
            float advanceSurfaceR = advanceSurface * xRatio;
            wrap = needsWrap(clipWrap, index, len, (int)charX, (int)advanceSurfaceR, clipX2);
            if (!wrap) {
              float lastCharacterX = -1.0F;
              int ligaWidth = advanceSurface;
              boolean isLiga = false;

              // a ligature start is centred on the widest of the presentation forms that follow it
              if ((c >= 65136) && (c <= 65151)) {
                int e = index;

                while ((++e < len)) {
                  char c2 = text.readChar(text.getAddress() + (e << 1));
                  if ((c2 < 65136) || (c2 > 65276))
                  {
                    break;
                  }
                  isLiga = true;
                  lastCharacterX = charX;

                  if (kern != null) {
                    int ligaIndex = findCharIndex(disp, glyph, c2, baseLine, charHeight);
                    int ligaAdvance = ligaIndex < 0 ? 7 : getKernedAdvance(disp, font, kern, ligaIndex);
                    ligaWidth = ligaWidth > ligaAdvance ? ligaWidth : ligaAdvance;
                  }

                  if ((c2 < 65152) || (c2 > 65276))
                  {
                    continue;
                  }
                  break;
                }

                // The centring shift uses unscaled advances, and after the mark charX returns to
                // lastCharacterX.
                charX += (ligaWidth - advanceSurface >> 1);
              }

              int charOffset = 0;
              if (kern == null)
                charOffset = bitmapBase + uniAdvance * charIndex;
              else {
                charOffset = bitmapBase + (indexLength ? disp.getWord(bitmaps.getAddress() + (charIndex << 2)) : charSurfaceYR * disp.getChar(bitmaps.getAddress() + (charIndex << 1)));
              }

              float readY = 0.0F;
              // Byte stride of one source row: advance/pixelPerByte, rounded through
              // MathUtil.ceil.
              int scaleWRatio = scaleRatio(advanceSurface, pixelPerByte);

              for (int sy = 0; sy < charYR; sy++) {
                float readX = 0.0F;
                for (int sx = 0; sx < advanceSurfaceR; sx++) {
                  int bi = (int)readX; int j = (int)readY;

                  float rest_x = readX - bi;
                  float rest_y = readY - j;

                  int px = (int)charX + sx;
                  int py = textY + sy;

                  // Only pixels inside the clip are sampled and drawn.
                  if ((px >= clipX) && (py >= clipY) && (px <= clipX2) && (py <= clipY2))
                  {
                    int ip = sampleScaledPixel(font, charOffset, bi, j, bpp, pixelPerByte, scaleWRatio, xMask, advanceSurface, charSurfaceYR, rest_x, rest_y);

                    // 0 leaves the pixel untouched and a full pixel (all bpp bits set) takes the
                    // plain surface colour; every other value is shaded.
                    switch (ip == mask ? 255 : ip)
                    {
                    case 0:
                      break;
                    case 255:
                      disp.drawLcdPixel(offscreenId, px, py, color);
                      break;
                    default:
                      disp.drawLcdPixel(offscreenId, px, py, applyShade(surface, px, py, ip, (byte)mask));
                      break;
                    }
                  }

                  readX += realDeltaX;
                }

                readY += deltaY;
              }
              if (isLiga) {
                charX = lastCharacterX;
              }
              else {
                charX += advanceSurfaceR;
                if ((kern != null) && (visible)) {
                  charX += xRatio;
                }
              }
              // Drawing stops once charX passes clipX2; the break below skips the rest of the
              // text.
              if (!(charX > clipX2))
                continue;
            }
          }
        }
      }
      break;
    }
    // Draws the same three-dot mark as drawText, at the scaled x but on the unscaled ascent row.
    if (wrap) {
      int y = orgTextY + rowLength - 1;
      if ((y <= clipY2) && (y >= clipY)) {
        int x = (int)charX + 1;
        if ((x <= clipX2) && (x >= clipX)) {
          disp.drawLcdPixel(offscreenId, x, y, color);
        }
        x = x + 2;
        if ((x <= clipX2) && (x >= clipX)) {
          disp.drawLcdPixel(offscreenId, x, y, color);
        }
        x = x + 2;
        if ((x <= clipX2) && (x >= clipX)) {
          disp.drawLcdPixel(offscreenId, x, y, color);
        }
      }
      charX += 7.0F;
    }
    // The bit 4 span, as in drawText, ending at the scaled x.
    if ((startCharIndex & 0x4) == 4) {
      disp.drawSpan(surfaceID, orgTextX, (int)(charX - 1.0F + shiftLeftOffset), orgTextY + rowLength + 2, 0, true, false);
    }

    return 0;
  }

  protected int scaleRatio(int advanceSurface, int pixelPerByte) { return (int)MathUtil.ceil((float)advanceSurface / pixelPerByte); }

  /**
   * Protected so a subclass can change how a scaled pixel is fetched; this version samples
   * bilinearly from the font entry's address plus charOffset.
   */
  protected int sampleScaledPixel(DataSource glyph, int charOffset, int bi, int j, int bpp, int pixelPerByte, int scaleWRatio, int xMask, int advanceSurface, int charSurfaceYR, float rest_x, float rest_y)
  {
    return bilinearSample(glyph.getAddress() + charOffset, bi, j, bpp, pixelPerByte, scaleWRatio, xMask, rest_x, rest_y);
  }

  /**
   * Weights the four source pixels around (bi + rest_x, j + rest_y) by distance and rounds to the
   * nearest pixel value. bi + 1 may fall in the next byte, so each corner gets its own address and
   * bit position.
   */
  protected int bilinearSample(int seg1Address, int bi, int j, int bpp, int pixelPerByte, int scaleWRatio, int xMask, float rest_x, float rest_y) {
    // Each corner's byte address is the row stride times the row plus the byte that holds the
    // column. At pixelPerByte 8, bi 7 and bi+1 8 fall in adjacent bytes.
    int idx0 = seg1Address + scaleWRatio * j + bi / pixelPerByte;
    int idx1 = seg1Address + scaleWRatio * j + (bi + 1) / pixelPerByte;
    int idx2 = seg1Address + scaleWRatio * (j + 1) + bi / pixelPerByte;
    int idx3 = seg1Address + scaleWRatio * (j + 1) + (bi + 1) / pixelPerByte;

    // Pixel positions within their bytes, counted from the most significant end.
    int lx = bi % pixelPerByte;
    int rx = (bi + 1) % pixelPerByte;

    return (int)(extractBits(bpp, xMask, idx0, lx) * (1.0F - rest_x) * (1.0F - rest_y) + extractBits(bpp, xMask, idx1, rx) * rest_x * (1.0F - rest_y) + extractBits(bpp, xMask, idx2, lx) * rest_y * (1.0F - rest_x) + extractBits(bpp, xMask, idx3, rx) * (rest_x * rest_y) + 0.5F);
  }

  private int extractBits(int bpp, int xMask, int idx, int shift)
  {
    // Shifts the wanted pixel to the top, keeps it with 0xFF and xMask, and moves it down to a
    // value from 0 to 2^bpp-1. For bpp 2, position 1 of byte 0x20 gives (0x80 & 0xC0) >>> 6 = 2.
    return (selroTra.selroTra.Memory.getInstance().readByte(idx) << shift * bpp & 0xFF & xMask) >>> 8 - bpp;
  }

  private int applyShade(Surface surface, int x, int y, int shade, byte mask)
  {
    // Repeats the pixel value across 8 bits before mapping. For mask 3 the case falls through, so
    // shade 2 becomes 0b1010 and then 170; for mask 15, 0xA becomes 0xAA; other masks keep the
    // value.
    switch (mask) {
    case 3:
      shade |= shade << 2;
    case 15:
      shade |= shade << 4;
      break;
    default:
      break;
    }

    return ColorMapper.map(surface, x, y, shade);
  }

  /**
   * Binary search over byte offsets into a table of start codes, each bytesPerChar wide, which
   * expects codes in ascending order; 2-byte hits are halved back to an entry index. -1 means
   * below the first code or an empty table, -2 above the last, and -3 between two entries. With
   * 1-byte codes 65, 67, 69, 71 and start 4, 69 is found at 2 after probing 1, while 68 gives -3
   * once lower 1 and upper 2 meet.
   */
  private int findCharIndex(GraphicsOperations op, DataSource charcodes, char character, int start, int bytesPerChar)
  {
    int lower = 0;
    char c = charAt(op, charcodes, lower, bytesPerChar);
    if (c == character) {
      return lower;
    }
    if ((character < c) || (start == 0)) {
      return -1;
    }
    int upper = (start - 1) * bytesPerChar;
    c = charAt(op, charcodes, upper, bytesPerChar);
    if (c == character) {
      return bytesPerChar == 2 ? upper >> 1 : upper;
    }
    if (character > c) {
      return -2;
    }
    int testIndex = 0;
    while (true)
    {
      testIndex = (upper - lower >> 1) + lower;

      if (bytesPerChar == 2) {
        // Keeps 2-byte probes on an entry boundary.
        testIndex = ColorUtils.alignUp(testIndex, 2);
      }
      c = charAt(op, charcodes, testIndex, bytesPerChar);
      if (c == character) {
        return bytesPerChar == 2 ? testIndex >> 1 : testIndex;
      }
      if (character < c)
        upper = testIndex;
      else
        lower = testIndex;
      if (lower + bytesPerChar == upper)
        break;
    }
    return -3;
  }

  private boolean needsWrap(boolean localClipWrap, int pos, int len, int x, int advance, int clipX2)
  {
    // The char fits only if its advance plus the 7-pixel mark ends at or before clipX2. x 90,
    // advance 6 and clipX2 100 give 102 > 100, so it wraps.
    return (localClipWrap) && (x + advance + 7 - 1 > clipX2);
  }

  private int scaleOffset(int advance, int bpp, int height) {
    // Bytes in one glyph: advance*bpp bits, aligned to 8 by alignUp, times height, divided by 8.
    return ColorUtils.alignUp(advance * bpp, 8) * height >> 3;
  }

  private byte packHeaderFlags(int i)
  {
    return withBits((byte)0, i);
  }

  private byte lowNibble(byte value) {
    return (byte)(value & 0xF);
  }

  private byte withBits(byte flags, int bpp) {
    return (byte)(flags | bpp);
  }

  protected char charAt(GraphicsOperations op, DataSource data, int index, int BYTES_PER_CHAR) {
    // index is a byte offset. 1-byte codes are read unsigned; any other width is read as a 2-byte
    // char through op.
    if (BYTES_PER_CHAR == 1) {
      return (char)ColorUtils.readUnsignedByte(data, index);
    }

    return op.getChar(data.getAddress() + index);
  }

  /**
   * The default of 1 bit per pixel gives 8 pixels per byte; an override changes both the unpacking
   * and the shading.
   */
  protected int getBitsPerPixel(DataSource font) {
    return 1;
  }

  /**
   * Used as the row count of every glyph bitmap and as the multiplier for 2-byte offset entries.
   */
  protected abstract int getGlyphAdvance(GraphicsOperations op, DataSource font);

  protected abstract int getTabAdvance(GraphicsOperations op, DataSource font);

  protected abstract int getSpaceAdvance(GraphicsOperations op, DataSource font);

  /**
   * Fills hr with the code table, the advance table (null for uniform advances), the offset table
   * and the bitmap base at int 12. Any non-zero return ends the caller.
   */
  protected abstract int loadGlyph(GraphicsOperations op, int index, HeaderRecord hr);

  /**
   * Passed to findCharIndex as the number of codes in the table.
   */
  protected abstract int getBaseline(GraphicsOperations op, DataSource font);

  /**
   * Passed to findCharIndex as the bytes per code, where 1 reads single bytes.
   */
  protected abstract int getLineSpacing(GraphicsOperations op, DataSource font);

  protected abstract int getDefaultAdvance(GraphicsOperations op, DataSource font);

  /**
   * Advance of glyph charIndex, which is also its column count when drawn.
   */
  protected abstract int getKernedAdvance(GraphicsOperations op, DataSource font, DataSource kern, int charIndex);

  protected abstract boolean usesWideIndex(GraphicsOperations op, DataSource font);

  /**
   * Height of missing-glyph boxes; the truncation mark sits on its last row and the span two rows
   * below it.
   */
  protected abstract int getCharAscent(GraphicsOperations op, DataSource font);
}
