/*
 * Holds the image generator's command-line settings. handleOption matches each option name
 * exactly, stores its value and returns true when it knows the option, and printUsage prints help
 * text.
 */
package imageGenerator;

import java.io.PrintStream;

import com.fenreren.product.ProductOptions;

/**
 * 
 *
 * Image conversion options given by image generator user.
 */
public class ImageOptions extends ProductOptions {

	public String classPath;
	/**
	 * Defaults to ':'. setPathSeparator replaces it only with a single character left after
	 * trimming.
	 */
	public char pathSeparator = ':';
	public String invalidFormats;

	public String outputFile;
	public String listFile;	
	public PathFilter fileFilter;
	
	public final void printUsage(PrintStream printStream) {
		printStream.println("-list file\n\tPath to list-file to process");		
		printStream.println("-outputFile file\n\tOutput file");
		printStream.println("-classpath path\n\tOutput classpath");
		printStream.println("-pathSeparator path\n\tSeparator for path in classpath (usually : or ;)");		
	}

  
	/**
	 * Matching is case-sensitive, and any name not listed here returns false without changing a
	 * field.
	 */
	public boolean handleOption(String option,
			String paramValue) {
		if (option.equals("-classpath")) {
			this.classPath = paramValue;
			return true;
		} else if (option.equals("-pathSeparator")) {
			setPathSeparator(paramValue);
			return true;
		} else if (option.equals("-list")) {
			listFile = paramValue;
			return true;
		} else if (option.equals("-invalidFormats")) {
			return true;
		} else if (option.equals("-outputFile")) {
			this.outputFile = paramValue;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the separator of the path in the classpath.
	 * 
	 * @param paramValue the char separator
	 */
	public final void setPathSeparator(String paramValue){
		// Because the value is trimmed first, " ; " sets ';', while an empty or multi-character
		// value such as "::" keeps the previous separator.
		String strippedPathSeparator = paramValue.trim();
		if(strippedPathSeparator.length() == 1){
			pathSeparator = strippedPathSeparator.charAt(0);
		}
	};
}
