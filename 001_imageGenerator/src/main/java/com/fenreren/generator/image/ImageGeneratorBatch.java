package com.fenreren.generator.image;

/**
 * Image generator product as a batch tool.
 */
public class ImageGeneratorBatch {
	
	/**
	 * Direct launch of the image generator product.
	 * @param args command line options
	 */
	public static void main(String[] args) {
		
		// Constructing the product also replaces ImageProduct.instance.
		ImageProduct product = new ImageProduct();
		product.parseArguments(args);
	}
}
