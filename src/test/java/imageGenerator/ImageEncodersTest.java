/*
 * Runs the image generator end to end on small PNGs and compares each produced _raw file, as hex,
 * with expected bytes; it also drives the list parser and option parser directly. convert writes a
 * one-entry list into the per-test folder, gives the generator the class-path, list and output
 * folder arguments, then the test's own options, runs it and reads back the file named after the
 * entry's path with _raw appended. Entries have the form path:format, and only the part before the
 * first colon names the output.
 */
package imageGenerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.generator.image.ImageProduct;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The rules the image generator rests on: the byte layout of each format, list parsing, options
 * and class-path roots.
 */
class ImageEncodersTest {

	/**
	 * JUnit gives each test a fresh empty folder, which holds the list, any generated input and
	 * every output file.
	 */
	@TempDir
	Path out;

	/** Converts one entry of the example's images; returns the _raw file in hex. */
	String convert(String classPath, String entry, String... options) throws Exception {
		Path list = Files.writeString(out.resolve("images.list"), entry);
		String[] args = { "-classpath", classPath, "-list", list.toString(), "-outputFolder", out.toString() };
		ImageProduct product = new ImageProduct();
		product.getOptions().parseArguments(args);
		// The format options are parsed in a second call onto the same options object, after the
		// fixed arguments.
		product.getOptions().parseArguments(options);
		product.run();
		// A reported error fails the test here, rather than later through a missing output file.
		assertFalse(product.getReporter().hasErrors());
		// For the entry "img/a.png:RLE1" this reads out/img/a.png_raw.
		return HexFormat.of().formatHex(Files.readAllBytes(out.resolve(entry.split(":")[0] + "_raw")));
	}

	// a.png: red, green, blue / transparent, white, black; b.png: black and white, BWBBW / WBWWB
	@ParameterizedTest
	@CsvSource({
		"a.png:ARGB8888,  little, xy, 2, 0300020002030000 0000ffff00ff00ffff0000ff00000000ffffffff000000ff",
		"a.png:RGB888,    little, xy, 2, 0300020003050000 0000ff00ff00ff0000000000ffffff000000",
		"a.png:RGB565,    little, xy, 2, 0300020004050000 00f8e0071f000000ffff0000",
		"a.png:RGB565,    big,    yx, 4, 0003000204070000 f800000007e0ffff001f0000",
		"a.png:DISPLAY,   little, xy, 4, 0300020004070000 00f8e0071f000000ffff0000",
		"a.png:ARGB1555,  little, xy, 2, 0300020005010000 00fce0831f800000ffff0080",
		"a.png:ARGB4444,  little, xy, 6, 0300020006030000 00fff0f00ff00000ffff00f0",
		"a.png:LRGB888,   little, xy, 2, 0400020009850304 0000ff00ff00ff0000000000ffffff 10024303",
		"a.png:LRGB888,   little, yx, 2, 0300020009050304 0000ff00000000ff00ffffffff0000 103214",
		"a.png:LARGB8888, little, xy, 2, 0400020009810205 0000ffff00ff00ffff0000ff00000000ffffffff000000ff 10024305",
		"a.png:RLE1,      big,    xy, 4, 0003000201030000 4003f80007e0001fc0014002ffff0000c0000000",
		"b.png:A8,        little, xy, 2, 0500020008010000 ff00ffff0000ff0000ff",
		"b.png:A8,        little, yx, 2, 0500020008010000 ff0000ffff00ff0000ff",
		"b.png:A4,        little, xy, 2, 0600020007210000 0fff00f0000f",
		"b.png:A2,        little, xy, 2, 080002000b610000 f3000c03",
		"b.png:A1,        little, xy, 2, 080002000c610000 0d12",
		"b.png:A1,        big,    xy, 2, 000800020c610000 b048",
		"b.png:A1,        little, yx, 2, 050008000c410000 0102010102",
	})
	void formatLayouts(String entry, String endianness, String layout, String pixel, String expected) throws Exception {
		// Every case runs with -bpp 16, and its list entry is the image path under img/ followed
		// by its format.
		assertEquals(expected.replace(" ", ""), convert("examples/imagegen", "img/" + entry, "-endianness", endianness,
				"-bpp", "16", "-layout", layout, "-pixel", pixel));
	}

	@Test
	void rleSplitsLongTransparentRuns() throws Exception {
		// 0x4002 is 16386 pixels, 0x3FFF + 3, and a new TYPE_INT_ARGB image is all zero, so every
		// pixel is fully transparent.
		BufferedImage image = new BufferedImage(0x4002, 1, BufferedImage.TYPE_INT_ARGB);
		// The temporary folder itself then serves as the class-path root.
		ImageIO.write(image, "png", out.resolve("t.png").toFile());
		// 0x3FFF transparent pixels, then 3 more, then the end code
		assertEquals("4002000101010000" + "ffffc003c0000000",
				convert(out.toString(), "t.png:RLE1", "-endianness", "big", "-bpp", "16", "-layout", "xy"));
	}

	@Test
	void imagesAreFoundInJarRoots() throws Exception {
		// A jar is a zip archive, so the generator must find img/b.png inside the archive given as
		// the class path.
		File jar = out.resolve("images.jar").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("img/b.png"));
			zip.write(Files.readAllBytes(Path.of("examples/imagegen/img/b.png")));
		}
		// These are the same bytes as the A8 little xy case above, so a jar root yields the same
		// image as a folder root.
		assertEquals("0500020008010000" + "ff00ffff0000ff0000ff",
				convert(jar.getPath(), "img/b.png:A8", "-endianness", "little", "-bpp", "16", "-layout", "xy"));
	}

	@Test
	void listLines() {
		// Covers comment lines, a blank line, CRLF endings, spaces around path and format, a
		// backslash continuing an entry on the next line, an indented comment and a last line with
		// no newline.
		String text = "# comment\r\n\r\n /img/a.png : A8 \r\nimg/b.png:\\\n  RLE1\n  # comment\nc.png";
		ParsedEntry[] entries = new ListEntryParser(new SourceContent("l", text.toCharArray())).parseEntries(new ErrorReporter(),
				new ClassPathRoot[0]);
		// Comment and blank lines produce no entry, leaving three.
		assertEquals(3, entries.length);
		assertArrayEquals(new String[] { "/img/a.png", "A8" }, entries[0].getPaths());
		// The start is an offset into the whole text, so the CR and LF characters of the lines
		// above count toward 26.
		assertEquals(26, entries[0].getLocations()[1].start);
		assertArrayEquals(new String[] { "img/b.png", "RLE1" }, entries[1].getPaths());
		assertArrayEquals(new String[] { "c.png" }, entries[2].getPaths());
		// It takes the path array and returns the first path without its leading slash.
		assertEquals("img/a.png", AbstractEntryParser.stripLeadingSlash(entries[0].getPaths()));
	}

	@Test
	void optionValuesAreNotReadAsOptions() {
		GeneratorOptions options = new GeneratorOptions();
		// An option that takes a value consumes the next argument even when it starts with a dash,
		// so -verbose becomes the output file and -h the list file.
		assertTrue(options.parseArguments(new String[] { "-outputFile", "-verbose", "-list", "-h", "-pathSeparator", " ; ", "-bpp", "8" }));
		assertEquals("-verbose", options.outputFile);
		// -verbose was consumed as a value, so the verbose level stays 0.
		assertEquals(0, options.verboseLevel);
		assertEquals("-h", options.listFile);
		// The separator value " ; " is trimmed to its single character.
		assertEquals(';', options.pathSeparator);
		assertEquals("8", options.bpp);
		// A lone -h makes parseArguments return false.
		assertFalse(options.parseArguments(new String[] { "-h" }));
	}
}
