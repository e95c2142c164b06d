/*
 * Keeps one shared array of image decoders and tries them in turn on encoded data. initDecoders
 * must run first: it fills the array once from DecoderTable through getDecoders and nulls each
 * decoder that is not ready. getDecodersSize and decodeImage skip the null slots but read the
 * array length, which throws NullPointerException if the array was never loaded.
 */
package com.pelreRix.selroTra.bosStackE;

import selroTra.selroTra.Context;
import selroTra.selroTra.Key;
import selroTra.selroTra.selroTra.CharTable;
import selroTra.bosStackC.BlendState;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.FlagConstants;
import com.fenreren.bosStackC.ResultCodes;
import com.fenreren.simulator.image.DisplayDeviceProvider;
import com.fenreren.simulator.image.ImageDecoder;

/**
 * Registry of the available image decoders.
 */
public class ImageDecoders implements FlagConstants, ResultCodes
{
    public static Object[] decoders = null;

    /**
     * Initialize decoders, dropping those which are not ready
     */
    public static void initDecoders()
    {
        // Loading happens only while the array is null, so a later call never reloads or rechecks
        // readiness.
        if (ImageDecoders.decoders == null)
        {
            ImageDecoders.decoders = loadDecoders();

            for (int i = decoders.length; --i>=0;)
            {
                if (!((DisplayDeviceProvider)ImageDecoders.decoders[i]).isReady())
                {
                    ImageDecoders.decoders[i] = null;
                }
            }
        }
    }

    public static final Key DECODERS_TABLE_KEY = CharTable.forName("IMAGE_DECODERS_TABLE");

    public static int getDecodersSize()
    {
        int max = 0;

        Object[] dispDecoders = decoders;

        for (int i=dispDecoders.length;--i>=0;)
        {
            DisplayDeviceProvider decoder = (DisplayDeviceProvider)dispDecoders[i];
            if(decoder != null)
            {
                max += decoder.getSizeLimit();
            }
        }
        return max;
    }

    public static int decodeImage(Bitmap bitmap, Context buf, int foreignId, BlendState blendState)
    {
        Object[] dispDecoders = decoders;

        // Decoders are tried from the last slot to the first; the first one returning something
        // other than -1 decides the result.
        for (int i=dispDecoders.length;--i>=0;)
        {
            DisplayDeviceProvider decoder = (DisplayDeviceProvider)dispDecoders[i];
            if(decoder != null)
            {
                // Slot 0 of blendState is passed in here and, after a successful decode,
                // overwritten with the decoder's data size.
                int result = decoder.decode(buf, foreignId, blendState.getInt(0));

                if (result == -1)
                {
                    continue; // test next decoder
                }

                // -1 means this decoder declines and the loop moves on; any other negative value
                // is an error returned at once without touching bitmap or blendState, and 0 or
                // more counts as success.
                if (result < 0)
                {
                    // error reported by the decoder
                    return result;
                }
                blendState.setInt(0, decoder.getDataSize());
                bitmap.markDecoded();
                return result;
            }
        }
        // Reached when every slot is null or has declined.
        return -1;
    }

    private static Object[] loadDecoders()
    {
        return getDecoders();
    }

    public static ImageDecoder[] getDecoders()
    {
        return DecoderTable.getDecoders();
    }
}
