/*
 * Checks the generator's output bytes and its list of produced files through three entry points.
 * These are a child JVM running the command-line class, an in-process ImageProduct fed the same
 * arguments, and Ant projects running the example build file or one written per test. The expected
 * raw files are shared constants, so each entry point must produce the same bytes. Two small
 * extension classes act as a generic and a custom display and are named to the tool by class name.
 */
package com.fenreren.generator.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenreren.microej.microui.image.CustomDisplayExtension;
import com.fenreren.microej.microui.image.GenericDisplayExtension;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The image generator's jobs from their starts: the command line, the Ant task and the display
 * extensions, on the README's example (examples/imagegen).
 */
class ImageGeneratorBatchTest {

	static final String EXAMPLE = "examples/imagegen";

	/** a.png (red, green, blue / transparent, white, black) in RGB565, then b.png in A4. */
	static final String A_RGB565 = "0300020004070000" + "00f8e0071f000000ffff0000";
	static final String B_A4 = "0600020007210000" + "0fff00f0000f";

	@TempDir
	Path out;

	static String hex(Path file) throws Exception {
		return HexFormat.of().formatHex(Files.readAllBytes(file));
	}

	/** Runs the command line in its own JVM; returns its exit status and output. */
	static Object[] batch(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ImageGeneratorBatch.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		return new Object[] { p.waitFor(), output };
	}

	@Test
	void commandLineConvertsTheListedImages() throws Exception {
		Object[] r = batch("-classpath", EXAMPLE, "-list", EXAMPLE + "/images.list", "-pathSeparator", ";",
				"-endianness", "little", "-bpp", "16", "-layout", "xy", "-pixel", "4", "-outputFolder", out.toString(),
				"-outputFile", out + "/images.properties");
		assertEquals(0, r[0], (String) r[1]);
		assertEquals(A_RGB565, hex(out.resolve("img/a.png_raw")));
		assertEquals(B_A4, hex(out.resolve("img/b.png_raw")));
		// Each produced file is followed by the separator given with -pathSeparator, here b before
		// a; trim drops the line end.
		assertEquals("images.resources=img/b.png_raw;img/a.png_raw;", Files.readString(out.resolve("images.properties")).trim());
	}

	@Test
	void errorsGiveTheToolsTextsAndStatus1() throws Exception {
		// Both bad options are reported in the same run, which still ends with status 1.
		Object[] r = batch("-endianness", "middle", "-bpp", "", "-list", "x.list");
		assertEquals(1, r[0]);
		assertTrue(((String) r[1]).contains("ERROR: Specified endianness is invalid: 'middle'."), (String) r[1]);
		assertTrue(((String) r[1]).contains("ERROR: Specified bpp is invalid: ''."), (String) r[1]);

		Path list = Files.writeString(out.resolve("bad.list"), "img/a.png:FOO\nimg/none.png:A8\n");
		r = batch("-classpath", EXAMPLE, "-list", list.toString(), "-endianness", "big", "-bpp", "16", "-layout", "yx");
		assertEquals(1, r[0]);
		// Column 11 is where the format field starts, after the 10 characters of img/a.png:; the
		// missing file is reported at column 1.
		assertTrue(((String) r[1]).contains("bad.list:1:11: ERROR: Invalid image format."), (String) r[1]);
		assertTrue(((String) r[1]).contains("bad.list:2:1: ERROR: Invalid image path"), (String) r[1]);

		r = batch("-classpath", EXAMPLE, "-list", list.toString(), "-endianness", "big", "-bpp", "16", "-layout", "yx",
				"-extension", "no.Such");
		assertEquals(1, r[0]);
		assertTrue(((String) r[1]).contains("ERROR: Class 'no.Such' is invalid"), (String) r[1]);
	}

	@Test
	void aContinuedLineBeforeABlankLineEndsItsEntry() throws Exception {
		// The backslash joins the first line to the blank one after it, which ends that entry, so
		// b.png is still read as its own entry and both files match the command-line output.
		generate("img/a.png:RGB565\\\n\nimg/b.png:A4\n", "-bpp", "16", "-pixel", "4", "-outputFolder", out.toString());
		assertEquals(A_RGB565, hex(out.resolve("img/a.png_raw")));
		assertEquals(B_A4, hex(out.resolve("img/b.png_raw")));
	}

	@Test
	void antTaskRunsTheExampleBuildFile() throws Exception {
		Project project = new Project();
		project.init();
		project.setBaseDir(new File(EXAMPLE).getAbsoluteFile());
		// Output reaches the temporary folder only through the user property gen, which the
		// example build file uses.
		project.setUserProperty("gen", out.toString());
		ProjectHelper.configureProject(project, new File(EXAMPLE, "build.xml"));
		project.executeTarget("images");
		assertEquals(A_RGB565, hex(out.resolve("img/a.png_raw")));
		assertEquals(B_A4, hex(out.resolve("img/b.png_raw")));
		assertEquals("images.resources=img/b.png_raw;img/a.png_raw;", Files.readString(out.resolve("images.properties")).trim());

		ImageGeneratorTask task = new ImageGeneratorTask();
		task.setProject(project);
		task.setList(out + "/none.list");
		// A task given only a missing list fails with the generic message.
		assertEquals("Terminated with errors", assertThrows(BuildException.class, task::execute).getMessage());
	}

	/** Runs the task in Ant on a list with one missing image, expecting the given nested errors. */
	void runExpecting(String errors) throws Exception {
		// One listed image is missing, so the run reports exactly one error, which the nested
		// errorTaskContainer compares with the declared error elements.
		Path list = Files.writeString(out.resolve("bad.list"), "img/a.png:RGB565\nimg/none.png:A8\n");
		Path build = Files.writeString(out.resolve("build.xml"), "<project default='t'><target name='t'>"
				+ "<taskdef name='imagegen' classname='" + ImageGeneratorTask.class.getName() + "'/>"
				+ "<imagegen classpath='" + new File(EXAMPLE).getAbsolutePath() + "' list='" + list + "' endianness='little'"
				+ " bpp='16' layout='xy' outputdirectory='" + out + "'><errorTaskContainer category='ERROR'>" + errors
				+ "</errorTaskContainer></imagegen></target></project>");
		Project project = new Project();
		project.init();
		ProjectHelper.configureProject(project, build.toFile());
		project.executeTarget("t");
	}

	@Test
	void antTaskPassesWhenItsErrorsAreTheExpectedOnes() throws Exception {
		runExpecting("<error/>");
	}

	@Test
	void antTaskFailsWhenItsErrorsAreNotTheExpectedOnes() throws Exception {
		BuildException e = assertThrows(BuildException.class, () -> runExpecting("<error/><error/>"));
		// The container's complaint reaches the test as the cause of Ant's BuildException.
		assertEquals("Too many declared expected errors", e.getCause().getMessage());
	}

	/** Display color = the top 16 bits of the ARGB color. */
	public static class AlphaRedDisplay implements GenericDisplayExtension {
		@Override
		public int convertARGBColorToDisplayColor(int argb) {
			// The unsigned shift keeps the alpha and red bytes: 0xFFFF0000 gives 0xFFFF and
			// 0xFF00FF00 gives 0xFF00.
			return argb >>> 16;
		}
	}

	/** Encodes entries whose format field is MINE as: width, height, number of fields. */
	public static class MineDisplay implements CustomDisplayExtension {
		@Override
		public boolean canEncodeImage(String path, String[] fields) {
			return fields[1].equals("MINE");
		}

		@Override
		public byte[] encodeImage(BufferedImage image, String[] fields) {
			// For img/a.png:MINE:x this is 3, 2 and 3 fields.
			return new byte[] { (byte) image.getWidth(), (byte) image.getHeight(), (byte) fields.length };
		}
	}

	static ImageProduct generate(String list, String... options) throws Exception {
		// The list goes to a temporary file, and the options are parsed as the command line's
		// would be, with little-endian and xy as the defaults; the product is returned so that its
		// reporter can be read.
		Path listFile = Files.writeString(Files.createTempFile("images", ".list"), list);
		List<String> args = new ArrayList<>(Arrays.asList("-classpath", EXAMPLE, "-list", listFile.toString(), "-endianness", "little", "-layout", "xy"));
		args.addAll(Arrays.asList(options));
		ImageProduct product = new ImageProduct();
		product.getOptions().parseArguments(args.toArray(new String[0]));
		product.run();
		return product;
	}

	@Test
	void displayExtensionsEncodeDisplayImages() throws Exception {
		String generic = AlphaRedDisplay.class.getName();
		generate("img/a.png:DISPLAY", "-bpp", "16", "-extension", generic, "-outputFolder", out.toString());
		// Written little-endian: red ffff, green and blue both 00ff since their top bytes give
		// 0xFF00, transparent 0000, white ffff, black 00ff.
		assertEquals("0300020000030000" + "ffff00ff00ff0000ffff00ff", hex(out.resolve("img/a.png_raw")));
		// 4 bpp: two vertical neighbours per byte, the lower y in the low bits
		generate("img/a.png:DISPLAY", "-bpp", "4", "-extension", generic, "-outputFolder", out.toString());
		assertEquals("0300020000030000" + "0ff00000", hex(out.resolve("img/a.png_raw")));

		String mine = MineDisplay.class.getName();
		generate("img/a.png:MINE:x", "-bpp", "0", "-extension", mine, "-outputFolder", out.toString());
		assertEquals("03000200ff030000" + "030203", hex(out.resolve("img/a.png_raw")));
		ImageProduct refused = generate("img/b.png:OTHER", "-bpp", "0", "-extension", mine, "-outputFolder", out.toString());
		// MineDisplay refuses OTHER, so nothing is encoded and the reporter's first record holds
		// the message.
		assertEquals("This screen does not support the specified format.", refused.getReporter().records[0].getMessage());
	}
}
