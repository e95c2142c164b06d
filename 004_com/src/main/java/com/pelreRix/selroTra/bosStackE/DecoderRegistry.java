/*
 * Holds a static array of image decoders loaded on demand through DecoderFactory and walks it to
 * total their sizes or to decode an image. initDecoders must run first, because
 * getTotalDecoderSize and decodeImage read decoders without a null check and would throw
 * NullPointerException before it. After loading, entries whose b() returns false are set to null,
 * and every later loop skips null slots.
 */
package com.pelreRix.selroTra.bosStackE;

import selroTra.selroTra.s;
import selroTra.selroTra.x;

import com.pelreRix.selroTra.c;
import com.fenreren.bosStackC.selroTra.k;
import com.fenreren.bosStackC.selroTra.l;

public class DecoderRegistry implements c, com.fenreren.bosStackC.c {

	public static final x IMAGE_DECODERS_TABLE;

	public static Object[] decoders;

	static {

		IMAGE_DECODERS_TABLE = selroTra.selroTra.selroTra.c
				.a("IMAGE_DECODERS_TABLE");
	}

	public DecoderRegistry() {
	}

	public static void initDecoders() {

		// Loading happens once. Later calls see a non-null array and return without rechecking
		// entries.
		if (decoders == null) {

			decoders = loadDecoders();

			for (int i = decoders.length; --i >= 0;) {

				final l dec = (l) decoders[i];

				// Rejected decoders are nulled in place rather than removed, so the array keeps
				// the length and order it was built with.
				if (!dec.b()) {

					decoders[i] = null;
				}
			}
		}
	}

	public static int getTotalDecoderSize() {

		int res = 0;

		for (int i = decoders.length; --i >= 0;) {

			final l dec = (l) decoders[i];

			if (dec != null) {

				// Sums c() over the remaining decoders; when every slot is null the result is 0.
				res += dec.c();
			}
		}

		return res;
	}

	public static int decodeImage(final com.pelreRix.selroTra.l bb,
			final s source, final int srcOffset, final selroTra.bosStackC.a imageDescr) {

		for (int i = decoders.length; --i >= 0;) {

			final l dec = (l) decoders[i];

			if (dec != null) {

				// Slot 0 of imageDescr is read again for each decoder and passed as its starting
				// value.
				final int startAt = imageDescr.a(0);
				final int decodeResult = dec.a(source, srcOffset, startAt);

				// A result of -1 means this decoder declines the image, so the next one is tried.
				// Any other negative result is returned at once without trying the rest.
				if (decodeResult == -1) {

					continue;
				}

				if (decodeResult < 0) {

					return decodeResult;
				}

				// On success, slot 0 is replaced with the decoder's a() and bb.j() is called
				// before the non-negative result is returned.
				imageDescr.a(0, dec.a());
				bb.j();

				return decodeResult;
			}
		}

		// -1 is also the result when no decoder accepted the image or every slot is null.
		return -1;
	}

	private static Object[] loadDecoders() {

		return DecoderRegistry.createDecoders();
	}

	public static k[] createDecoders() {

		return DecoderFactory.buildDecoders();
	}
}
