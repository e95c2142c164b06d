/*
 * Holds the image decoder table and lets each decoder try the input in turn. filterDecoders must
 * run before the other two methods, because they read the static decoders array without a null
 * check. It fills the array from DecoderRegistry once and nulls out entries whose isAvailable is
 * false. sumDecoderSizes and tryDecode then skip those nulls, walking the table from its last
 * entry to its first.
 */
package com.pelreRix.selroTra.bosStackE;

import selroTra.selroTra.ByteSource;
import selroTra.selroTra.Key;
import selroTra.selroTra.selroTra.BitUtils;
import selroTra.bosStackC.ValueArray;

import com.pelreRix.selroTra.EngineConstants;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.fenreren.bosStackC.StatusCodes;
import com.fenreren.graphics.offscreen.DecoderEntry;
import com.fenreren.graphics.offscreen.TrigMath;

public class ImageDecoders implements EngineConstants, StatusCodes {
    public static final Key imageDecodersTable = BitUtils.keyOf("IMAGE_DECODERS_TABLE");
    /**
     * Null until filterDecoders runs; after that, unavailable slots hold null and are skipped.
     */
    public static Object[] decoders;

    // Loads the decoder table once and drops the entries that are not available.
    public static void filterDecoders() {
        if (decoders == null) {
            Object[] table = decoders = fetchDecoders();
            int index = table.length;
            while (--index >= 0) {
                if (!((TrigMath) table[index]).isAvailable()) {
                    table[index] = null;
                }
            }
        }
    }

    public static int sumDecoderSizes() {
        int total = 0;
        Object[] table = decoders;
        int index = table.length;
        while (--index >= 0) {
            TrigMath dec = (TrigMath) table[index];
            if (dec != null) {
                total += dec.getSize();
            }
        }
        return total;
    }

    /**
     * Slot 0 of decoderIdHolder is passed to every decoder, and on success it is replaced with the
     * id of the decoder that succeeded.
     */
    public static int tryDecode(OffscreenDisplay display, ByteSource data, int offset, ValueArray decoderIdHolder) {
        Object[] table = decoders;
        int index = table.length;
        while (--index >= 0) {
            TrigMath dec = (TrigMath) table[index];
            if (dec != null) {
                int handle = dec.decode(data, offset, decoderIdHolder.get(0));
                // -1 means this decoder declined the data, so the next one (lower index) is tried.
                if (handle == -1) {
                    continue;
                }
                // Any other negative value ends the search and is returned to the caller as is.
                if (handle < 0) {
                    return handle;
                }
                decoderIdHolder.set(0, dec.getId());
                // The display is told about the decode only after success, and only once.
                display.imageDecoded();
                return handle;
            }
        }
        // -1 means every available decoder declined, or none is available.
        return -1;
    }

    private static Object[] fetchDecoders() {
        return loadDecoderTable();
    }

    public static DecoderEntry[] loadDecoderTable() {
        return DecoderRegistry.getDecoders();
    }
}
