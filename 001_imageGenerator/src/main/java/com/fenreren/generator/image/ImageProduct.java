package com.fenreren.generator.image;

import com.fenreren.generator.ResourcesProduct;
import com.fenreren.microej.microui.image.CustomDisplayExtension;
import com.fenreren.microej.microui.image.GenericDisplayExtension;
import com.fenreren.product.ProductOptions;

import imageGenerator.A8Encoder;
import imageGenerator.AbstractDecoder;
import imageGenerator.AbstractDisplayImage;
import imageGenerator.Argb8888Encoder;
import imageGenerator.BitDepth;
import imageGenerator.Bit1Encoder;
import imageGenerator.DisplayFormatDecoder;
import imageGenerator.ErrorConfig;
import imageGenerator.ErrorListener;
import imageGenerator.ErrorMessage;
import imageGenerator.ErrorReporter;
import imageGenerator.ExtensionList;
import imageGenerator.ExtensionLoader;
import imageGenerator.GenericDisplayImage;
import imageGenerator.GeneratorOptions;
import imageGenerator.ImageEncoder;
import imageGenerator.ImageEncoderFactory;
import imageGenerator.ImageUtils;
import imageGenerator.InvalidExtensionException;
import imageGenerator.MicroUIErrorReporter;
import imageGenerator.BitPackedEncoder;
import imageGenerator.ParsedEntry;
import imageGenerator.Rgb888Encoder;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This product generates images in several formats.
 */
public final class ImageProduct extends ResourcesProduct {


	/** Reference on instance of the class */
	public static ImageProduct instance;

	private AbstractDecoder[] units;

	public ImageProduct() {
		// Every construction overwrites the static reference, so it points to the most recently
		// created product.
		ImageProduct.instance = this;
	}

	/**
	 * Creates a reporter appropriate to the product
	 * 
	 * @return an ErrorReporter
	 */
	@Override
	public final ErrorReporter createReporter() {
		return new MicroUIErrorReporter();
	}


	/**
	 * Creates  options for MicroUI generator.
	 * @return the object storing options.
	 * @see imageGenerator.ImageOptions
	 */
	@Override
	public final ProductOptions createOptions (){
		return new GeneratorOptions();
	}
	

	@Override
	public final void run() {
		try {
			// print product starting info
			this.printBanner();

			// generation format selection
			boolean bigEndian;
			int bpp;
			boolean isxy;
			// check options
			logInfo(8, "check endianness");
			// printBanner above must stay first, because it sets the class-path roots that
			// buildDescription reads.
			bigEndian = this.readEndianness();
			logInfo(8, "check bpp");
			bpp = this.readBpp();
			isxy = false;
			// With bpp 0 the layout stays YX, and an invalid layout value goes unreported.
			if (bpp != 0) {
				logInfo(8, "check layout");
				isxy = this.readLayout();
			}
			// All option checks run before this test, so one run reports every bad option.
			if (this.reporter.hasErrors()) {
				// errors - do nothing
				return;
			}

			// create the encoders depending on the parameter
			this.units = this.createUnits(bigEndian, bpp, isxy);
			if (this.reporter.hasErrors()) {
				// errors - do nothing
				return;
			}

			// Build list according to all parsed files
			ParsedEntry[] fileEntry = this.buildDescription();

			ImageEncoder[] encoders = null;
			if (fileEntry != null) {
				
				ErrorListener defaultErrorListener = (ErrorListener) this.reporter;
				// Only the first unit is handed to the encoders; any others are built and checked
				// but not used.
				encoders = new ImageUtils(defaultErrorListener).buildAll(fileEntry, this.units[0]);
			}

			// A null description (already reported) or an empty encoder array ends the run without
			// writing the list.
			if (this.reporter.hasErrors() || encoders == null
					|| encoders.length == 0) {
				// errors - do nothing
				return;
			}
			
			// start the encoder
			for (int i = encoders.length; --i >= 0;) {
				// Encoders run from last to first. One whose encode fails is nulled so that
				// writeResourceList skips it.
				ImageEncoder encoder = encoders[i];
				
				if (null != encoder) {
					// prepare encoder
					if (encoder.encode ((ErrorListener) this.reporter))
					{
						// prepare is only called after encode has succeeded.
						encoder.prepare((GeneratorOptions)this.options, (ErrorListener) this.reporter);
						this.logInfo (1, "Generation of "+ encoder.getDisplayName() + " done.");
					}
					else
					{
						encoders [i] = null;
					}
				}
			}
			// errors - do nothing
			if (this.reporter.hasErrors()) {
				return;
			}

			this.writeResourceList(encoders);

		} catch (RuntimeException re) {
			// Last barrier before crashing: report an internal error.
			ErrorMessage m = new ErrorMessage();

			// Any RuntimeException ends up here, so run never throws one; the stack trace is
			// printed as well.
			m.code = 0;
			this.reporter.report(m);
			// print stack trace to be sure it can be used as helper for
			// developer
			re.printStackTrace();
		}
	}



	/**
	 * Initializes the encoders based on the generator options.
	 * 
	 * @param isBigEndian
	 * @param bpp
	 *            the bit depth of the created images
	 * @param isXY
	 * @return the encoders to use
	 */
	private AbstractDecoder[] createUnits(boolean isBigEndian, int bpp,
			boolean isXY) {
		Object[] instances = findExtensions();
		if (instances == null) {
			// the class given by the extension option cannot be instantiated
			ErrorMessage m = new ErrorMessage();
			m.code = 9;
			m.args = new String[] { ((GeneratorOptions) options).extension };
			reporter.report(m);
			return null;
		}

		int nbExtensions = instances.length;

		if (nbExtensions == 0) {
			ErrorMessage m = new ErrorMessage(false);

			m.code = 8;
			reporter.report(m);

			return null;
		}

		// One exception instance names the extension type expected for this bpp: custom for 0,
		// generic otherwise. It is thrown for every mismatching extension.
		InvalidExtensionException invalidExtensionException = new InvalidExtensionException();

		if (bpp == 0) {
			invalidExtensionException.addClass(CustomDisplayExtension.class);
		} else {
			invalidExtensionException.addClass(GenericDisplayExtension.class);
		}

		ExtensionList list = new ExtensionList();

		// Extensions are visited from last to first.
		for (int index = instances.length; --index >= 0;) {
			Object extension = instances[index];

			String name = extension.getClass().getSimpleName();

			try {
				AbstractDecoder decoder;

				if (extension instanceof GenericDisplayExtension) {
					GenericDisplayExtension genericDisplayExtension = (GenericDisplayExtension) extension;

					AbstractDisplayImage encoder;
					// Bpp 1, 2 and 4 share the packed encoder, and 3 maps to Bit1Encoder. Bpp 0
					// has no case and falls into default.
					switch (bpp) {
					case 1:
					case 2:
					case 4:
						encoder = new BitPackedEncoder(
								genericDisplayExtension, isBigEndian, bpp, isXY);
						break;
					case 3:
						encoder = new Bit1Encoder(genericDisplayExtension,
								isBigEndian, isXY);
						break;
					case 8:
						encoder = new A8Encoder(genericDisplayExtension,
								isBigEndian, isXY);
						break;
					case 16:
						encoder = new GenericDisplayImage(
								genericDisplayExtension, isBigEndian, isXY);
						break;
					case 24:
						encoder = new Rgb888Encoder(genericDisplayExtension,
								isBigEndian, isXY);
						break;
					case 32:
						encoder = new Argb8888Encoder(genericDisplayExtension,
								isBigEndian, isXY);
						break;
					default:
						// includes custom encoding (bpp 0)
						throw invalidExtensionException;
					}
					decoder = encoder;

				} else {
					// A BitDepth extension is accepted for every bpp, including 0.
					if (extension instanceof BitDepth) {
						BitDepth bitDepth = (BitDepth) extension;
						decoder = new DisplayFormatDecoder(bitDepth, isBigEndian, isXY);

					} else {
						if (extension instanceof CustomDisplayExtension) {
							CustomDisplayExtension customDisplayExtension = (CustomDisplayExtension) extension;

							if (bpp != 0) {
								// throw error
								throw invalidExtensionException;
							}

							decoder = new ImageEncoderFactory(customDisplayExtension, isBigEndian);
						} else {
							throw invalidExtensionException;
						}
					}
				}
				list.add(decoder);

			} catch (InvalidExtensionException e) {

				// Only the first mismatch is reported. After it the reporter has errors, so later
				// mismatches stay silent.
				if (reporter.hasErrors() || reporter.errorCount != 0) {
					// Errors have already been reported.
				} else {
					ErrorMessage m = new ErrorMessage(true);

					Vector<Class<?>> classes = e.getClasses();
					if (classes != null) {
						// The code depends on how many classes are expected. With two classes the
						// second argument reads "A, B".
						m.code = classes.size() > 1 ? 10 : 11;

						m.args = new String[2];

						StringBuffer sb = new StringBuffer();
						int nb = classes.size();
						for (int i = 0; i < nb - 1; i++) {
							sb.append(classes.get(i).getSimpleName());
							sb.append(", ");
						}
						sb.append(classes.get(nb - 1).getSimpleName());

						m.args[0] = name;
						m.args[1] = sb.toString();
					} else {
						m.code = 9;
						m.args = new String[] { name };
					}
					reporter.report(m);
				}
			} catch (Exception e) {
				// Any other failure while building a decoder is reported for that extension, and
				// the loop carries on with the rest.
				ErrorMessage m = new ErrorMessage(true);
				m.code = 9;
				m.args = new String[] { name };
				reporter.report(m);
			}
		}

		int last = list.lastIndex + 1;
		if (last == 0) {
			ErrorMessage m = new ErrorMessage();

			m.code = 8;
			reporter.report(m);

			return null;
		}
		AbstractDecoder[] units = new AbstractDecoder[last];
		list.fill(units);

		return units;
	}


	/**
	 * Returns the extensions to use: the class given by the extension option
	 * if any, else the ones found by the extension loader, else a default one.
	 * 
	 * @return the extension instances, or null if the given class cannot be
	 *         instantiated
	 */
	private Object[] findExtensions() {

		GeneratorOptions products = (GeneratorOptions) options;

		String className = products.extension;
		// Loading or instantiation failures return null without reporting anything.
		if (className != null) {
			Object result;
			try {
				Class<?> clazz = Class.forName(className);
				result = clazz.newInstance();

			} catch (InstantiationException | IllegalAccessException
					| ClassNotFoundException e) {
				return null;
			}
			return new Object[] { result };
		} else {
			String filePath = "microuiGeneratorExtensionFactory.properties";
			String basePackageName = "com.fenreren.microui.generators.extension.MicroUIGeneratorExtension";
			String suffix = "suffix";
			
			ExtensionList lookup = ExtensionLoader.load(basePackageName, filePath, suffix);
			ExtensionList list = lookup;
			int last = list.lastIndex + 1;
			
			
			// With no extension found, a BitDepth built from the pixel option is the only instance
			// returned.
			if (last == 0) {
				// use default extensions
				String pixel = products.pixel;
				return new Object[] { new BitDepth(pixel) };
			}
			
			
			Object[] result = new Object[list.lastIndex + 1];
			list.fill(result);
			return result;
			
		}
	}

	/**
	 * Reads the endianness option.
	 * 
	 * @return boolean true if endianness is BIG ENDIAN, false if LITTLE ENDIAN
	 */
	private boolean readEndianness() {
		// reading option
		GeneratorOptions options = (GeneratorOptions) this.options;
		String option = options.endianness;
		boolean isBigEndian = false;
		
		try {
			// Matching is case-insensitive, so "BIG" is accepted. A null option throws here and is
			// reported below with "null" as its argument; false is returned after any report.
			String lower = option.toLowerCase();
			if (lower.equals("big")) {
				isBigEndian = true;
			} else if (lower.equals("little")) {
				isBigEndian = false;
			} else {
				throw new Error();
			}
		} catch (Throwable e) {

			ErrorMessage error = new ErrorMessage(false);
			error.code = 12;
			error.args = new String[] { option == null ? "null" : option };
			this.reporter.report(error);
		}
		return isBigEndian;
	}

	/**
	 * Reads the bpp numeric value.
	 * 
	 * @return int number of bits per pixel, used to represent colors
	 */
	private int readBpp() {
		// reading option
		GeneratorOptions options = (GeneratorOptions) this.options;
		String option = options.bpp;
		// parsing option
		int bpp = 0;
		try {
			// Non-numeric text and numbers outside the set both end in the same report, and 0 is
			// returned after it.
			int parsed = Integer.parseInt(option);
			switch (parsed) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 16:
			case 24:
			case 32:
				bpp = parsed;
				break;
			default:
				throw new Error();
			}
		} catch (Throwable e) {
			ErrorMessage error = new ErrorMessage(false);
			error.code = 13;
			error.args = new String[] { option == null ? "null" : option };
			this.reporter.report(error);
		}

		return bpp;
	}

	/**
	 * Reads the layout option.
	 * 
	 * @return boolean true if layout is XY, false if YX
	 */
	private boolean readLayout() {
		// reading option
		GeneratorOptions options = (GeneratorOptions) this.options;
		String option = options.layout;
		boolean isXY = false;
		try {
			// Matching is case-insensitive. A null option is reported with "null" as its argument.
			String lower = option.toLowerCase();
			if (lower.equals("xy")) {
				isXY = true;
			} else if (lower.equals("yx")) {
				isXY = false;
			} else {
				throw new Error();
			}
		} catch (Throwable e) {
			ErrorMessage error = new ErrorMessage(false);
			error.code = 14;
			error.args = new String[] { option == null ? "null" : option };
			this.reporter.report(error);
		}
		return isXY;
	}

	/**
	 * Fills the resource list file if an output file is set. Generates a
	 * MicroUI-compliant list from the image description list.
	 * 
	 * @param output
	 *            ImageEncoder [] list of produced images
	 */
	private void writeResourceList(ImageEncoder[] output) {
		// get option
	    GeneratorOptions options = (GeneratorOptions)this.options;
		String outputList = options.outputFile;
		// The path separator doubles as the entry delimiter, and every entry is followed by it.
		// With ',' two encoders give images.resources=second,first, in reverse array order.
		char separator = options.pathSeparator;

		// No list is written when the output file is null; setOutputFile maps "" to null.
		if (outputList != null) {
			// use a new FileWriter
			FileWriter fr = null;
			BufferedWriter br = null;
			PrintWriter fo = null;
			try {
				fr = new FileWriter(outputList);
				br = new BufferedWriter(fr);
				fo = new PrintWriter(br);
				fo.print("images.resources=");
				// resource files
				ImageEncoder[] ieArray = output;
				for (int i = ieArray.length; --i>=0;) {
					ImageEncoder ie = ieArray[i];
					if (ie != null) {
						String file = ie.getFileExtension();
						// "\img\a.png" becomes "img/a.png". An empty string throws at charAt(0)
						// and is reported below as a write failure.
						file = file.replace('\\', '/');
						// removes first slash from local path descriptor
						if (file.charAt(0) == '/') {
							file = file.substring(1);
						}
						fo.print(file + separator);
					}
				}
				fo.println();
				fo.close();
				if (fo.checkError()) {
					throw new IOException(outputList);
				}
			} catch (Exception e) {
				// Any write failure is reported against the output path, and a partial file may be
				// left behind.
				this.reporter.report(new ErrorMessage().withPath(outputList));
			} finally {
				// auto-close
				if (fo != null)
					fo.close();
				// The PrintWriter close above also closes these writers. Closing them again is
				// allowed, and IOExceptions are ignored.
				try {
					if (br != null)
						br.close();
				} catch (IOException ioe) {
				}
				try {
					if (fr != null)
						fr.close();
				} catch (IOException ioe) {
				}
			}
		}
	}
	

	@Override
	protected final ErrorConfig createError (boolean isError)
	{
	    ErrorConfig c = new ErrorMessage(isError);
	    return c;
	}


}
