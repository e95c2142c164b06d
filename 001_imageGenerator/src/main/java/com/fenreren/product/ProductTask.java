/*
 * Adapts a Product to an Ant task: attributes from the build file are written straight into the
 * product's options, and execute runs the product and then either fails the build on reported
 * errors or, if a nested error container was configured, hands the reporter to it for checking
 * against expected errors. A Throwable from run becomes an error with code -1, and its stack trace
 * is printed only in sanity-check mode.
 */
package com.fenreren.product;

import imageGenerator.ErrorExpectationChecker;
import imageGenerator.ErrorReporter;
import imageGenerator.ErrorResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that runs a {@link Product} and reports its errors.
 */
public abstract class ProductTask extends Task {

	/**
	 * Created during construction through the overridable factory, so newProduct must not rely on
	 * subclass fields.
	 */
	protected Product product = newProduct();

	private ErrorExpectationChecker errorContainer;

	public ProductOptions getOptions() {
		return product.getOptions();
	}

	public void setVerboseLevel(int level) {
		// Clamps to the range the -verbose flags allow: 12 becomes 9 and -3 becomes 0.
		if (level < 0) {
			level = 0;
		} else if (level > 9) {
			level = 9;
		}
		getOptions().verboseLevel = level;
	}

	public void setSanityCheck(boolean sanityCheck) {
		getOptions().sanityCheck = sanityCheck;
	}

	@Override
	public void execute() {
		ErrorReporter reporter = this.product.getReporter();
		try {
			this.product.run();
		} catch (Throwable throwable) {
			if (getOptions().sanityCheck) {
				throwable.printStackTrace();
			}
			reporter.report(null, null, new ErrorResult().setCode(-1));
		}
		outputError();
	}

	public void outputError() {
		ErrorReporter reporter = this.product.getReporter();
		if (this.errorContainer == null) {
			// Whether errors exist is read before they are printed; the build fails only after
			// they are shown.
			boolean errorOccurred = reporter.hasErrors();
			reporter.outputErrors();
			if (errorOccurred) {
				throw new BuildException("Terminated with errors");
			}
		} else {
			this.errorContainer.verifyExpectedErrors(reporter);
		}
	}

	protected abstract Product newProduct();

	public void addConfiguredErrorTaskContainer(ErrorExpectationChecker errorContainer) {
		this.errorContainer = errorContainer;
	}

	public Product getProduct() {
		return this.product;
	}

}
