import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Loads and draws images through the simulator's display natives, as the application side calls
 * them, and flushes: the stand-in front panel writes the screen to the PNG file named by the
 * property frontpanel.display.png. A PNG and a 1-bit BMP are made here; each argument names a
 * static raw image made by the image generator (see README.md for the properties).
 */
public class NativeImages {

	public static void main(String[] args) throws IOException {
		int gc = NSystemDisplay.initAndGetNextGraphicsContextId(0);
		NSystemDisplay.setAvailableColor(gc, 0xFFFFFFFF);
		NSystemDisplay.drawRect(gc, 0, 0, NSystemDisplay.getWidth(gc), NSystemDisplay.getHeight(gc), 1);

		// A 32x24 RGBA PNG, its right half half-transparent, and a 1-bit BMP, loaded from bytes.
		BufferedImage argb = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 24; y++) {
			for (int x = 0; x < 32; x++) {
				argb.setRGB(x, y, (x < 16 ? 0xFF : 0x80) << 24 | (x * 8) << 16 | (y * 10) << 8 | 0xC0);
			}
		}
		int png = load(argb, "png");
		BufferedImage bits = new BufferedImage(24, 12, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 24; x++) {
				bits.getRaster().setSample(x, y, 0, (x / 4 + y / 4) & 1);
			}
		}
		int bmp = load(bits, "bmp");
		System.out.println("png " + png + " (" + NSystemDisplay.getWidth(png) + "x" + NSystemDisplay.getHeight(png) + "), bmp " + bmp
				+ ", transparent " + NSystemDisplay.isTransparent(png));

		// Whole image, a region of it, mirrored, scaled, rotated, mapped on a quad.
		NSystemDisplay.drawRegion(png, 0, 0, 32, 24, gc, 10, 10, 255, true);
		NSystemDisplay.drawRegion(png, 8, 8, 16, 8, gc, 50, 10, 255, true);
		NSystemDisplay.drawImageWithTransformation(png, gc, 0, 0, 32, 24, 80, 10, 3, 255, true);
		NSystemDisplay.drawRegion(bmp, 0, 0, 24, 12, gc, 120, 10, 255, true);
		NSystemDisplay.drawScaledImage(png, gc, 10, 40, 2.0F, 255, false);
		NSystemDisplay.drawScaledImage(png, gc, 80, 40, 0.5F, 255, false);
		NSystemDisplay.drawScaledImage(bmp, gc, 110, 40, 3.0F, 255, false);
		NSystemDisplay.drawImageWithRotation(png, 20, 110, gc, 36, 122, 30, 255, true, false, false);
		NSystemDisplay.drawImageWithRotation(png, 80, 110, gc, 96, 122, 45, 255, false, false, false);
		NSystemDisplay.drawDeformedImage(png, gc, new int[] { 140, 100, 200, 110, 190, 150, 130, 140 });

		// ARGB pixels drawn at half opacity, read back, and the pixel under them.
		int[] pixels = new int[20 * 10];
		java.util.Arrays.fill(pixels, 0x80FF0000);
		NSystemDisplay.drawARGB(gc, pixels, 0, 20, 160, 20, 20, 10);
		NSystemDisplay.getARGB(gc, pixels, 0, 20, 160, 20, 20, 10);
		System.out.println("ARGB read back " + Integer.toHexString(pixels[0]) + ", readPixel " + Integer.toHexString(NSystemDisplay.readPixel(gc, 12, 12)));

		// An offscreen: drawn into, then drawn on the screen; a converted copy of a region.
		int offscreen = NSystemDisplay.openOffScreen(40, 30, 2);
		NSystemDisplay.setAvailableColor(offscreen, 0xFF2040FF);
		NSystemDisplay.drawRect(offscreen, 0, 0, 40, 30, 1);
		NSystemDisplay.setAvailableColor(offscreen, 0xFFFFFF00);
		NSystemDisplay.fillCircle(offscreen, 10, 5, 20);
		NSystemDisplay.drawRegion(offscreen, 0, 0, 40, 30, gc, 10, 160, 255, true);
		int copy = NSystemDisplay.convertImage(png, 0, 0, 16, 12, 4);
		NSystemDisplay.drawRegion(copy, 0, 0, 16, 12, gc, 60, 160, 255, true);

		// Static raw images of the image generator; alpha-only ones are drawn in the current colour.
		NSystemDisplay.setAvailableColor(gc, 0xFF008000);
		int y = 200;
		for (String path : args) {
			byte[] name = path.getBytes();
			int[] format = { -1 };
			int raw = NSystemDisplay.loadImageFromPath(name, name.length, false, false, format);
			System.out.println(path + ": " + raw + ", format " + format[0]);
			if (raw >= 0) {
				NSystemDisplay.drawRegion(raw, 0, 0, NSystemDisplay.getWidth(raw), NSystemDisplay.getHeight(raw), gc, 10, y, 255, true);
				y += NSystemDisplay.getHeight(raw) + 4;
			}
		}
		byte[] missing = "/no/such.png".getBytes();
		System.out.println("missing path: " + NSystemDisplay.loadImageFromPath(missing, missing.length, true, false, new int[] { -1 }));

		// A flying image over the screen, moved once; the buffer keeps what it covers.
		int buffer = NSystemDisplay.openOffScreen(32, 24, 2);
		NSystemDisplay.openFlyingImage(buffer, png, 0);
		NSystemDisplay.changeBackground(gc, true);
		NSystemDisplay.setFlyingImagePosition(buffer, 150, 160);
		NSystemDisplay.showFlyingImage(buffer, true);
		NSystemDisplay.changeBackground(gc, false);
		NSystemDisplay.changeBackground(gc, true);
		NSystemDisplay.setFlyingImagePosition(buffer, 170, 190);
		NSystemDisplay.changeBackground(gc, false);
		System.out.println("flying image shown " + NSystemDisplay.isShownFlyingImage(buffer));

		System.out.println("collide " + NSystemDisplay.collidesWith(png, 0, 0, 32, 24, bmp, 20, 10, 0, 0, 24, 12, 0) + ", apart "
				+ NSystemDisplay.collidesWith(png, 0, 0, 32, 24, bmp, 40, 10, 0, 0, 24, 12, 0));
		NSystemDisplay.flushScreen(gc);
	}

	private static int load(BufferedImage image, String type) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, type, out);
		byte[] bytes = out.toByteArray();
		return NSystemDisplay.loadImageFromBytes(bytes, 0, bytes.length, new int[] { -1 });
	}
}
