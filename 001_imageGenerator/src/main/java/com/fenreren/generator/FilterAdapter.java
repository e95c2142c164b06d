/*
 * Lets a PathFilter be used where a ClassPathFilter is needed: accept passes each path straight to
 * the wrapped filter's accept method.
 */
package com.fenreren.generator;

import imageGenerator.ClassPathFilter;
import imageGenerator.PathFilter;

final class FilterAdapter implements ClassPathFilter
	{
		/** Filter original version. */
		private PathFilter filter;
		
		FilterAdapter (ResourcesProduct product, PathFilter previousFilter)
		{
			this.filter = previousFilter;
		}

		@Override
		public final boolean accept (String path)
		{
			return this.filter.accept (path);
		}
	}
