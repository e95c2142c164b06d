/*
 * Rasterizes lines, circles, ellipses and arcs pixel by pixel onto the surface stored at
 * offscreens[handle], using that surface's color and offscreenId. Apart from purely horizontal or
 * vertical lines, which are passed to drawSpan or drawRectPoints, each method first calls
 * clipDirtyRows with its vertical extent and draws nothing when that returns false. Each plotted
 * pixel goes through drawObjectRect. Bit 1 of raw (value 2) selects a dotted style. In that style
 * a counter cycling 0..3 lets a step through only when (3 >>> counter) & 1 is 1, which is counter
 * 0 or 1. All stepping uses integer error terms rather than floating point, except the arc's end
 * angles.
 */
package com.fenreren.graphics.drawing;

import com.pelreRix.selroTra.MathUtil;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.OffscreenDisplay;

/**
 * Provides methods to draw some basic primitives.
 */
public class Primitives {
  /**
   * Makes a raw line drawing; the line is dotted when bit 1 of raw is set.
   */
  public static void drawLine(OffscreenDisplay offscreenDisplay, int handle, int x1, int y1, int x2, int y2, int raw) {
    
    // A single point (x1 == x2, y1 == y2) also takes this branch. clipDirtyRows is not called on
    // this path.
    if (y1 == y2) {
      offscreenDisplay.drawSpan(handle, x1, x2, y2, raw, true, true);
      return;
    }
    
    if (x1 == x2) {
      offscreenDisplay.drawRectPoints(handle, x1, y1, y2, raw, true, true);
      return;
    }
    
    Surface offdisplay = offscreenDisplay.offscreens[handle];
    int offscreenId = offdisplay.offscreenId;

    // The row range is passed in ascending order whatever the line's direction.
    if (!offscreenDisplay.clipDirtyRows(offdisplay, MathUtil.min(y1, y2), MathUtil.max(y1, y2))) {
      return;
    }

    int color = offdisplay.color;
    int style = (raw & 2) == 2 ? 1 : 0;
    
    int dx, dy, x, y, px, py;
    dx = x2 - x1;
    dy = y2 - y1;
    
    int inc_x, inc_y;
    // dx and dy are never both zero past the early returns, and the zero case of either is handled
    // by them, so each sign here is a real direction.
    if (dx > 0) {
      inc_x = 1; 
    } else {
      inc_x = -1;
    }
    
    if (dy > 0) {
      inc_y = 1;
    } else {
      inc_y = -1;
    }
    
    if (dx < 0) {
        dx = -dx;
    }
    
    if (dy < 0) {
        dy = -dy;
    }

    int i, counter;

    // The first endpoint is plotted even in dotted style; the loops start at i = 1 and plot only
    // the following pixels.
    offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y1, color, true);

    x = x1;
    y = y1;

    /* Dotted */
    counter = 0;

    // The longer axis advances every step, and px accumulates the shorter delta, starting at half
    // of dx so the minor step lands mid-run. For (0,0) to (4,2) it plots (1,1), (2,1), (3,2) and
    // (4,2).
    if (dx > dy) {
      px = dx >> 1;
      for (i = 1; i <= dx; i++) {
        x += inc_x;
        px += dy;
        if (px >= dx) {
          px -= dx;
          y += inc_y;
        }
        if (style != 0) {
          /* two pixels drawn, two pixels skipped */
          counter = (++counter) % 4;
          // counter is incremented before this test, so it reads 1, 2, 3, 0, 1…: step 1 is drawn,
          // steps 2 and 3 are skipped, and steps 4 and 5 are drawn.
          if (((3 >>> counter) & 1) == 1) {
            offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x, y, color, true);
          }
        } else {
          offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x, y, color, true);
        }
      }
    } else {
      // Exact diagonals (dx == dy) come here; py reaches dy on every step, so x moves with y each
      // time.
      py = dy >> 1;
      for (i = 1; i <= dy; i++) {
        y += inc_y;
        py += dx;
        if (py >= dy) {
          py -= dy;
          x += inc_x;
        }
        if (style != 0) {
          /* two pixels drawn, two pixels skipped */
          counter = (++counter) % 4;
          if (((3 >>> counter) & 1) == 1) {
            offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x, y, color, true);
          }
        } else {
          offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x, y, color, true);
        }
      }
    }
  }

  /**
   * Makes a raw circle drawing.
   */
  public static void drawCircle(OffscreenDisplay offscreenDisplay, int handle, int centerX, int centerY, int radius, int raw) {
    
    Surface offdisplay = offscreenDisplay.offscreens[handle];
    int offscreenId = offdisplay.offscreenId;
    int color = offdisplay.color;

    // The clipped range spans centerY ± 2·radius.
    if (!offscreenDisplay.clipDirtyRows(offdisplay, centerY - (radius << 1), centerY + (radius << 1))) {
      return;
    }

    int j, k;
    int style = (raw & 2) == 2 ? 1 : 0;
    int counter = 0;
    j = 0; k = radius;

    // The midpoint decision value is kept scaled by 4. For radius 3 the loop plots j,k = (0,3) and
    // (1,3), then ends at j = k = 2.
    int p = 5 - (radius << 2);

    while (j < k) { 
      if (style == 0 || (((3 >>> counter) & 1) == 1)) {
        // Each (j,k) is mirrored into all eight octants. At j == 0 the mirrored pairs coincide, so
        // those pixels are plotted twice.
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, j + centerX, k + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, k + centerX, j + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, -j + centerX, k + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, -k + centerX, j + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, j + centerX, -k + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, k + centerX, -j + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, -j + centerX, -k + centerY, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, -k + centerX, -j + centerY, color, true);
      }
      // The counter advances once per octant set, so the dotted pattern gaps all eight points
      // together.
      if (style != 0) {
        counter = (++counter)%4;
      }
      // When p is positive k steps inward; the subtraction uses k after the decrement.
      if (p > 0) {
        k--;
        p -= (k<<3);
      }
      j++;
      p += 4 + (j<<3);
    }
    // This plots the step the loop exited on, at four positions. With radius 0 the loop never runs
    // and the center is plotted four times.
    if (style == 0 || (((3 >>> counter) & 1) == 1)) {
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, centerX + j, centerY + k, color, true);
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, centerX - j, centerY + k, color, true);
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, centerX + j, centerY - k, color, true);
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, centerX - j, centerY - k, color, true);
    }
  }

  /**
   * Makes a raw ellipse drawing.
   */
  public static void drawEllipse(OffscreenDisplay offscreenDisplay, int handle, int centerX, int centerY, int halfWidth, int halfHeight, int raw) {
    
    Surface offdisplay = offscreenDisplay.offscreens[handle];
    int offscreenId = offdisplay.offscreenId;
    int color = offdisplay.color;
    int style, counter;

    // w, n, m and o are the left, top, right and bottom of the bounding box when both half sizes
    // are non-negative.
    int w = centerX - halfWidth;
    int n = centerY - halfHeight;
    int m = centerX + halfWidth;
    int o = centerY + halfHeight;
    
    if (!offscreenDisplay.clipDirtyRows(offdisplay, n, o)) {
      return;
    }

    /* Dotted style and counter */
    style = (raw & 2) == 2 ? 1 : 0;
    counter = 0;
    
    /* absolute width and height of the bounding box */
    int cw = MathUtil.abs(m - w);
    int ch = MathUtil.abs(o - n);
    int chOdd = ch & 1;
    // halfWidth 2, halfHeight 1 gives cw 4, ch 2, an2 -48, bn2 64, fn1 16. These terms grow with
    // cw·ch², so cw = ch = 1000 already exceeds int range: they are held in long.
    long an2 = (1L - cw) * ch * ch << 2;
    long bn2 = (chOdd + 1L) * cw * cw << 2;
    long fn1 = an2 + bn2 + (long) chOdd * cw * cw;
    int x1 = w;
    int x2 = m;
    int y1 = n;
    int y2 = o;

    // With a negative halfWidth, m lies left of w; this makes x1 the left edge and x2 the right
    // one.
    if (x1 > x2) {
      x1 = x2;
      x2 += cw;
    }

    if (y1 > y2) {
      y1 = y2;
    }

    // y0 and y3 start at the middle row(s): the same row when ch is even, adjacent rows when it is
    // odd.
    int y0 = y1 + (ch + 1) / 2;
    int y3 = y0 - chOdd;
    // a2 and b2 are the constant second differences added to bn2 and an2 on each y or x step.
    int a2 = 8 * cw * cw;
    int b2 = 8 * ch * ch;

    // Starting at the left and right extremes, x moves inward while rows move outward, plotting
    // four mirrored points per pass. For halfWidth 2 and halfHeight 1 about (0,0) it plots (±2,0),
    // (±1,±1) and (0,±1), then leaves with x1 = 1 and x2 = -1.
    do {
      if (style == 0 || (((3 >>> counter) & 1) == 1)) {
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2, y0, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y0, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y3, color, true);
        offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2, y3, color, true);
      }
      if (style != 0) {
        counter = (++counter)%4;
      }
      
      // f is taken before any update. The y test uses it, and the x test checks both f and the fn1
      // that the y step may just have changed, so a pass can move in both axes.
      long f = (fn1)<<1;
      if (f <= bn2) {
        y0 ++;
        y3 --;
        bn2 += a2;
        fn1 += bn2;
      }
      if (f >= an2 || ((fn1<<1)>bn2)) {
        x1 ++;
        x2 --;
        an2 += b2;
        fn1 += an2;
      }
    } while (x1<=x2);

    // Flat ellipses can leave the loop before reaching the tips; finish them here.
    while (y0 - y3 < ch) {
      // After the loop x1 > x2, so x1 - 1 and x2 + 1 are the columns of the last pass. Rows grow
      // outward until they span ch, and these pixels are plotted regardless of the dotted style.
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1 - 1, y0, color, true);
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2 + 1, y0++, color, true);
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1 - 1, y3, color, true);
      offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2 + 1, y3--, color, true);
    }
  }

  /**
   * Makes a raw arc drawing.
   */
  public static void drawArc(OffscreenDisplay offscreenDisplay, int handle, int centerX, int centerY, int halfWidth, int halfHeight, int startAngle, int endAngle, int raw) {
    Surface offdisplay = offscreenDisplay.offscreens[handle];
    int offscreenId = offdisplay.offscreenId;
    int color = offdisplay.color;
    
    // The angles are in degrees.
    double st = (startAngle * Math.PI) / 180.0;
    double ed = (endAngle * Math.PI) / 180.0;

    // Truncation is toward zero, and sin is negated, so angles in 0..180 give a negative
    // startY/endY. An end lying exactly on an axis gets a 0 coordinate and so counts in no
    // quadrant below.
    int startX = (int)(MathUtil.cos(st) * halfWidth);
    int endX = (int)(MathUtil.cos(ed) * halfWidth);
    int startY = (int)(-MathUtil.sin(st) * halfHeight);
    int endY = (int)(-MathUtil.sin(ed) * halfHeight);
    int style, counter;

    int w = centerX - halfWidth;
    int n = centerY - halfHeight;
    int m = centerX + halfWidth;
    int o = centerY + halfHeight;

    if (!offscreenDisplay.clipDirtyRows(offdisplay, n, o)) {
      return;
    }
    
    /* Dotted style and counter */
    style = (raw & 2) == 2 ? 1 : 0;
    counter = 0;

    /* absolute width and height of the bounding box */
    int cw = MathUtil.abs(m - w);
    int ch = MathUtil.abs(o - n);
    int chOdd = ch & 1;
    // This is the same bounding-box and error-term setup as drawEllipse.
    long an2 = (1L - cw) * ch * ch << 2;
    long bn2 = (chOdd + 1L) * cw * cw << 2;
    long fn1 = an2 + bn2 + (long) chOdd * cw * cw;
    int x1 = w;
    int x2 = m;
    int y1 = n;
    int y2 = o;

    if (x1 > x2) {
      x1 = x2;
      x2 += cw;
    }

    if (y1 > y2) {
      y1 = y2;
    }

    int y0 = y1 + (ch + 1) / 2;
    int y3 = y0 - chOdd;
    int a2 = 8 * cw * cw;
    int b2 = 8 * ch * ch;

    /* For each quadrant: whether the arc ends cut it, whether it is drawn whole otherwise,
     * and on which side of each end the quadrant lies */
    boolean startBeforeEnd = startAngle - endAngle < 0;

    // A quadrant is "cut" when an arc end lies strictly inside it; then each pixel is tested
    // against the end rays. Otherwise the angle comparisons in its Full flag decide whether the
    // whole quadrant is drawn.
    boolean lowerRightCut = (startX > 0 && startY > 0)
            || (endX > 0 && endY > 0);
    boolean lowerRightFull = endAngle <= 315
            && startAngle <= endAngle;
    boolean lowerRightStart = (startY > 0 && startX > 0);
    boolean lowerRightEnd = (endY > 0 && endX > 0);
    // This is true when exactly one of the two ends lies in this quadrant.
    boolean lowerRightSingle = lowerRightStart ^ lowerRightEnd;

    boolean lowerLeftCut = (startX < 0 && startY > 0)
            || (endX < 0 && endY > 0);
    boolean lowerLeftFull = (endAngle < 225 && startAngle <= endAngle)
            || (startAngle > 225 && (endAngle < 225 || endAngle >= startAngle));
    boolean lowerLeftStart = (startY > 0 && -startX > 0);
    boolean lowerLeftEnd = (endY > 0 && -endX > 0);
    boolean lowerLeftSingle = lowerLeftStart ^ lowerLeftEnd;

    boolean upperRightCut = (startX > 0 && startY < 0)
            || (endX > 0 && endY < 0);
    boolean upperRightFull = (startAngle >= 45 && (endAngle >= startAngle || endAngle <= 45))
            || (startAngle == endAngle && startAngle == 0);
    boolean upperRightStart = (-startY > 0 && startX > 0);
    boolean upperRightEnd = (-endY > 0 && endX > 0);
    boolean upperRightSingle = upperRightStart ^ upperRightEnd;

    boolean upperLeftCut = (startX < 0 && startY < 0)
            || (endX < 0 && endY < 0);
    boolean upperLeftFull = (endAngle < 135 && startAngle <= endAngle)
            || (startAngle > 135 && (endAngle < 135 || endAngle >= startAngle));
    boolean upperLeftStart = (-startY > 0 && -startX > 0);
    boolean upperLeftEnd = (-endY > 0 && -endX > 0);
    boolean upperLeftSingle = upperLeftStart ^ upperLeftEnd;

    do {
      if (style == 0 || (((3 >>> counter) & 1) == 1)) {
        if (lowerRightCut) {
          // Each side test compares the pixel's x offset with the ray through an end, x =
          // dy·endX/endY, using integer division. The division only runs after the quadrant flag
          // confirms that endY is non-zero. The two results are combined by inequality and then
          // matched against startBeforeEnd || single.
          if (((lowerRightStart && x2 - centerX <= (y0 - centerY) * startX / startY)
                  != (lowerRightEnd && x2 - centerX >= (y0 - centerY) * endX / endY))
                  == (startBeforeEnd || lowerRightSingle)) {
            offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2, y0, color, true);
          }
        } else if (lowerRightFull) {
          offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2, y0, color, true);
        }

        if (lowerLeftCut) {
          if (((lowerLeftStart && x1 - centerX <= (y0 - centerY) * startX / startY)
                  != (lowerLeftEnd && x1 - centerX >= (y0 - centerY) * endX / endY))
                  == (startBeforeEnd || lowerLeftSingle)) {
            offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y0, color, true);
          }
        } else if (lowerLeftFull) {
          offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y0, color, true);
        }

        if (upperLeftCut) {
          // In the upper rows both sides of each comparison are negated.
          if (((upperLeftStart && -(x1 - centerX) <= -(y3 - centerY) * startX / startY)
                  != (upperLeftEnd && -(x1 - centerX) >= -(y3 - centerY) * endX / endY))
                  == (startBeforeEnd || upperLeftSingle)) {
            offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y3, color, true);
          }
        } else if (upperLeftFull) {
          offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x1, y3, color, true);
        }

        if (upperRightCut) {
          if (((upperRightStart && -(x2 - centerX) <= -(y3 - centerY) * startX / startY)
                  != (upperRightEnd && -(x2 - centerX) >= -(y3 - centerY) * endX / endY))
                  == (startBeforeEnd || upperRightSingle)) {
            offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2, y3, color, true);
          }
        } else if (upperRightFull) {
          offscreenDisplay.drawObjectRect(offdisplay, offscreenId, x2, y3, color, true);
        }
      }
      if (style != 0) {
        counter = (++counter)%4;
      }

      // This is the same error update as in drawEllipse, with g holding twice the value fn1 had
      // before the step.
      long g = (fn1);
      g = g << 1;
      if (g <= bn2) {
        y0 ++;
        y3 --;
        bn2 += a2;
        fn1 += bn2;
      }
      if (g >= an2 || ((fn1<<1)>bn2)) {
        x1 ++;
        x2 --;
        an2 += b2;
        fn1 += an2;
      }
    }
    while (x1 <= x2);
  }
}
