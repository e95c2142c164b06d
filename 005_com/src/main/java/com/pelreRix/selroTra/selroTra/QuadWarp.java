/*
 * Draws a source sprite into a target quadrilateral by nearest-pixel copying, as long as two
 * opposite sides of the quad are axis-aligned. tryDrawQuad reads four corners (u, v) from the
 * context and decides which pair of sides is aligned. It returns false when no pair is aligned,
 * leaving those quads to the caller. drawSpan then steps across the quad one line at a time along
 * the aligned axis. It interpolates the two slanted edges in fixed point with 20 fractional bits
 * and copies one texel per pixel inside the target clip.
 */
package com.pelreRix.selroTra.selroTra;

import engine.core.Context;
import engine.core.ImageStruct;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;

public class QuadWarp {
  public static boolean tryDrawQuad(Bitmap bitmap, Sprite source, Sprite target, Context qld, int direction) {
    boolean a,b,c,d;
    int u0,v0,u1,v1,u2,v2,u3,v3;
    
    // get coordinates
    u0 = Flags.readInt(qld, 0);
    v0 = Flags.readInt(qld, 1);
    u1 = Flags.readInt(qld, 2);
    v1 = Flags.readInt(qld, 3);
    u2 = Flags.readInt(qld, 4);
    v2 = Flags.readInt(qld, 5);
    u3 = Flags.readInt(qld, 6);
    v3 = Flags.readInt(qld, 7);
    
    a = u0 == u3; // a means first side is vertical (left)
    b = u1 == u2; // b means second side is vertical (right)
    c = v0 == v1; // c means first side is horizontal (top)
    d = v2 == v3; // d means second side is horizontal (bottom)
    
    // Example with corners (10,0), (20,5), (20,15) and (10,20): u0 == u3 and u1 == u2, so the left
    // and right sides are vertical, and the quad is drawn column by column with axis_y true.
    if(a && b) {
      // normal case
      QuadWarp.drawSpan(bitmap, source, target, qld, true, false, direction);
    }
    else if(c && d) {
      QuadWarp.drawSpan(bitmap, source, target, qld, false, false, direction);
    }
    else if(u0 == u1 && u2 == u3) {
      // inverted case
      QuadWarp.drawSpan(bitmap, source, target, qld, true, true, direction);
    }
    else if(v0 == v3 && v1 == v2){
      // inverted case
      QuadWarp.drawSpan(bitmap, source, target, qld, false, true, direction);
    }
    else
      return false;
    
    return true;
  }

  private static void drawSpan(Bitmap bitmap, Sprite image, Sprite target,
                               Context qld, boolean axis_y, boolean sideSwap, int direction) {
	    Bitmap devRef;
	    int matAnd;
	    int dTexSizeStart, dTexSizeEnd;
	    int spanTexSize, stepTexSize;
	    int begin, end, side1Begin, side1End, side2Begin, side2End;
	    int itexture, itextureCode;
	    ImageStruct img1;
	    
	    matAnd = 20;
	    char usize = image.width;
	    char vsize = image.height;
	    
	    // Texture sizes are converted to fixed point with 20 fractional bits. This fits in an int
	    // only for sizes below 2048.
	    dTexSizeStart = usize << matAnd;
	    dTexSizeEnd = vsize << matAnd;

	    // depending on boolean values, corners and texture sizes are swapped
	    // so that the loops always run in the same sense
	    if(axis_y) {
	      if(sideSwap) {
	        spanTexSize = dTexSizeStart;
	        stepTexSize = dTexSizeEnd;
	        begin = Flags.readInt(qld, 0);
	        side1Begin = Flags.readInt(qld, 1);
	        side2Begin = Flags.readInt(qld, 3);
	        side2End = Flags.readInt(qld, 5);
	        end = Flags.readInt(qld, 6);
	        side1End = Flags.readInt(qld, 7);
	      }
	      else {
	        stepTexSize = dTexSizeStart;
	        spanTexSize = dTexSizeEnd;
	        begin = Flags.readInt(qld, 0);
	        side1Begin = Flags.readInt(qld, 1);
	        end = Flags.readInt(qld, 2);
	        side1End = Flags.readInt(qld, 3);
	        side2End = Flags.readInt(qld, 5);
	        side2Begin = Flags.readInt(qld, 7);
	      }
	    }
	    else if(sideSwap) {
	      spanTexSize = dTexSizeEnd;
	      stepTexSize = dTexSizeStart;
	      side1Begin = Flags.readInt(qld, 0);
	      begin = Flags.readInt(qld, 1);
	      side1End = Flags.readInt(qld, 2);
	      end = Flags.readInt(qld, 3);
	      side2End = Flags.readInt(qld, 4);
	      side2Begin = Flags.readInt(qld, 6);
	    }
	    else {
	      stepTexSize = dTexSizeEnd;
	      spanTexSize = dTexSizeStart;
	      side1Begin = Flags.readInt(qld, 0);
	      begin = Flags.readInt(qld, 1);
	      side2Begin = Flags.readInt(qld, 2);
	      side2End = Flags.readInt(qld, 4);
	      side1End = Flags.readInt(qld, 6);
	      end = Flags.readInt(qld, 7);
	    }
	    
	    int delta = end - begin;
	    boolean forward = delta > 0;
	    // When the quad runs backwards, each edge's ends are swapped so that pos and step stay
	    // consistent with the walk from end to begin.
	    int sideA0 = forward ? side1Begin : side1End;
	    int sideA1 = forward ? side1End : side1Begin;
	    int sideB1 = forward ? side2End : side2Begin;
	    int sideB0 = forward ? side2Begin : side2End;
	    int origin = begin;
	    if(delta == 0)
	      return;
	    
	    // The line count includes both ends. For example, begin 10 and end 20 give 11 lines.
	    int steps = delta + (forward ? 1 : -1);
	    // This is the per-line change of each edge in fixed point. Shift binds looser than
	    // subtraction, so the difference is shifted before the division.
	    int stepA = (sideA1 - sideA0 << matAnd) / steps;
	    int stepB = (sideB1 - sideB0 << matAnd) / steps;
	    int texStep = stepTexSize / steps;
	    // Edge positions start at the end-side value because the loop below runs from the last
	    // line towards the first.
	    int posA = (forward ? sideA1 : sideA0) << matAnd;
	    int posB = (forward ? sideB1 : sideB0) << matAnd;
	    
	    itexture = target.imageHandle;
	    itextureCode = image.imageHandle;
	    devRef = bitmap;

	    DisplayBackend device = devRef.backend;
	    img1 = device.imageUtilsGetStruct();
	    device.imageUtilsPrepareCopy(img1, itextureCode, itexture, target.bufferOffset, direction);
	    
	    // iterate over the quad from its last line back to its first one
	    int step = steps;
	    // With steps = 11 going forward, step takes the values 10 down to 0 and cx runs from 20
	    // back to 10. Going backwards, step climbs towards 0 instead, so cx still goes from end to
	    // begin.
	    while(forward ? --step >= 0 : ++step <= 0) {
	      int side1 = posA >> matAnd;
	      int sideDelta = (posB >> matAnd) - side1;
	      
	      // A line whose two edges meet at the same coordinate copies nothing.
	      if(sideDelta != 0) {
	        boolean spanForward = sideDelta > 0;
	        int spanLength = sideDelta + (spanForward ? 1 : -1);
	        // texMain scales the line index onto the texture. For example, a width of 22 over 11
	        // lines gives texStep = 2<<20, so step 10 maps to texel 20.
	        int texMain = texStep * step >> matAnd;
	        int texSpanStep = spanTexSize / spanLength;
	        int cx = origin + step;
	        int span = spanLength;
	        while(spanForward ? --span >= 0 : ++span <= 0) {
	          int texSpan = texSpanStep * span >> matAnd;
	          int u, v;
	          // Swapping sides also swaps which texture axis follows the lines and which follows
	          // the spans.
	          if(axis_y ^ sideSwap) {
	            u = texMain;
	            v = texSpan;
	          }
	          else {
	            u = texSpan;
	            v = texMain;
	          }
	          int x, y;
	          if(axis_y) {
	            x = cx;
	            y = side1 + span;
	          }
	          else {
	            x = side1 + span;
	            y = cx;
	          }
	          // only pixels inside the target clip are copied
	          if(x >= target.clipMinX && y >= target.clipMinY && x <= target.clipMaxX && y <= target.clipMaxY) {
	            device.imageUtilsCopy(img1, u, v, x, y);
	          }
	        }
	      }
	      
	      posA -= stepA;
	      posB -= stepB;
	    }
	}
}
