/*
 * Accepts a classpath path only when it ends with the stored suffix, compared case-sensitively by
 * String.endsWith.
 */
package com.fenreren.generator;

import imageGenerator.ClassPathFilter;

final class SuffixFilter implements ClassPathFilter
	{
		/** Suffix to filter. */
		private String suffix;
		
		SuffixFilter (ResourcesProduct product, String previousSuffix)
		{
			this.suffix = previousSuffix;
		}

		@Override
		public final boolean accept (String path)
		{
			return path.endsWith (this.suffix);
		}
	}
