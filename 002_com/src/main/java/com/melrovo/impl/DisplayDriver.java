package com.melrovo.impl;

import selroTra.selroTra.Memory;
import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;
import selroTra.selroTra.selroTra.DataTools;

import com.pelreRix.selroTra.ColorUtils;
import com.pelreRix.selroTra.OffsetBuffer;
import com.pelreRix.selroTra.pelreRix.ColorMapper;
import com.fenreren.display.image.CellLayout;
import com.fenreren.display.image.PixelRenderer;
import com.fenreren.display.image.RenderUtils;
import com.fenreren.graphics.render.image.ImageHeader;

import ej.duik.Display;

/**
 * Display driver backed by a {@link Display}.
 */
public class DisplayDriver implements com.pelreRix.selroTra.bosStackD.DisplayDriver {

	public Display display;

	/** Byte order of the image data **/
	public boolean				isBigEndian;
	/** The image to be decoded **/
	public PixelRenderer    imageToDecode;

	/*
	 * Cursor layout: 0 surface, 4 x, 8 y, 12 line start x, 16 line start y,
	 * 20 direction.
	 */
	/** Cursor used for write access **/
	private CellLayout    linearCursor;
	/** Cursor used for read access **/
	private CellLayout    randomCursor;

	/**
	 * Creates the DisplayDriver instance.
	 */
	public DisplayDriver(Display display, boolean isBigEndian) {
		this.display = display;
		this.isBigEndian = isBigEndian;
		// Two separate 24-byte cursors, six ints each in the layout above, so a read walk and a
		// write walk can be live at once, as drawRegion needs.
		linearCursor = new CellLayout(DataTools.wrap(new byte[24]).start());
		randomCursor = new CellLayout(DataTools.wrap(new byte[24]).start());
	}

	@Override
	public int getMaxOffscreens() {
		return -1;
	}

	@Override
	public int getMaxFlyingImages() {
		return -1;
	}

	@Override
	public int getMaxFontFiles() {
		return 10;
	}

	@Override
	public int getMaxFillPolygonEdges() {
		return 16;
	}

	
	@Override
	public void backlightOn(boolean on) {
		display.backlightOn(on);
	}

	@Override
	public boolean hasBacklight() {
		return display.hasBacklight();
	}

	@Override
	public void close() {
		display.close();
	}

	@Override
	public void closeOffScreen(int handle) {
		RenderUtils.closeOffscreen(display, handle);
	}

	@Override
	public int drawRegion(int sourceId, int sx, int sy, int width, int height, int sourceWidth, int sourceHeight, int destId,
			int dx, int dy, int destWidth, int destHeight, int color, int alpha, int transform) {
		
		if (0 == transform) {
			// a zero transform means the native drawRegion is enough
			RenderUtils.drawOffscreen(display, sourceId, sx, sy, width, height, sourceWidth, sourceHeight, destId, dx, dy, destWidth, destHeight, color, alpha);
			return 0;
		}
		else {
			RasterBuffer sbc = this.prepareLinearAccess(false, sourceId, sx, sy, width, height, 0, destHeight);
			// transform becomes the write cursor's direction, so the copy can be rotated or
			// mirrored; the read cursor always walks row by row (direction 0).
			RasterBuffer tbc = this.prepareLinearAccess(true, destId, dx, dy, width, height, transform, 0);
			boolean skipRead = false;
			// With width or height at 0 nothing is read or drawn, but both cursors are still
			// prepared.
			for(int j = 0; j < height; j++) {
				for(int i = 0; i < width; i++) {
					// The read argument is evaluated first, so the source cursor moves before the
					// blend moves the target cursor; both get the same line flag.
					this.linearBlendPixel(tbc, this.linearReadPixel(sbc, skipRead), alpha, skipRead);
					skipRead = false;
				}
				// skipRead is true only for the first pixel of each row after the first, which
				// moves both cursors to their next line before that access.
				skipRead = true;
			}
			return 0;//no error
		}
	}

	@Override
	public void waitDrawing() {
		// nothing
	}

	@Override
	public void copyPixelNative(int fromX, int fromY, int toX, int toY, int rX, int rY) {
		display.copyPixelNative(fromX, fromY, toX, toY, rX, rY);
	}

	@Override
	public void dispose() {
		// nothing
	}

	@Override
	public void drawLCDPixel(int imageIdx, int x, int y, int color) {
		display.drawPixelNative(imageIdx, x, y, color);
	}

	@Override
	public void drawRectNative(int x, int y, int width, int height, int z, int color) {
		display.drawRectNative(x, y, width, height, z, color);
	}

	@Override
	public int fillRect(int offscreenId, int x1, int y1, int x2, int y2, int offscreenWidth, int offscreenHeight,
			int color) {
		display.fillRectNative(offscreenId, x1, y1, x2, y2, color);
		return 0;
	}

	@Override
	public void flushScreen(int screenID, int flushOffScreenID, int screenVisible) {
		display.flushScreen(screenID, flushOffScreenID, screenVisible);
	}

	@Override
	public int getBacklight() {
		return display.getBacklight();
	}

	@Override
	public int getContrast() {
		return display.getContrast();
	}

	@Override
	public int getDisplayColor(int color) {
		return display.getDisplayColor(color);
	}

	@Override
	public int getNbBitsPerPixel() {
		return display.getNbBitsPerPixel();
	}

	@Override
	public int getNumberOfColors() {
		return display.getNumberOfColors();
	}

	@Override
	public int getOffscreenId() {
		return display.getOffscreenId();
	}

	@Override
	public boolean initialize() {
		return true;
	}

	@Override
	public boolean isColor() {
		return display.isColor();
	}

	@Override
	public boolean isDoubleBuffered() {
		return display.isDoubleBuffered();
	}

	@Override
	public int loadImmutableImage(DataSource immutable, int length,
			OffsetBuffer buff) {
		int idx = 0;
		// Copy the image data into a byte array
		byte[] array = new byte[length];
		int start = immutable.start();
		// Copies from the last byte down to the first; a length of 0 gives an empty array and no
		// reads.
		while(--length >= 0)
			array[length] =  immutable.getByte(start+length);
		int ret = RenderUtils.decodeImage(display, array, isBigEndian);
		// Fill the buffer with the image information:
		char width = new ImageHeader(immutable.start()).readChar(0);
		char height = new ImageHeader(immutable.start()).readChar(2);
		byte type = new ImageHeader(immutable.start()).readByte(4);
		byte bits = new ImageHeader(immutable.start()).readByte(5);
		int encoding = RenderUtils.selectForFormat(type, bits, width, height);
		// The output record is three ints at offsets 0, 4 and 8: stride, height and type.
		buff.putInt(idx, RenderUtils.byLayout(encoding, width)); idx += 4;
		buff.putInt(idx, RenderUtils.byLayout(height, encoding)); idx += 4;
		// The type is stored unsigned, so a header byte 0xF0 gives 240, not -16.
		buff.putInt(idx, DataTools.unsignedOf(type)); idx += 4;
		return ret;
	}

	@Override
	public int getImmutableImageContentAddress(int immutableImage) {
		return 0;
	}

	@Override
	public int getImageDataAddress(int handle) {
		return 0;
	}

	@Override
	public int readLCDPixel(int surfaceid, int x, int y) {
		return display.readPixel(surfaceid, x, y);
	}

	@Override
	public void setBacklight(int light) {
		display.setBacklight(light);
	}

	@Override
	public void setContrast(int contrast) {
		display.setContrast(contrast);
	}

	public byte getFontAlphaAdjustment(int fontId) {
		return 0;
	}

	public static char getChar(DataSource ds, int index, boolean isBigEndian) {
		if (isBigEndian) {
			// Masking with 0xFF stops sign extension of negative bytes. Bytes 0x12, 0x34 give
			// 0x1234 here and 0x3412 in the little-endian branch.
			return (char) ((DataTools.byteAt(ds, index) << 8 & 0xFF00) | (DataTools.byteAt(ds, index + 1) & 0xFF));
		} else {
			return (char) ((DataTools.byteAt(ds, index + 1) << 8 & 0xFF00) | (DataTools.byteAt(ds, index) & 0xFF));
		}
	}

	@Override
	public void waitFlush() {
		// nothing
	}

	@Override
	public int getInt(int address) {
		return ColorUtils.readInt(new DataSource(address, address + 4, Memory.create()), 0, !isBigEndian);
	}

	@Override
	public char getChar(int address) {
		return ColorUtils.readChar(new DataSource(address, address + 2, Memory.create()), 0, !isBigEndian);
	}

	@Override
	public int getLcdHeight(boolean h) {
		return display.getHeight(0);
	}

	@Override
	public int getLcdWidth(boolean h) {
		return display.getWidth(0);
	}

	@Override
	public void resize() {
		// nothing
	}

	@Override
	public int openOffScreen(int handle, int rX, int rY) {
		// Only one image is tracked; a new open replaces the reference, and finalizeOffscreen
		// releases whichever one is current.
		this.imageToDecode = RenderUtils.createPixelRenderer(display, handle, rX, rY);
		return this.imageToDecode.getId();
	}

	@Override
	public boolean isFullyOpaque(int handle) {
		// Opaque when no pixel of the offscreen lets what lies below show through.
		for (int y = display.getOffscreen(handle).getHeight(); --y >= 0;) {
			for (int x = display.getOffscreen(handle).getWidth(); --x >= 0;) {
				if (!ColorUtils.isOpaque(display.readPixel(handle, x, y))) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int getFormat(int handle) {
		return 0;
	}

	public int getBufferAddress(int offScreenBufferId) {
		return 0;
	}

	@Override
	public void finalizeOffscreen() {
		// Requires a preceding openOffScreen; clearing the field sends later pixel draws back to
		// the display.
		this.imageToDecode.finish();
		this.imageToDecode = null;
	}

	@Override
	public void convertImage(int src, int surface, int srcX, int srcY, int w,
	                         int h, int destX, int destY) {
		// Needs imageToDecode set by openOffScreen. Each source row goes to the next destination
		// row, starting again at destX.

		int startX = destX;
		for (int y = srcY; y < srcY + h; y++) {
			int updatedX = startX;
			for(int x = srcX; x < srcX + w; x++) {
				int pixelValue = RenderUtils.readPixel(display, src, x, y);
				RenderUtils.writePixel(this.imageToDecode, updatedX++, destY, pixelValue);
			}
			destY++;
		}
	}

	/**
	 * The current position and the line start both hold the first pixel. Direction 4 with width 10
	 * and height 5 at (x, y) starts at (x+9, y+4), steps left, and moves up one row per line.
	 */
	@Override public RasterBuffer prepareLinearAccess(boolean isWrite, int bufferA, int x, int y, int width, int height, int flags, int bufferE) {
    CellLayout bc = (CellLayout) prepareRandomAccess(isWrite, bufferA, bufferE);
    bc.setInt(20,flags);
    int startX = x + this.linearOffsetX(flags, width, height);
    int startY = y + this.linearOffsetY(flags, width, height);
    bc.setInt(4,   startX);
    bc.setInt(8,   startY);
    bc.setInt(12, startX);
    bc.setInt(16, startY);
    return bc;
  }

  @Override public RasterBuffer prepareRandomAccess(boolean isWrite, int bufferA, int bufferB) {
    CellLayout bc;
    // A write request reuses linearCursor and a read request reuses randomCursor, so preparing a
    // second cursor of the same kind resets the first.
    if(isWrite) bc = this.linearCursor;
    else        bc = this.randomCursor;
    bc.setInt(0, bufferA);
    return bc;
  }

  @Override public int randomReadPixel(RasterBuffer bufferA, int bufferB, int bufferC) {
    CellLayout bc = (CellLayout) bufferA;
    return RenderUtils.readPixel(display,bc.getInt( 0), bufferB, bufferC);
  }

  @Override public void randomDrawPixel(RasterBuffer bufferA, int x, int y, int color) {
    // While an image opened by openOffScreen is active, pixels go into it instead of the surface
    // held in the cursor.
    if (this.imageToDecode != null) {
      RenderUtils.writePixel(this.imageToDecode, x, y, color);
    }
    else {
      drawLCDPixel(((CellLayout) bufferA).getInt(0), x, y, color);
    }
  }

  @Override public void linearDrawPixel(RasterBuffer bufferA, int bufferB, boolean bufferC) {
    CellLayout bc = (CellLayout) bufferA;
    this.applyLinearPrologue( bc, bufferC);
    if (this.imageToDecode != null) {
      RenderUtils.writePixel(this.imageToDecode,bc.getInt( 4), bc.getInt( 8), bufferB);
    }
    else {
      display.drawPixelNative(bc.getInt( 0), bc.getInt( 4), bc.getInt( 8), bufferB);
    }
    this.applyLinearEpilogue( bc);
  }

  @Override public int linearReadPixel(RasterBuffer bufferA, boolean bufferB) {
    CellLayout bc = (CellLayout) bufferA;
    this.applyLinearPrologue( bc, bufferB);
    int result = RenderUtils.readPixel(display,bc.getInt( 0), bc.getInt( 4), bc.getInt( 8));
    this.applyLinearEpilogue( bc);
    return result;
  }

  @Override public void linearBlendPixel(RasterBuffer context, int srcColor, int extraIndex, boolean bufferB) {
    CellLayout bc = (CellLayout) context;

    this.applyLinearPrologue(bc, bufferB);

    int  srcAlpha  = ColorUtils.getAlpha(srcColor);
    boolean draw = !ColorUtils.isMin((byte) srcAlpha);

    if(draw) {
      int srcInd;
      boolean bit = ColorUtils.isMax((byte) srcAlpha);
      boolean bomt = ColorUtils.isMax((byte) extraIndex);

      // Only when both srcAlpha and the low byte of extraIndex have the flag set is the source
      // colour drawn as is; otherwise the destination pixel is read and mapped with it.
      if (!bit || !bomt) {
        int dstColor = RenderUtils.readPixel(display, bc.getInt(0),
            bc.getInt(4), bc.getInt(8));
        srcInd = ColorMapper.mapIndex(extraIndex, srcColor, dstColor);
      }
      else {
        // source color to be used
        srcInd = srcColor;
      }
      display.drawPixelNative(bc.getInt( 0), bc.getInt( 4), bc.getInt( 8), srcInd);
    }

    // This runs even for a transparent pixel so the cursor still advances; skipping it would shift
    // every later pixel of the line.
    this.applyLinearEpilogue(bc);
  }

  /**
   * Returns the X offset of the first pixel for the given direction.
   * @param flags direction
   * @param bufferB width of the area
   * @param bufferC height of the area
   * @return X offset
   */
  private int linearOffsetX(int flags, int bufferB, int bufferC) {
    // Directions 2 and 5 step x once per line, so the x span is the line count, the height; 3 and
    // 4 step x within a line, spanning the width. Any other value starts at x.
    int xOffset;
    switch(flags) {
      case 2:
      case 5:     xOffset=bufferC-1; break;
      case 3:
      case 4:     xOffset=bufferB-1; break;
      case 0:
      case 1:
      case 6:
      case 7:
      default:    xOffset=0;
    }
    return xOffset;
  }

  /**
   * Returns the Y offset of the first pixel for the given direction.
   * @param flags direction
   * @param bufferB width of the area
   * @param bufferC height of the area
   * @return Y offset
   */
  private int linearOffsetY(int flags, int bufferB, int bufferC) {
    // Directions 4 and 6 step y once per line, spanning the height; 5 and 7 step y within a line,
    // spanning the width.
    int yOffset;
    switch(flags) {
      case 4:
      case 6:     yOffset=bufferC-1; break;
      case 5:
      case 7:     yOffset=bufferB-1; break;
      case 0:
      case 1:
      case 2:
      case 3:
      default:    yOffset=0;
    }
    return yOffset;
  }
  /** Finalize a pixel drawing or reading operation by moving
   * the cursor to the next pixel
   * @param context an opaque structure used to perform
   *                draw or read operation on display
   */
  private void applyLinearEpilogue(CellLayout context) {
    // Steps one pixel along the line after every access, so after the last pixel of a line the
    // cursor sits one past its end. An unknown direction leaves the cursor where it is.
    switch(context.getInt(20)) {
      case 0:
      case 6:
        context.advanceX( 1);
        break;
      case 1:
      case 2:
        context.advanceY( 1);
        break;
      case 3:
      case 4:
        context.retreatX( 1);
        break;
      case 5:
      case 7:
        context.retreatY( 1);
        break;
      default:
    }
  }

  /** Initialize a pixel drawing or reading operation on behalf of
   * Linear Methods parameters
   * @param context    an opaque structure used to perform
   *                   draw or read operation on display
   * @param backward   true when the pixel starts a new line
   */
  private void applyLinearPrologue(CellLayout context, boolean backward) {
    // Only the first pixel of each line after the first passes true: this resets the along-line
    // coordinate to the saved line start, undoing the overshoot, and steps one line across.
    if(backward) {
      switch(context.getInt(20)) {
        case 0:
        case 3:
          context.setInt( 4, context.getInt(12));
          context.advanceY( 1);
          break;
        case 1:
        case 7:
          context.setInt( 8, context.getInt(16));
          context.advanceX( 1);
          break;
        case 2:
        case 5:
          context.setInt( 8, context.getInt(16));
          context.retreatX( 1);
          break;
        case 4:
        case 6:
          context.setInt( 4, context.getInt(12));
          context.retreatY( 1);
          break;
        default:
      }
    }
  }
}
