/*
 * Parses the shared flags into public fields read by Product and ProductTask: a verbosity level
 * from 1 to 9 set by the number of e's after -verbos, and a sanity-check flag. Parsing stops with
 * false at the first -h or -help; any other unrecognised argument is offered, with the one after
 * it, to handleOption, which subclasses override to take option values.
 */
package com.fenreren.product;

import java.io.PrintStream;

public abstract class ProductOptions {

	public int verboseLevel;

	public boolean sanityCheck;

	public final boolean parseArguments(String[] args) {
		// parse the command-line arguments
		for (int i = 0, n = args.length; i < n; ) {
			String arg = args[i++];
			if (isHelpOption(arg)) {
				return false;
			}
			boolean consumed = true;
			// A later flag overwrites an earlier one, so "-verbose -verboseee" leaves the level at
			// 3.
			if (arg.equals("-verbose")) {
				verboseLevel = 1;
			} else if (arg.equals("-verbosee")) {
				verboseLevel = 2;
			} else if (arg.equals("-verboseee")) {
				verboseLevel = 3;
			} else if (arg.equals("-verboseeee")) {
				verboseLevel = 4;
			} else if (arg.equals("-verboseeeee")) {
				verboseLevel = 5;
			} else if (arg.equals("-verboseeeeee")) {
				verboseLevel = 6;
			} else if (arg.equals("-verboseeeeeee")) {
				verboseLevel = 7;
			} else if (arg.equals("-verboseeeeeeee")) {
				verboseLevel = 8;
			} else if (arg.equals("-verboseeeeeeeee")) {
				verboseLevel = 9;
			} else if (arg.equals("-sanityCheck")) {
				sanityCheck = true;
			} else if (isHelpOption(arg)) {
				printUsage(System.out);
			} else {
				consumed = false;
			}
			// an unknown option may take the next argument as its value
			if (!consumed && i < n && handleOption(arg, args[i])) {
				i++;
			}
		}
		return true;
	}

	/**
	 * Accepts nothing by default, so unknown arguments are silently dropped.
	 */
	public boolean handleOption(String arg, String nextArg) {
		return false;
	}

	public void printUsage(PrintStream out) {
		out.print("-verbose[e....e]\n");
		out.print("\textra messages are printed out to the console (add extra e to get more messages)\n");
	}

	/*
	 * Help option
	 */

	private static boolean isHelpOption(String arg) {
		return arg.equals("-h") || arg.equals("-help");
	}

}
