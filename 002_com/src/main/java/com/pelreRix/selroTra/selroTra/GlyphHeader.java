/*
 * Names byte offsets in the glyph record that GlyphRenderer fills in writeGlyphHeader and reads in
 * drawGlyphBitmap by literal position. There the flags int sits at 0, the column count at 4, the
 * row count at 6, two masks at 8 and 9, and bits per pixel at 10.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

public class GlyphHeader extends Struct
{
  /**
   * Matches the mask GlyphRenderer applies to byte 10 to get bits per pixel back.
   */
  public static final int LOW_NIBBLE_MASK = 15;
  public static final int HIGH_NIBBLE_MASK = 16;
  public static final int HEADER_FLAGS_OFFSET = 0;
  public static final int ORIGIN_Y_OFFSET = 4;
  public static final int WIDTH_OFFSET = 6;
  public static final int BIT_MASK_OFFSET = 8;
  public static final int BIT_SHIFT_OFFSET = 9;
  public static final int BITS_PER_PIXEL_OFFSET = 10;
  public static final int ROW_OFFSET = 11;
  public static final int DATA_OFFSET = 12;

  public GlyphHeader(char index)
  {
    super(index);
  }

  public GlyphHeader(int index) { super(index); }

  public GlyphHeader(DataSource data, char index)
  {
    super(data, index);
  }

  public GlyphHeader(DataSource data, int index) { super(data, index);
  }
}
