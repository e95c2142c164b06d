/*
 * Drives a command-line product: parseArguments hands the arguments to the options object built by
 * createOptions, then calls the subclass's run and has the ErrorReporter print what was collected.
 * Unless -sanityCheck or -istSpecialMode is present, any Throwable becomes an error text with code
 * -1 and the process exits with -1; with either flag it propagates. A help request, a parse error
 * or errors reported after run make the process exit with status 1, with the banner and usage
 * printed first in the first two cases.
 */
package com.fenreren.product;

import imageGenerator.ErrorRecord;
import imageGenerator.ErrorReporter;
import imageGenerator.ErrorResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class Product {

	/**
	 * Both fields are initialised during Product's own construction, before subclass fields are
	 * set, so createOptions and createReporter must not depend on subclass state.
	 */
	protected ProductOptions options = createOptions();

	protected ErrorReporter reporter = createReporter();

	private String description;

	public Product() {
	}

	public final void parseArguments(String[] args) {
		// in sanity check or special mode, throwables are not caught
		boolean sanityCheck = false;
		// Scans from the end and stops at the first match, so the flag's position among the
		// arguments does not matter.
		for (int i = args.length; --i >= 0;) {
			if (args[i].equals("-sanityCheck") || args[i].equals("-istSpecialMode")) {
				sanityCheck = true;
				break;
			}
		}
		boolean doExit = false;
		if (sanityCheck) {
			doExit = runWithArgs(args);
		} else {
			try {
				doExit = runWithArgs(args);
			} catch (Throwable throwable) {
				System.out.println(new ErrorResult().setCode(-0x1).getText());
				System.exit(-0x1);
			}
		}
		if (doExit) {
			// Status 1 covers help, parse errors and errors after run; when nothing needs
			// reporting the method just returns.
			System.exit(0x1);
		}
	}

	protected abstract ProductOptions createOptions();

	protected ErrorReporter createReporter() {
		return new ErrorReporter();
	}

	public abstract void run();

	/**
	 * @return true if main should exit
	 */
	private boolean runWithArgs(String[] args) {
		try {
			// False means -h or -help was seen, so only the banner and usage are shown and run is
			// skipped.
			if (!options.parseArguments(args)) {
				printBanner();
				return true;
			}
		} catch (ErrorRecord e) {
			// A parse failure is only recorded here; the outputErrors check below then prints it,
			// shows the banner and asks for exit.
			reporter.report(null, null, e);
		}
		// The null checks let a createReporter override return null, in which case errors never
		// stop the run.
		if (reporter != null && reporter.outputErrors()) {
			printBanner();
			return true;
		}

		run();
		boolean errorOccurred = false;
		if (reporter != null) {
			errorOccurred = reporter.outputErrors();
		}
		return errorOccurred;
	}

	private void printBanner() {
		System.out.print(buildDescription());
		int minYear = 2004;
		int year = 2014;
		System.out.println(" - " + "(c) Example Systems - " + minYear + "-" + year);
		options.printUsage(System.out);
	}

	private String buildDescription() {
		// Cached after the first call, so the properties resource is read at most once per
		// instance.
		if (description != null) {
			return description;
		}
		// get product informations
		InputStream stream = getClass().getResourceAsStream("product.properties");
		String productName = null;
		String version = null;
		if (stream != null) {
			Properties props = new Properties();
			try {
				// If loading fails, props stays empty and both values fall back to the "Unknown"
				// texts below.
				props.load(stream);
			} catch (IOException e1) {
				// nothing to do
			} finally {
				try {
					stream.close();
				} catch (IOException e2) {
					// nothing to do
				}
			}
			productName = (String) props.get("product.printable.name");
			version = (String) props.get("product.version");
		}

		if (productName == null) {
			productName = "Unknown product";
		}
		if (version == null) {
			version = "Unknown version";
		}
		description = productName + " - " + version;
		return description;
	}

	public final boolean isLogEnabled(int verbosityLevel, boolean force) {
		// Enabled only when force is false and the level does not exceed verboseLevel; with
		// verboseLevel 3, levels 0 to 3 print and force=true never does.
		return !force && verbosityLevel <= options.verboseLevel;
	}

	public final void logInfo(int verbosityLevel, String s) {
		if (isLogEnabled(verbosityLevel, false)) {
			System.out.println("INFO: " + s);
		}
	}

	public final ErrorReporter getReporter() {
		return reporter;
	}

	public ProductOptions getOptions() {
		return options;
	}

}
