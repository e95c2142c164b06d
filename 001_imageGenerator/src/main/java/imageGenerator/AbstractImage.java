/*
 * Loads a source image from a class-path root and writes it to its path plus "_raw": a header
 * padded to a multiple of 4 bytes, then the subclass's encoded data. configure must succeed first,
 * since it sets image, width, height and both paths used by prepare and the name getters. The
 * header stores width and height as 16-bit values in the display's byte order, then the format
 * code and a flags byte.
 */
package imageGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Base of the images read with {@link ImageIO} and written as raw files: a
 * header followed by the encoded data.
 */
public abstract class AbstractImage implements ImageEncoder {

	public final AbstractDecoder display;
	private String fileName;
	private String filePath;
	public int width, height;
	protected BufferedImage image;

	public AbstractImage(AbstractDecoder display) {
		this.display = display;
	}

	@Override
	public boolean configure(String path, ClassPathRoot[] roots) {
		// Only the first root containing the path is tried; if that image cannot be read, later
		// roots are not consulted.
		for (ClassPathRoot r : roots) {
			if (r.contains(path)) {
				InputStream stream = r.openStream(path);
				try {
					image = ImageIO.read(stream);
					// no reader for this format
					if (image == null) {
						return false;
					}
					width = image.getWidth();
					height = image.getHeight();
					fileName = path;
					filePath = r.getPath(path);
					return true;
				} catch (IOException e) {
					return false;
				} finally {
					try {
						stream.close();
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		}
		return false;
	}

	@Override
	public final void prepare(GeneratorOptions options, ErrorListener reporter) {
		int hs = getHeaderSize();
		// Rounds the header up to a multiple of 4: the default 6 bytes give an 8-byte buffer whose
		// last 2 bytes stay zero.
		byte[] buffer = new byte[(hs + 3) & ~3];
		writeHeader(buffer);
		FileOutputStream out = null;
		try {
			String path = filePath;
			try {
				String of = options.outputFolder;
				// With an output folder, the file goes under it at its class-path relative name;
				// otherwise it is written next to the source file.
				if (of != null && of.length() > 0) {
					path = new File(of, fileName).getAbsolutePath();
				}
				File dir = new File(path).getParentFile();
				dir.mkdirs();
				out = new FileOutputStream(path + "_raw");
				out.write(buffer);
				writeData(out);
				out.flush();
			} catch (IOException exception) {
				// Write failures are reported to the listener rather than thrown, and the stream
				// is still closed below.
				reporter.report(new ErrorMessage().withPath(path + "_raw"));
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}

	@Override
	public final String getDisplayName() {
		return fileName;
	}

	@Override
	public final String getFileExtension() {
		return fileName + "_raw";
	}

	/*
	 * Subclasses writing
	 */

	protected int getHeaderSize() {
		return 0x6;
	}

	protected void writeHeader(byte[] buffer) {
		// The char cast keeps the low 16 bits, so a width of 70000 is stored as 4464.
		ImageUtils.writeChar(buffer, (char) width, 0x0, display.bigEndian);
		ImageUtils.writeChar(buffer, (char) height, 0x2, display.bigEndian);
		buffer[0x4] = (byte) getFormat();
		// Bit 0x1 of the flags byte is always set; bit 0x2 below carries isPacked, and subclasses
		// may set more bits after this call.
		buffer[0x5] = (byte) (buffer[0x5] | 0x1);
		buffer[0x5] = ImageUtils.applyBitMask(buffer[0x5], 0x2, isPacked());
	}

	protected abstract int getFormat();

	protected abstract void writeData(FileOutputStream stream) throws IOException;

	protected abstract boolean isPacked();

}
