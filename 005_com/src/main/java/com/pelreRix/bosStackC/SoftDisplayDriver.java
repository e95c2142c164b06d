/*
 * Implements DisplayBackend over a Display: queries, backlight, contrast and primitive drawing go
 * straight to it, while offscreen handling, formats and pixel access go through static n methods.
 * Region copies run pixel by pixel: softDrawRegion picks a start corner, step direction and axis
 * swap from the flipping code, imageUtilsPrepareCopy stores source, target and blend mode in
 * fields, and imageUtilsCopy reads and blends each pixel. openOffScreen must precede convertImage,
 * imageUtilsSet and finalizeOffscreen, and setDisplaySystem must precede backendDecodeImage.
 */
package com.pelreRix.bosStackC;

import runtime.blend.BlendState;
import runtime.memory.Context;
import runtime.memory.ImageStruct;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;
import com.melrovo.model.image.decode.target.ImageTarget;
import com.pelreRix.selroTra.pelreRix.PixelPlotter;
import com.fenreren.graphics.engine.opcode.d;
import com.fenreren.simulator.image.f;
import com.fenreren.simulator.image.g;
import com.fenreren.simulator.image.h;
import com.fenreren.simulator.image.n;

import ej.duik.Display;

import java.util.concurrent.atomic.AtomicInteger;

public class SoftDisplayDriver implements DisplayBackend {

	public Display display;
	public boolean isBigEndian;
	/**
	 * Holds the h from the latest openOffScreen until finalizeOffscreen clears it; convertImage
	 * and imageUtilsSet write pixels into whatever it holds.
	 */
	public h imageToDecode;

	/**
	 * copyY is the offscreen imageUtilsDraw reads from and draws into, copyX the one
	 * imageUtilsRead reads from, and blendMode goes to PixelPlotter.lookupPixel; the prepare
	 * methods set them.
	 */
	private int copyY;
	private int blendMode;
	private int copyX;
	private Bitmap displaySystem;
	
	
	public SoftDisplayDriver(Display display, boolean isBigEndian) {
		g.a();
		this.display = display;
		this.isBigEndian = isBigEndian;
	}

	@Override
	public int getMaxOffscreens(){
		return -1;
	}
	
	@Override
	public int getMaxFlyingImages(){
		return -1;
	}
	
	@Override
	public int getMaxFillPolygonEdges(){
		return 16;
	}
	
	@Override
	public void backlightOn(boolean normalMode) {
		display.backlightOn(normalMode);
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
	public void closeOffScreen(int offScreenId) {
		n.a(display, offScreenId);
	}

	@Override
	public void softDrawRegion(int gc, int cox, int coy, int cw, int ch, int revX, int revY, int srcDataId, int srcDataX, int srcDataY, int regionX, int regionY, int regionW, int regionH, int flipping) {

		// start point and direction of the copy for each flipping mode
		int minx = srcDataX, startX = 0, deltaX = 0, miny = srcDataY, startY = 0, deltaY = 0;
		boolean swap = true;
		// With swap true, source x drives destination x and source y drives destination y; with
		// swap false the axes cross, so each source row fills a destination column, which is why
		// those cases offset X by ch and Y by cw. Example: case 3 with srcDataX 10 and cw 4 starts
		// at 13 and steps -1, writing a row to x 13, 12, 11, 10. An unlisted code leaves both
		// steps at 0, sending every pixel to (0, 0).
		switch (flipping) {
		
		case 0: {
			startX = minx;
			deltaX = 1;
			
			startY = miny;
			deltaY = 1;
			swap = true;
			break;
		}
		
		case 1: {
			startX = minx;
			deltaX = 1;
			
			startY = miny;
			deltaY = 1;
			swap = false;
			break;
		}

		case 2: {
			startX = minx + ch - 1;
			deltaX = -1;
			
			startY = miny;
			deltaY = 1;
			swap = false;
			break;
		}

		case 3: {
			startX = minx + cw - 1;
			deltaX = -1;
			
			startY = miny;
			deltaY = 1;
			swap = true;
			break;
		}

		case 4:
		case 8: {
			startX = minx + cw - 1;
			deltaX = -1;
			
			startY = miny + ch - 1;
			deltaY = -1;
			swap = true;
			break;
		}

		case 5: {
			startX = minx + ch - 1;
			deltaX = -1;
			
			startY = miny + cw - 1;
			deltaY = -1;
			swap = false;
			break;
		}

		case 6: {
			startX = minx;
			deltaX = 1;
			
			startY = miny + ch - 1;
			deltaY = -1;
			swap = true;
			break;
		}

		case 7: {
			startX = minx;
			deltaX = 1;
			
			startY = miny + cw - 1;
			deltaY = -1;
			swap = false;
			break;
		}
		}
		
		// init image
		final ImageStruct image = imageUtilsGetStruct();
		// The struct is null, and no imageUtils method here reads it. Pixels are read from gc and
		// drawn into srcDataId, and regionH becomes blendMode.
		imageUtilsPrepareCopy(image, gc, srcDataId, regionW, regionH);

		// bounds of the source region
		final int maxx = cox + cw - 1;
		final int maxy = coy + ch - 1;
		// The incoming regionX and regionY are discarded; from here on they are running
		// destination coordinates.
		regionX = startX;
		regionY = startY;

		// copy image
		if (swap) {
			// Case 8 walks the source backwards from its last pixel while the destination also
			// starts at its far corner, so (cox, coy) still lands on (srcDataX, srcDataY) as in
			// case 0; case 4 shares the setup but walks forward, turning the region by 180
			// degrees.
			if (flipping == 8) {
				for (int y = maxy; y >= coy; y--, regionY += deltaY) {
					// This local copyX shadows the field, so imageUtilsRead keeps reading from gc;
					// the local copyY in the last branch does the same for the draw target.
					for (int x = maxx, copyX = regionX; x >= cox; x--, copyX += deltaX) {
						imageUtilsCopy(image, x, y, copyX, regionY);
					}
				}
			} else {
				for (int y = coy; y <= maxy; y++, regionY += deltaY) {
					for (int x = cox, copyX = regionX; x <= maxx; x++, copyX += deltaX) {
						imageUtilsCopy(image, x, y, copyX, regionY);
					}
				}
			}
		} else {
			for (int y = coy; y <= maxy; y++, regionX += deltaX) {
				for (int x = cox, copyY = regionY; x <= maxx; x++, copyY += deltaY) {
					imageUtilsCopy(image, x, y, regionX, copyY);
				}
			}
		}
	}
	
	@Override
	public void waitDrawing() {
		// nothing to do
	}

	@Override
	public void dispose(){
		
	}
	
	@Override
	public void drawARGBPixel(int offScreenId, int x, int y, int color) {
		display.drawARGBPixel(offScreenId, x, y, color);
	}

	@Override
	public void drawLCDPixel(int offScreenId, int x, int y, int color) {
		display.drawLCDPixel(offScreenId, x, y, color);
	}

	@Override
	public boolean prepareBlending(BlendState bs0, BlendState bs1) {

		// Each first entry is boxed so the Display can rewrite both colours; they are copied back
		// only on true, so on false bs0 and bs1 keep their values.
		AtomicInteger colorARef = new AtomicInteger(bs0.get(0));
		AtomicInteger colorBRef = new AtomicInteger(bs1.get(0));
		
		if(display.prepareBlendingOfIndexedColors(colorARef, colorBRef)) {
			bs0.set(0, colorARef.get());
			bs1.set(0, colorBRef.get());
			return true;
		}

		return false;
		
	}
	
	@Override
	public void drawRectNative(int x, int y, int width, int height, int offScreenId, int color) {
		display.drawRectNative(x, y, width, height, offScreenId, color);
	}
	
	@Override
	public void softFillRect(int x, int y, int width, int height, int offScreenId, int color) {
		display.fillRectNative(x, y, width, height, offScreenId, color);
	}

	@Override
	public void flushScreen(int x, int y, int offScreenId) {
		display.flushScreen(x, y, offScreenId);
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
	public int getDisplayColor(int colorIndex) {
		return display.getDisplayColor(colorIndex);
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
	public int loadRAWImage(Context context, int nbBytes, boolean isRGB888mode, d paramSink) {
		// copy the data to a java byte array
		byte[] rawData = new byte[nbBytes];
		// Reads nbBytes bytes from the context address, filling the array from the last index
		// down; 0 gives an empty array, and a negative count throws at allocation.
		int imageAddr = context.getAddress();
		
		for(int i=nbBytes;--i>=0;)
			rawData[i] = context.readByte(imageAddr + i);
		
		int result = n.a(display, rawData, isBigEndian);

		// Values read at offsets 0, 2 and 4 of the same address go into paramSink under matching
		// keys, whatever result n.a returned.
		paramSink.a(0, new com.fenreren.bosStackC.selroTra.bosStackE.g(context.getAddress()).j(0));
		paramSink.a(2, new com.fenreren.bosStackC.selroTra.bosStackE.g(context.getAddress()).j(2));
		paramSink.a(4, new com.fenreren.bosStackC.selroTra.bosStackE.g(context.getAddress()).l(4));
		
		return result;
	}
	
	@Override
	public int getImageDataAddress(int offScreenId) {
		return 0;
	}

	@Override
	public int readLCDPixel(int offScreenId, int x, int y) {
		return display.readPixel(offScreenId, x, y);
	}

	@Override
	public void setBacklight(int intensity) {
		display.setBacklight(intensity);
	}

	@Override
	public void setContrast(int contrast) {
		display.setContrast(contrast);
	}

	@Override
	public void waitFlush() {
	}

	@Override
	public boolean simIsEmbBigEndian() {
	   return isBigEndian;
	}

	@Override
	public int getLcdHeight(boolean bool) {
	   return display.getHeight(0);
	}

	@Override
	public int getLcdWidth(boolean bool) {
	   return display.getWidth(0);
	}

	@Override
	public int getFormat(int formatIndex) {
		return n.c(formatIndex);
	}

 @Override
 public void resize() {
 }

 @Override
 public int openOffScreen(int width, int height, int originalFormat, int mode) {
  imageToDecode = n.a(display, width, height, mode);
  return imageToDecode.a();
 }

 @Override
 public void finalizeOffscreen() {
  // Needs a prior openOffScreen; once the field is cleared, convertImage and imageUtilsSet pass
  // null until the next one.
  imageToDecode.b();
  imageToDecode = null;
 }

	@Override
	public boolean isFullyOpaque(int offScreenId) {
		return n.a(offScreenId);
	}

	@Override
	public void setFullyOpaque(int offScreenId) {
		n.b(offScreenId);
	}

	@Override
	public void convertImage(int srcOffScreenId, int dstOffScreenId, int srcDataX, int srcDataY, int regionW, int regionH, int regionX, int regionY) {

		// init
		n.a(display, dstOffScreenId, 0);
		// Each pre-increment loop starts one below its first coordinate, so y_src covers srcDataY
		// to srcDataY + regionH - 1 and x_src covers regionW columns; a region of 0 copies
		// nothing, yet the init call and the opacity copy still run.
		for(int y_src=srcDataY-1; ++y_src<srcDataY+regionH; regionY++) {
			for(int x_src=srcDataX-1,x_dst=regionX; ++x_src<srcDataX+regionW; x_dst++) {
				int pixel = n.b(display, srcOffScreenId, x_src, y_src);
				// Pixels go into imageToDecode rather than into an offscreen looked up by
				// dstOffScreenId.
				n.a(imageToDecode, x_dst, regionY, pixel);
			}
		}
		
		// flushed ?
		if(isFullyOpaque(srcOffScreenId))
			setFullyOpaque(dstOffScreenId);
	}
	
	@Override
	public ImageStruct imageUtilsGetStruct() {
		return null;
	}
	
	/**
	 * Besides calling n.a with gc and the fourth argument, this only fills fields: gc becomes
	 * copyX, offScreenId becomes copyY and the last argument becomes blendMode.
	 */
	@Override
	public void imageUtilsPrepareCopy(ImageStruct imageStruct, int gc, int offScreenId, int precopySrcY, int precopySrcX) {

		n.a(display, gc, precopySrcY);
		
		// init the precopy
		this.copyX = gc;
		this.copyY = offScreenId;
		this.blendMode = precopySrcX;
		
	}

	/**
	 * Leaves copyX untouched, so a later imageUtilsCopy reads from the source an earlier prepare
	 * set.
	 */
	@Override
	public void imageUtilsPrepareDraw(ImageStruct imageStruct, int wrappedColor, int gc) {
		// init the precopy
		this.copyY = wrappedColor;
		this.blendMode = gc;
	}

	@Override
	public void imageUtilsPrepareSet(ImageStruct imageStruct, int offScreenId) {
		// init the precopy
		this.copyY = offScreenId;
	}

	@Override
	public void imageUtilsPrepareRead(ImageStruct imageStruct, int gc, int offScreenId) {
		n.a(display, gc, offScreenId);
		// init the precopy
		this.copyX = gc;
	}

	@Override
	public void imageUtilsCopy(ImageStruct imageStruct, int sourceX, int sourceY, int destX, int destY) {
		int pixel = imageUtilsRead(imageStruct, sourceX, sourceY);
		imageUtilsDraw(imageStruct, pixel, destX, destY);
	}

	@Override
	public void imageUtilsDraw(ImageStruct imageStruct, int pixel, int x, int y) {
		// A pixel is drawn unchanged only when both its alpha and the low byte of blendMode are
		// opaque; otherwise the target pixel at (x, y) is read from copyY and mixed with it by
		// PixelPlotter.lookupPixel.
		int alpha = Flags.getAlpha(pixel);
		// check: transparency
		if(!Flags.isTransparent((byte)alpha)) {
			// check: full opacity
			if(!Flags.isOpaque((byte)alpha) || !Flags.isOpaque((byte)blendMode)) { 
				int pixelInTarget = n.b(display, this.copyY, x, y);
				pixel = PixelPlotter.lookupPixel(blendMode, pixel, pixelInTarget);
			}
			// draw the pixel
			drawARGBPixel(this.copyY, x, y, pixel);
		}
	}
	
	@Override
	public void imageUtilsSet(ImageStruct imageStruct, int pixel, int x, int y) {
		// draw the pixel
		n.a(imageToDecode, x, y, pixel);
	}
	
	@Override
	public int imageUtilsRead(ImageStruct imageStruct, int x, int y) {
		// read a pixel from an Offscreen
		return n.b(display, copyX, x, y);
	}

	@Override
	public void error(int errorType) {
	}
	
	@Override
	public int backendFillRect(int i0, int i1, int i2, int i3, int i4, int i5, int i6, int i7){
		
		return -9;
	}
	
	@Override
	public int backendDrawRegion(int i0, int i1, int i2, int i3, int i4, int i5,
			   int i6, int i7, int i8, int i9, int i10, int i11,
			   int i12, int i13, int i14){
		return -9;
	}
	
	@Override
	public int backendScaleRegion(int i0, int i1, int i2, int i3, int i4, int i5,  
								  int i6, int i7, int i8, int i9, int i10, int i11,
								  int i12, int i13, int i14, int i15){
		return -9;
	}
	
	@Override
	public int backendRotateImage(int i0, int i1, int i2, int i3, int i4, int i5,
								  int i6, int i7, int i8, int i9, int i10, int i11,
								  int i12){
		return -9;
	}
	
	@Override
	public int backendDecodeImage(Context param, int format, int offscreenId, ImageTarget dest){
		
		if(offscreenId == -1)
			offscreenId = 2;
		
		// On a null result, -1 is returned before any image is created or decoded.
		f ii = g.a(param, format);
		
		// cannot determine the image info?
		if(ii==null)
			return -1;
		
		int index;
		
		// The Bitmap must already be set through setDisplaySystem, since createImage is called on
		// it directly. A negative createImage result is returned unchanged; on success the image
		// is decoded into that entry's data and its index is stored under key 16 of dest.
		Bitmap bitmap = displaySystem;
		
		// create the image in the bitmap
		index = bitmap.createImage(ii.a(), ii.b(), 1, offscreenId);
		
		// cannot generate the image?
		if(index < 0)
			return index;
		
		// decode the image
		g.a(display, ii, bitmap.images[index].getData());
		
		// store the bitmap identifier in parameter block
		dest.set(16, index);
		
		return 0;
	}
	
	@Override
	public Context malloc(int size){
		
		return null;
	}
	
	@Override
	public void free(int address){
		
	}
	
	@Override
	public int getMemWH(int offScreenId){
		return 0;
	}

	public void setDisplaySystem(Bitmap displaySystem) {
		this.displaySystem = displaySystem;
	}
}
