/*
 * Draws a source sprite's rectangle into a target rectangle through the display backend. The
 * caller passes per-pixel source steps, and the method uses either nearest-pixel copying or
 * bilinear interpolation. Both paths walk the target column by column, and within each column row
 * by row. They advance a floating source position by dx_dt1 per column and by dy_dt1 per row. When
 * the vertical flag is set, the source x walk starts at sx_end and runs backwards, which mirrors
 * the image horizontally.
 */
package com.pelreRix.selroTra.selroTra;

import engine.core.ImageStruct;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.FixedMath;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;

public class ImageWarp {
  public static void drawTransformed(Bitmap display, Sprite source, int sx_start, int sy_start, int sx_end, int sy_end, Sprite target, int tx_start, int ty_start, int tx_end, int ty_end, float dx_dt1, float dy_dt1, int direction, boolean nearest, boolean vertical) {
    if (nearest) {
      copyTransformed(display, source, sx_start, sy_start, sx_end, sy_end, target, tx_start, ty_start, tx_end, ty_end, dx_dt1, dy_dt1, direction, vertical);
    } else {
      drawTransformedLinear(display, source, sx_start, sy_start, sx_end, sy_end, target, tx_start, ty_start, tx_end, ty_end, dx_dt1, dy_dt1, direction, vertical);
    }
  }

  public static void drawTransformedLinear(Bitmap display, Sprite source, int sx_start, int sy_start, int sx_end, int sy_end, Sprite target, int tx_start, int ty_start, int tx_end, int ty_end, float dx_dt1, float dy_dt1, int direction, boolean isVertical) {
    float sx0;
    float sy0;
    int sx_int;
    int sx_int1;
    int sy_int1;
    int sy_int;
    int x00,x01,x10,x11;
    Bitmap devRef = display;
    
    DisplayBackend device = devRef.backend;
    ImageStruct img1 = device.imageUtilsGetStruct();
    device.imageUtilsPrepareRead(img1, source.imageHandle, target.bufferOffset);
    device.imageUtilsPrepareDraw(img1, target.imageHandle, direction);
    
    // Starting at sx_end with a negated step walks the source columns right to left while the
    // target columns still go left to right.
    if(isVertical) {
      sx0 = (float)sx_end;
      dx_dt1 = -dx_dt1;
    } else {
      sx0 = (float)sx_start;
    }
    
    //iterate over all target pixels and compute color values
    for(int tx = tx_start; tx <= tx_end; ++tx) {
      // compute surrounding source columns
      sx_int = FixedMath.floor(sx0);
      sx_int1 = sx_int + 1;
      // The right neighbour is clamped so that the last column never reads past sx_end. Only one
      // of the two clamps can apply per column.
      if(sx_int1 > sx_end) {
        sx_int1 = sx_end;
      }
      else if(sx_int < sx_start) {
        sx_int = sx_start;
      }
      
      // source lines read at the previous step and their colors
      int last_sy_int = -1;
      // The cache is reset for each target column because the cached colours belong to the
      // previous column's source x.
      int last_sy_int1 = -1;
      int a0, a1, a2, a3;
      a0 = 0;
      a1 = 0;
      a2 = 0;
      a3 = 0;
      
      sy0 = sy_start;

      // iterate over source line
      for(int ty = ty_start; ty <= ty_end; ++ty) {
        // compute corresponding source pixel
        sy_int = FixedMath.floor(sy0);
        
        // compute surrounding lines
        sy_int1 = sy_int + 1;
        if(sy_int1 > sy_end) {
          sy_int1 = sy_end;
        }
        else if(sy_int < sy_start) {
          sy_int = sy_start;
        }
        
        // reuse the colors of a line already read at the previous step
        if(sy_int == last_sy_int) {
          x00 = a0;
          x10 = a1;
        }
        else if(sy_int == last_sy_int1) {
          x00 = a2;
          x10 = a3;
        }
        else {
          x00 = device.imageUtilsRead(img1, sx_int, sy_int);
          x10 = device.imageUtilsRead(img1, sx_int1, sy_int);
        }
        
        // The lower line is checked against both cached lines. A step of zero, or clamping at
        // sy_end, can make it equal either one.
        if(sy_int1 == last_sy_int1) {
          x01 = a2;
          x11 = a3;
        }
        else if(sy_int1 == last_sy_int) {
          x01 = a0;
          x11 = a1;
        }
        else {
          x01 = device.imageUtilsRead(img1, sx_int, sy_int1);
          x11 = device.imageUtilsRead(img1, sx_int1, sy_int1);
        }
        
        // compute the interpolated color and paint it
        device.imageUtilsDraw(img1, Interpolator.bilinear(x00, x10, x01, x11, sx0, sy0, sx_int, sy_int), tx, ty);
    
        // save last lines used to interpolate
        last_sy_int = sy_int;
        last_sy_int1 = sy_int1;
        a0 = x00;
        a1 = x10;
        a2 = x01;
        a3 = x11;

        // next source pixel
        sy0 += dy_dt1;
      }
      
      // next target column
      sx0 += dx_dt1;
    }
  }

  public static void copyTransformed(Bitmap display, Sprite source, int sx_start, int sy_start, int sx_end, int sy_end, Sprite target, int tx_start, int ty_start, int tx_end, int ty_end, float dx_dt1, float dy_dt1, int direction, boolean isVertical) {
    float sx0;
    float sy0;
    Bitmap devRef = display;
    int itexture = target.bufferOffset;
    int itextureCode = source.imageHandle;
    
    DisplayBackend device = devRef.backend;
    ImageStruct img1 = device.imageUtilsGetStruct();
    device.imageUtilsPrepareCopy(img1, itextureCode, target.imageHandle, target.bufferOffset, direction);
    
    if(isVertical) {
      sx0 = (float)sx_end;
      dx_dt1 = -dx_dt1;
    } else {
      sx0 = (float)sx_start;
    }
    
    {
      //iterate over all target pixels and compute color values (all target pixels are assumed in clipping area)
      for(int tx = tx_start; tx <= tx_end; ++tx) {
        // Rounding picks the nearest source pixel. No clamping is done here, so the source
        // position must stay inside the readable area.
        int sx_int = FixedMath.round(sx0);
        
        sy0 = sy_start;
  
        // iterate over source line
        for(int ty = ty_start; ty <= ty_end; ++ty) {
          // compute corresponding source pixel
          int sy_int = FixedMath.round(sy0);
          device.imageUtilsCopy(img1, sx_int, sy_int, tx, ty);    
          
          // next source pixel
          sy0 += dy_dt1;
        }
        
        // next target column
        sx0 += dx_dt1;
      }
      // The copy is finished once, after every pixel has been copied, using the target sprite and
      // its buffer offset.
      devRef.finishDraw(target, itexture);
    }
  }
}
