package com.pelreRix.selroTra.bosStackC;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Symbol;

import com.pelreRix.selroTra.FlagConstants;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.fenreren.graphics.StatusCodes;
import com.fenreren.display.image.Handle;
import com.fenreren.display.image.Filter;

/**
 * A class for containing the tables of image decoders
 * 
 * 
 * @see Filter
 */

public class ImageDecoders implements FlagConstants, StatusCodes {

    //-----------------------------------------------------------
    // CONSTANTS
    //-----------------------------------------------------------
    /**
     * Symbolic constant for retrieving image decoders
     * 
     */
    public static final Symbol imageDecodersTable = 
        selroTra.selroTra.selroTra.DataTools.toSymbol("IMAGE_DECODERS_TABLE"); 
      
    //-----------------------------------------------------------
    // ATTRIBUTES
    //-----------------------------------------------------------

    public byte flags;

    /**
     * The collection of decoders.
     */
    public static Object[] decoders;


    //-----------------------------------------------------------
    // PUBLIC METHODS
    //-----------------------------------------------------------

    /**
     * Initialize the image decoders
     */
    public static void initDecoders() {
        if (decoders == null) {
            decoders = loadDecoders();
            // Check that each decoder says that it is OK
            // and if it does not then invalidate the decoder.
            for (int i = decoders.length; --i >= 0;) {
                if (!((Filter) decoders[i]).open()) {
                    decoders[i] = null;
                }
            }
        }
    }

    /**
     * Draw the image refered to by 'resource'
     * into the supplied offscreen.
     * @return the value returned when opening the offscreen on success,
     * an error code otherwise
     */
    public static int drawImage(OffscreenDisplay offscreen, DataSource resource, int inputFrame, selroTra.bosStackC.IntHolder contendContainer) {
        // Default value : we said an error has occured
        int result = -1;
        // Seek for a decoder for this resource.
        Object decoder = findDecoder(resource, inputFrame);
        // No decoder found
        if (decoder == null) {
            return result;
        }
        // Then decode the resource and display the image.
        result = decodeFrame(decoder, offscreen, resource, inputFrame,contendContainer.getValue (0));
        if (result >= 0) {
            int status = processFrame(decoder, offscreen, result, resource, inputFrame,true );
            if( status == 0 )
            {
            	contendContainer.setValue (0, ((Filter)decoder).getDepth ());
            }
            else
            {
            	result = status;
            }
        }
        offscreen.finalizeOffscreenDisplay();
        return result;
    }

    //-----------------------------------------------------------
    // PRIVATE METHODS
    //-----------------------------------------------------------

    /**
     * Try to find a decoder that understands the supplied resource.
     * Decoders are tested in reverse order.
     * @return a decoder that understands the supplied data,
     * or null otherwise.
     */
    private static Object findDecoder(DataSource resource, int inputFrame) {
        Object[] decs = decoders;
        for (int i = decs.length; --i >= 0;) {
            Filter decoder = (Filter) decs[i];
            // A decoding filter may have been invalidated ; if so, keep
            // looking...
            if (decoder != null) {
                // Return immediately for the first decoder able to
                // handle the supplied input.
                if (decoder.matches(resource, inputFrame)) {
                    return decoder;
                }
            }
        }
        return null;
    }


    /**
     * Prepare the target offscreen for the image the decoder will produce.
     * @return the result of opening the offscreen
     */
    private static int decodeFrame(Object decoder, OffscreenDisplay offscreen, DataSource resource, int inputFrame,int outputFrame) {
        Filter filter = (Filter) decoder;
        // Before decoding the image, we prepare the target offscreen.
        return offscreen.openOffscreen(filter.getWidth(resource, inputFrame),
                filter.getHeight(resource, inputFrame),
                outputFrame == -1 ? filter.getDepth () : outputFrame);
    }


    /**
     * Process the next frame in the filter/decoder.
     */
    private static int processFrame (Object decoder, OffscreenDisplay offscreen, int outputFrame, DataSource resource, int inputFrame, boolean lastResortFilter) {
        int ret = (((Filter) decoder).decode(resource, inputFrame, outputFrame));
        if (ret != 0 && lastResortFilter) {
            offscreen.closeOffscreen(outputFrame);
        }
        return ret;
    }


    /**
     * Load the collection of decoders.
     * @return a new set of decoder instances
     */
    private static Object[] loadDecoders() {
        return createDecoders();
    }

	public  static Handle[] createDecoders () {
        return DecoderFactory.buildDecoderList();
		}

} // ImageDecoders
