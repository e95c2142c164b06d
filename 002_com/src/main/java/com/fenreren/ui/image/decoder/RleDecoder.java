package com.fenreren.ui.image.decoder;

import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;

/**
 * Decoder for run-length encoded RGB565 images.
 * <p>
 * The data starts at offset 8. Each block begins with a 16-bit word: its two
 * top bits give the block kind (run, literal or skip) and the other bits give
 * the pixel count.
 */
public class RleDecoder extends ColorMappedDisplay {
	
	private static final char RUN_LENGTH_LIMIT=   (char)0x000E;
	
	private static final char FILL_TAG    =       (char)0xC000 ;
	private static final char RUN_TAG     =       (char)0x0000 ;
	private static final char COUNT_MASK  =       (char)0x3FFF;
	                                       
	private static final char COPY_TAG    =       (char)0x0000;
	private static final char LITERAL_TAG =       (char)0x4000;
	private static final char SKIP_TAG    =       (char)0xC000;

	/**
	 * Creates a decoder drawing on the given {@link Display}.
	 */
	public RleDecoder(Display output, int formatId) {
		super(output, formatId);
	}

	@Override
	public void render(byte[] data, boolean bigEndian) {
		int width = offscreen.getWidth();
		int height = offscreen.getHeight();
		// Skip any header
		int offset = 8;
		// Cleared first so pixels covered by skip blocks keep the value 0.
		offscreen.fillRectangle(0, 0, width, height, 0);
		int repeat;
		
		int x = 0;
		int y = 0;
		char image_type_tag;

		// Decoding ends once every line is covered, so the blocks must reach the last line.
		while(y < height) {
			char raw = Tools.get16(data, offset, bigEndian);
			// The top two bits select the block kind; the lower 14 give a pixel count of up to
			// 16383.
			image_type_tag = (char)(raw & 0xC000);
			repeat = (char)(raw & COUNT_MASK);
			switch (image_type_tag) {
				case RUN_TAG: {
					// one color repeated, possibly over several lines
					offset+=2;
					// The run color is the word after the tag and is converted once for the whole
					// run.
					int color = toDisplayColor(rgb565ToArgb(Tools.get16(data, offset, bigEndian)));
					while(repeat != 0) {
						// A run past the right edge is split: width 10, x 7, count 5 draws columns
						// 7 to 9, then 0 to 1 of the next line, ending with x at 2.
						int lastX = x + repeat;
						if(lastX > width) {
							repeat = lastX - width;
							lastX = width - 1;
						} else {
							repeat = 0;
							lastX--;
						}
						offscreen.drawLine(x, y, lastX, y, color);
						if(repeat > 0) {
							y++;
							x = 0;
							continue;
						}
						x = lastX + 1;
						if(x == width) {
							x = 0;
							y ++;
						}
					}
					// Moves past the color word.
					offset+=2;
					break;
				}
				case LITERAL_TAG:
					// one color per pixel
					offset+=2;
					// Each pixel has its own color word after the tag; the position wraps at the
					// image width.
					while(--repeat >= 0) {
						drawPixel2(x, y, rgb565ToArgb(Tools.get16(data, offset, bigEndian)));
						if(++x >= width) {
							x = 0;
							y ++;
						}
						offset+=2;
					}
					break;
				case SKIP_TAG:
					// pixels left transparent
					while(repeat != 0) {
						int newRepeat = x + repeat;
						if(newRepeat > width) {
							repeat = newRepeat - width;
							y++;
							x = 0;
							continue;
						}
						repeat = 0;
						if(newRepeat == width) {
							newRepeat = 0;
							y ++;
						}
						x = newRepeat;
					}
					// A skip block is the tag word alone.
					offset+=2;
					break;
				default:
					// No block kind has tag 0x8000: the data is not a known block, so decoding
					// stops here instead of reading the same word forever.
					return;
			}
		}
	}
	
	
	private int rgb565ToArgb(int value) {
	    return (0xFF000000) |
	            ((value & 0xf800) << 8) |
	            ((value & 0x07e0) << 5)|
	            ((value & 0x001f) << 3);
	}

}
