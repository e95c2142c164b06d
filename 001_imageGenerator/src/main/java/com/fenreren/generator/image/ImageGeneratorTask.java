package com.fenreren.generator.image;

import com.fenreren.generator.ResourcesGeneratorTask;
import com.fenreren.product.Product;

import imageGenerator.GeneratorOptions;
import imageGenerator.ImageOptions;

/**
 * Ant task to handle image generator.
 */
public class ImageGeneratorTask extends ResourcesGeneratorTask {

	/**
	 * Returns next command line arguments ready to be passed to the product.
	 * 
	 * @return next command arguments to be passed to the product
	 */
	@Override
	public GeneratorOptions getOptions() {
		// Narrows the type further; this relies on createOptions returning a GeneratorOptions.
		return (GeneratorOptions)super.getOptions();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Property setters called by ANT task instances
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Accessor to endianness XML attribute of task.
	 * 
	 * @param s
	 *            String byte order format in generated images, the valid values
	 *            are "little" and "big"
	 */
	public void setEndianness(String s) {
		// The value is only trimmed here. ImageProduct.readEndianness later accepts "big" or
		// "little" in any case and reports anything else.
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
	    GeneratorOptions generatorOptions = (GeneratorOptions) curOptions;
		generatorOptions.endianness = trimmed;
	}

	/**
	 * Accessor to bpp XML attribute of task.
	 * 
	 * @param s
	 *            String number of bits per pixel. Valid values are 0, 1, 2,
	 *            3, 4, 8, 16, 24 and 32
	 */
	public void setBpp(String s) {
		
		// The value is kept as text. ImageProduct.readBpp parses it at run time and reports any
		// number outside the listed set.
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
	    GeneratorOptions generatorOptions = (GeneratorOptions) curOptions;
		generatorOptions.bpp = trimmed;
	}

	/**
	 * Accessor to pixel XML attribute of task.
	 * 
	 * @param s
	 *            String pixel format in generated images
	 */
	public void setPixel(String s) {
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
	    GeneratorOptions generatorOptions = (GeneratorOptions) curOptions;
		// Pixel is only used to build the default BitDepth when no extension is configured or
		// found.
		generatorOptions.pixel = trimmed;
	}

	/**
	 * Accessor to layout XML attribute of task.
	 * 
	 * @param s
	 *            String index format for image pixels in generated images, the
	 *            valid values are XY and YX
	 */
	public void setLayout(String s) {
		// The layout is read only when bpp is not 0, and is compared case-insensitively.
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
	    GeneratorOptions generatorOptions = (GeneratorOptions) curOptions;
		generatorOptions.layout = trimmed;
	}

	/**
	 * Accessor to outdir XML attribute of task.
	 * 
	 * @param s
	 *            String output directory
	 */
	public void setOutputDirectory(String s) {
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
	    GeneratorOptions generatorOptions = (GeneratorOptions) curOptions;
		generatorOptions.outputFolder = trimmed;
	}


	/**
	 * Accessor to extension XML attribute of task.
	 * 
	 * @param s
	 *            String extension class name
	 */
	public void setExtension(String s) {
		// The class needs an accessible no-arg constructor. When set, it replaces the extension
		// lookup entirely.
		ImageOptions curOptions = this.getOptions();
		String trimmed = s.trim();
	    GeneratorOptions generatorOptions = (GeneratorOptions) curOptions;
		generatorOptions.extension = trimmed;
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Ant related methods
	//
	// //////////////////////////////////////////////////////////////////////////

	
	protected ImageOptions createOptions() {
		// GeneratorOptions is returned so the casts in the setters above succeed.
		return new GeneratorOptions();
	}

	@Override
	protected Product newProduct() {
		// Each new product also replaces ImageProduct.instance.
		Product curProduct = new ImageProduct();
		return curProduct;
	}
	
	
}
