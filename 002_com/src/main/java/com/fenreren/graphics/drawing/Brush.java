package com.fenreren.graphics.drawing;

import selroTra.selroTra.Struct;
import selroTra.selroTra.DataSource;

import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.OffscreenDisplay;

/**
 * Element holding the start, middle and end values of a brush.
 */
public class Brush extends Struct {

  /**
   * Keys passed to setValue; centerAt writes only START and MIDDLE.
   */
  public static final int START = 0;
  public static final int MIDDLE = 4;
  public static final int END = 8;

  public Brush(char ch) {
    super(ch);
  }
  public Brush(int value) {
    super(value);
  }
  
  public Brush(DataSource parent, char ch) {
    super(parent, ch);
  }

  public Brush(DataSource parent, int value) {
    super(parent, value);
  }

  /**
   * Checks that the rows from y to y + height are visible on the given
   * surface and, if so, stores half of x as the start value and half of
   * height as the middle value of the brush.
   * @param offscreenDisplay
   *      The offscreen display instance
   * @param screen
   *      the surface to check
   * @param brush
   *      the brush to update
   * @param hdl
   *      the handle of the surface (not used)
   * @param y
   *      first row of the range
   * @param x
   *      horizontal value halved into the start value
   * @param height
   *      height of the range, halved into the middle value
   * @return Return true if a draw can be done.
   */
  public static boolean centerAt(OffscreenDisplay offscreenDisplay, Surface screen, Brush brush, int hdl, int y, int x, int height) {
    // Returns before touching the brush, so on false the brush keeps its previous values.
    if (!offscreenDisplay.clipDirtyRows(screen, y, y + height)) {
      return false;
    }

    // The shift rounds toward negative infinity: x = 7 stores 3, x = -7 stores -4.
    brush.setValue(START, x >> 1);
    brush.setValue(MIDDLE, height >> 1);

    return true;
  }
}
