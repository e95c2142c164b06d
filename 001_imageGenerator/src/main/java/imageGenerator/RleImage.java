package imageGenerator;

import java.io.FileOutputStream;
import java.io.IOException;

import com.fenreren.generator.image.ImageProduct;

/**
 * RLE1 compressed images.
 * <p>
 * Pixels are converted to RGB565 and encoded as half-word runs: runs of equal
 * pixels (0x0000), runs of distinct pixels (0x4000) and runs of transparent
 * pixels (0xC000). A run holds at most 0x3FFF pixels. The data ends with a
 * 0xC000 code.
 */
public final class RleImage extends AlphaAwareImage {

	private byte[] data;

	private int totalPixels = 0;
	private int encodedSize = 0;
	private int lastX = 0, lastY = 0;

	public RleImage(AbstractFormatDecoder display) {
		super(display);
	}

	@Override
	public final int getFormat() {
		return 1;
	}

	@Override
	public final boolean isPacked() {
		return display instanceof DisplayFormatDecoder && //
				((BitDepth) display.extension).getBitDepth() == 4;
	}

	@Override
	public final boolean encode(ErrorListener reporter) {
		final int w = width, h = height;
		final boolean swapped = !display.bigEndian;
		// cache and compute the RGB565 value
		final char[][] colors = new char[w][h];
		final boolean[][] alphas = new boolean[w][h];
		for (int y = h; --y >= 0;) {
			for (int x = w; --x >= 0;) {
				char color;
				int argb = readPixel(x, y);
				if (!ImageUtils.hasSignBits(argb)) {
					color = 0;
					alphas[x][y] = true;
				} else {
					int red = (argb & 0xf80000) >> 8;
					int green = (argb & 0xfc00) >> 5;
					int blue = (argb & 0xf8) >> 3;
					color = (char) (red | green | blue);
				}
				colors[x][y] = color;
			}
		}

		boolean isFirst = true;
		int endOffset = 0, offset = 0;
		byte[] buffer = new byte[w * h << 2];
		int lastPX = 0, lastPY = 0;

		boolean sanityCheck = ImageProduct.instance.isLogEnabled(0x9, false);
		if (sanityCheck) {
			ImageProduct.instance.logInfo(0x9, "=== ENCODE RLE1 IMAGE ===");
		}
		for (int y = -1; ++y < h;) {
			for (int x = -1; ++x < w;) {
				char color = colors[x][y];
				boolean transparent = alphas[x][y];
				// first pixel
				if (isFirst) {
					if (transparent) {
						ImageUtils.writeChar(buffer, '\uC001', offset, !swapped);
						endOffset = 2;
					} else {
						ImageUtils.writeChar(buffer, '\u0001', offset, !swapped);
						ImageUtils.writeChar(buffer, color, offset + 2, !swapped);
						endOffset = 4;
					}
					isFirst = false;
					continue;
				}
				// decode previous block
				final char fi = ImageUtils.readChar(buffer, offset, !swapped);
				final int count = fi & 0x3FFF;
				switch (fi & 0xC000) {
				case 0x0: // run of equal pixels
					if (transparent) { // transparent
						if (count == 0x1) { // single pixel becomes a run of distinct pixels
							ImageUtils.writeChar(buffer, '\u4001', offset, !swapped);
						}
						// close running primary and start a transparent run
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset += 4;
						ImageUtils.writeChar(buffer, '\uC001', offset, !swapped);
						endOffset = offset + 2;
						break;
					}
					final char next = ImageUtils.readChar(buffer, offset + 2, !swapped);
					if (next != color) {
						if (count == 0x1) {
							// turn into a run of two distinct pixels
							ImageUtils.writeChar(buffer, '\u4002', offset, !swapped);
							ImageUtils.writeChar(buffer, color, offset + 4, !swapped);
							endOffset = offset + 6;
							break;
						}
						// close running primary and start new
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset += 4;
						ImageUtils.writeChar(buffer, '\u0001', offset, !swapped);
						ImageUtils.writeChar(buffer, color, offset + 2, !swapped);
						endOffset = offset + 4;
						break;
					}
					// image part of current run
					if (count == 0x3FFF) {
						// close running primary and start new
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset += 4;
						ImageUtils.writeChar(buffer, '\u0001', offset, !swapped);
						ImageUtils.writeChar(buffer, color, offset + 2, !swapped);
						endOffset = offset + 4;
						break;
					}
					// longer primary
					ImageUtils.writeChar(buffer, (char) (count + 0x1), offset, !swapped);
					break;
				case 0x4000: // run of distinct pixels
					if (count < 0x2) {
						System.out.println("RLE (bug) " + count);
					}
					int end = offset + 0x2 * count;
					if (transparent) { // transparent
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset = end + 2;
						ImageUtils.writeChar(buffer, '\uC001', offset, !swapped);
						endOffset = offset + 2;
						break;
					}
					if (color == ImageUtils.readChar(buffer, end, !swapped)) {
						// carry, close secondary and start new primary
						ImageUtils.writeChar(buffer, (char) (count - 1 | 0x4000), offset, !swapped);// update old secondary
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset = end;
						ImageUtils.writeChar(buffer, '\u0002', offset, !swapped);
						ImageUtils.writeChar(buffer, color, offset + 0x2, !swapped);
						endOffset = offset + 0x4;
						break;
					}
					if (count == 0x3FFF) {
						// close secondary and start new primary
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset = endOffset;
						ImageUtils.writeChar(buffer, '\u0001', offset, !swapped);
						ImageUtils.writeChar(buffer, color, offset + 2, !swapped);
						endOffset = offset + 4;
						break;
					}
					// longer secondary
					ImageUtils.writeChar(buffer, (char) (count + 1 | 0x4000), offset, !swapped);
					ImageUtils.writeChar(buffer, color, end + 2, !swapped);
					endOffset += 2;
					break;
				case 0xC000: // run of transparent pixels
					if (transparent) { // transparent
						if (count == 0x3FFF) {
							// close suppressed and start new suppressed
							if (sanityCheck) {
								logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
							}
							offset += 0x2;
							ImageUtils.writeChar(buffer, '\uC001', offset, !swapped);
							endOffset = offset + 2;
							break;
						}
						// longer suppressed
						ImageUtils.writeChar(buffer, (char) (count + 1 | 0xC000), offset, !swapped);
						break;
					} else {
						// close suppressed and start new primary
						if (sanityCheck) {
							logRun(buffer, offset, swapped, lastPX, lastPY, x, y);
						}
						offset += 0x2;
						ImageUtils.writeChar(buffer, '\u0001', offset, !swapped);
						ImageUtils.writeChar(buffer, color, offset + 2, !swapped);
						endOffset = offset + 4;
					}
					break;
				}
				lastPX = x;
				lastPY = y;
			}
		}
		// log last run
		if (sanityCheck) {
			logRun(buffer, offset, swapped, lastPX, lastPY, w - 1, h - 1);
		}

		// now final 0xC000 code
		ImageUtils.writeChar(buffer, '\uC000', endOffset, !swapped);
		endOffset += 2;
		// copy resized buffer
		int length = (endOffset + 3) & ~3; // multiple of 4 : pad with zeroes 
		data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, endOffset);
		if (sanityCheck) {
			ImageProduct.instance.logInfo(0x9, "w*h = " + w * h);
			ImageProduct.instance.logInfo(0x9, "sum = " + totalPixels);
			ImageProduct.instance.logInfo(0x9, "size = " + (endOffset + getHeaderSize()) + " (pixels size = " + encodedSize + ")");
		}
		return true;
	}

	@Override
	public final void writeData(FileOutputStream stream) throws IOException {
		stream.write(data);
	}

	private void logRun(byte[] buffer, int offset, boolean swapped, int endX, int endY, int nextX, int nextY) {
		StringBuffer sb = new StringBuffer();
		final char fi = ImageUtils.readChar(buffer, offset, !swapped);
		final int count = fi & 0x3FFF;
		int size = 0x2;
		switch (fi & 0xC000) {
		case 0x0:
			sb.append("[EQUAL] ");
			size += 0x2;
			break;
		case 0x4000:
			sb.append("[ALONE] ");
			size += 0x2 * count;
			break;
		case 0xC000:
			sb.append("[EMPTY] ");
			break;
		default:
			throw new IllegalArgumentException();
		}
		sb.append(count);
		sb.append(" pixel");
		sb.append(count == 1 ? "" : "s");
		sb.append(": ");
		sb.append("(");
		sb.append(lastX);
		sb.append(",");
		sb.append(lastY);
		sb.append(") to (");
		sb.append(endX);
		sb.append(",");
		sb.append(endY);
		sb.append(")");
		sb.append(" => size = ");
		sb.append(size);
		sb.append(" bytes");
		ImageProduct.instance.logInfo(0x9, sb.toString());
		lastX = nextX;
		lastY = nextY;
		totalPixels += count;
		encodedSize += size;
	}

}
