package com.fenreren.microui.generators.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenreren.generator.image.ImageProduct;
import com.fenreren.microej.microui.image.GenericDisplayExtension;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Without -extension, the display extensions are those that microuiGeneratorExtensionFactory.properties
 * files on the tool's class path name: this package's MicroUIGeneratorExtension + the value of "suffix".
 */
class MicroUIGeneratorExtensionTest {

	/** Display color = RGB888. */
	public static class Rgb implements GenericDisplayExtension {
		@Override
		public int convertARGBColorToDisplayColor(int argb) {
			return argb & 0xFFFFFF;
		}
	}

	@Test
	void extensionsDeclaredOnTheClassPathAreLoaded(@TempDir Path out) throws Exception {
		Path classes = Path.of(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		Path factory = Files.writeString(classes.resolve("microuiGeneratorExtensionFactory.properties"), "suffix=Test$Rgb\n");
		try {
			Path list = Files.writeString(out.resolve("images.list"), "img/a.png:DISPLAY");
			ImageProduct product = new ImageProduct();
			product.getOptions().parseArguments(new String[] { "-classpath", "examples/imagegen", "-list", list.toString(),
					"-endianness", "big", "-bpp", "24", "-layout", "yx", "-outputFolder", out.toString() });
			product.run();
		} finally {
			Files.delete(factory);
		}
		// columns: red, transparent / green, white / blue, black
		assertEquals("0003000200070000" + "ff0000" + "000000" + "00ff00" + "ffffff" + "0000ff" + "000000" + "0000",
				HexFormat.of().formatHex(Files.readAllBytes(out.resolve("img/a.png_raw"))));
	}
}
