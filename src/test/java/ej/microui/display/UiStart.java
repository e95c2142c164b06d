package ej.microui.display;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Starts the display stack once a JVM, with its resources in a temporary folder, and reads the
 * flushed screen.
 */
final class UiStart {

	static Path resources;
	static File screen;

	static Display start() throws IOException {
		if (resources == null) {
			resources = Files.createTempDirectory("ui");
			screen = File.createTempFile("screen", ".png");
			System.setProperty("arch.endianness", "little");
			System.setProperty("hil.resources", resources.toString());
			System.setProperty("frontpanel.display.png", screen.getPath());
			System.setProperty("frontpanel.fonts.internal.list", "fonts/small.fnt");
			System.setProperty("hil.external.resources", resources.resolve("external").toString());
			System.setProperty("frontpanel.images.static.list", "img/raw.png_raw;img/external.png_raw");
			System.setProperty("com.fenreren.microbsp.microui.image.decoder.png", "true");
			System.setProperty("com.fenreren.microbsp.microui.io.display.layout", "true");
			System.setProperty("com.fenreren.microbsp.microui.io.display.pumpSize", "20");
			Files.createDirectories(resources.resolve("img"));
			Files.createDirectories(resources.resolve("external/img"));
		}
		return Display.getDefaultDisplay();
	}

	static BufferedImage screen() throws IOException {
		return ImageIO.read(screen);
	}

	/** A w x h PNG: opaque colours, the last column half transparent. */
	static byte[] png(int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, (x == w - 1 ? 0x80 : 0xFF) << 24 | (x * 40) << 16 | (y * 40) << 8 | 0x30);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void write(String path, byte[] bytes) throws IOException {
		Files.write(resources.resolve(path), bytes);
	}

	/** Clears the display's top left 100 x 100 pixels to white. */
	static GraphicsContext clear(Display display) {
		GraphicsContext g = display.getNewExplicitFlush();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 100, 100);
		g.setColor(0);
		return g;
	}

	/** The box [x, y, right, bottom) of the pixels that are not white in the top left 100 x 100. */
	static int[] ink(GraphicsContext g) {
		int[] argb = new int[100 * 100];
		new GraphicsContext(null, g.sd).getARGB(argb, 0, 100, 0, 0, 100, 100);
		int[] box = { 100, 100, -1, -1 };
		for (int i = 0; i < argb.length; i++) {
			if (argb[i] != 0xFFFFFFFF) {
				box[0] = Math.min(box[0], i % 100);
				box[1] = Math.min(box[1], i / 100);
				box[2] = Math.max(box[2], i % 100 + 1);
				box[3] = Math.max(box[3], i / 100 + 1);
			}
		}
		return box;
	}
}
