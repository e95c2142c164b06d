package com.fenreren.graphics;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

/**
 * Image buffer with fixed field offsets.
 */
public class ImageBuffer extends Struct {

  /**
   * Offset in buffer
   */
  static public final int PIXEL_OFFSET = 8;
  /**
   * Offset in buffer
   */
  static public final int DATA_OFFSET = 12;

  /**
   * ImageBuffer(char) and ImageBuffer(int) are distinct overloads: a char argument selects this
   * one, and any int expression selects the int one.
   */
  public ImageBuffer(char w) {
    super(w);
  }

  public ImageBuffer(int buffer) {
    super(buffer);
  }

  public ImageBuffer(DataSource ds, char format) {
    super(ds, format);
  }

  public ImageBuffer(DataSource ds, int flags) {
    super(ds, flags);
  }

}
