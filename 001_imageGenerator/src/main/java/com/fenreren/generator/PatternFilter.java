package com.fenreren.generator;

import imageGenerator.PathFilter;

import java.util.regex.Pattern;

/**
 * A file filter based on inclusion and exclusion patterns.
 */
public class PatternFilter implements PathFilter{

	/**
	 * Set of patterns that a path must match to be accepted.
	 */
	protected Pattern [] includes;

	/**
	 * Set of patterns that prevent a path from being accepted.
	 */
	protected Pattern [] excludes;

	/**
	 * Creates patterns from strings.
	 * @param ps an array of textual patterns
	 * @return an array of compiled patterns */
	protected static Pattern [] compilePatterns (String [] ps)
	{
		// A null pattern list yields an empty array. Used as includes, an empty array accepts no
		// path.
		if (ps != null)
		{
			// conversion table into regular expressions
			//  ?   ->   .
			//  *   ->   [^/]*
			//  **  ->   .*
			Pattern [] res = new Pattern [ps.length];
			for (int i = res.length; --i >= 0; )
			{
				String s = ps[i];
				StringBuilder b = new StringBuilder ();
				char [] chars = s.toCharArray ();
				for (int j = 0; j < chars.length; j++)
				{
					char C = chars[j];
					if (C == '?')
					{
						b.append ('.');
					}
					else if (C == '*')
					{
						if ((j+1 < chars.length) && chars[j+1] == '*')
						{
							b.append ('.');
							b.append ('*');
						}
						else
						{
							b.append ('[');
							b.append ('^');
							b.append ('/');
							b.append (']');
							b.append ('*');
						}
					}
					else
					{
						// Other characters pass through unescaped, so regex metacharacters such as
						// '.' keep their regex meaning.
						b.append (C);
					}
				}
				res[i] = Pattern.compile (b.toString ());
			}
			return res;
		}
		else
		{
			return new Pattern [0];
		}
	}

	@Override
	public final boolean accept (String path)
	{
		// Excludes win over includes. A path is accepted only if it fully matches no exclude and
		// at least one include, so null or empty includes reject everything.
		boolean accept = true;
		if (this.excludes != null)
		{
			for (Pattern p : this.excludes)
			{
				if (p.matcher (path).matches ())
				{
					accept = false;
					break;
				}
			}
		}
		if (accept)
		{
			accept = false;
			if (this.includes!=null)
			{
				for (Pattern p : this.includes)
				{
					if (p.matcher (path).matches ())
					{
						accept = true;
						break;
					}
				}
			}
		}
		return accept;
	}
}
