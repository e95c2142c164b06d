/*
 * Gives names to fixed byte offsets in three record layouts: a font header, a format block and a
 * glyph record. It forwards an index, given alone or with a DataSource, to the Struct constructor
 * of the same shape. The class holds no state and no logic of its own.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

public class FontHeader extends Struct
{
  /**
   * The gaps between offsets give field widths: ascent through flags are two bytes apart, NAME
   * runs four bytes to INDEX, INDEX and STYLE take one byte each, and WEIGHT, TABLE and DATA take
   * four each.
   */
  public static final int FONT_ASCENT_OFFSET = 6;
  public static final int FONT_DESCENT_OFFSET = 8;
  public static final int FONT_LINE_GAP_OFFSET = 10;
  public static final int FONT_FLAGS_OFFSET = 12;
  public static final int FONT_NAME_OFFSET = 14;
  public static final int FONT_INDEX_OFFSET = 18;
  public static final int FONT_STYLE_OFFSET = 19;
  public static final int FONT_WEIGHT_OFFSET = 20;
  public static final int FONT_TABLE_OFFSET = 24;
  public static final int FONT_DATA_OFFSET = 28;
  public static final int FONT_SIZE_OFFSET = 32;
  /**
   * Format fields sit one byte apart, from 0 to 6.
   */
  public static final int FORMAT_ID = 0;
  public static final int FORMAT_VERSION = 1;
  public static final int FORMAT_FLAGS = 2;
  public static final int FORMAT_BPP = 3;
  public static final int FORMAT_COMPRESSION = 4;
  public static final int FORMAT_PAD = 5;
  public static final int FORMAT_ALIGN = 6;
  /**
   * ADVANCE through DATA_LENGTH are one byte apart; the other glyph offsets are two or four apart.
   */
  public static final int GLYPH_WIDTH_OFFSET = 8;
  public static final int GLYPH_HEIGHT_OFFSET = 10;
  public static final int GLYPH_X_OFFSET = 12;
  public static final int GLYPH_Y_OFFSET = 14;
  public static final int GLYPH_ADVANCE_OFFSET = 16;
  public static final int GLYPH_LEFT_OFFSET = 17;
  public static final int GLYPH_TOP_OFFSET = 18;
  public static final int GLYPH_DATA_LENGTH_OFFSET = 19;
  public static final int GLYPH_KERN_OFFSET = 20;
  public static final int GLYPH_RECORD_SIZE_OFFSET = 24;
  public static final int GLYPH_INDEX_BASE_OFFSET = 28;
  public static final int GLYPH_PALETTE_OFFSET = 32;
  public static final int GLYPH_BITMAP_OFFSET = 36;

  public FontHeader(char index)
  {
    super(index);
  }

  public FontHeader(int index) { super(index);
  }

  public FontHeader(DataSource data, char index)
  {
    super(data, index);
  }

  public FontHeader(DataSource data, int index) {
    super(data, index);
  }
}
