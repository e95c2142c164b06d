package com.fenreren.ui.image.png;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;
import selroTra.selroTra.selroTra.DataTools;

import com.pelreRix.selroTra.bosStackD.DisplayDriver;

/**
 * Decoding for linear (non-interlaced) indexed image.
 */
public class LinearIndexedImage extends PngDecoder {

    /**
     * Creates a new Linear Indexed Image object.
     */
    public LinearIndexedImage() {
    }

    @Override
    public RasterBuffer createReader(int maxNumberOfPixels) {
        // Pixels are emitted in raster order over the full width and height, so linear access is
        // enough.
        return getDriver().prepareLinearAccess(true, getBuffer(maxNumberOfPixels).offscreenId, 0, 0, this.width, this.height, 0, 0);
    }
	
    @Override
    public boolean isValidFor(DataSource data, int transparency) {
        if (!super.isValidFor(data, transparency)) {
            return false;
        }
        // Interlace method 0 stores lines top to bottom with no passes.
        return getInterlaceMethod(data) == 0;
    }

    @Override
    public int getByteSize() {
        final int bytesPerLine = rowByteSize();
        // Example: width 10 at 4-bit gray takes 1 + 5 = 6 bytes per line; height 3 gives 18.
        return height * bytesPerLine;
    }

    /**
     * Reverses the line filters in place.
     * @param data source data
     * @param sourceOffsetLimit end of the available data
     * @return false if data is missing or a filter is unknown
     */
    @Override
    public boolean decodeBits(DataSource data, int sourceOffsetLimit) {
        final int bytesPerLine = rowByteSize();

        // Filters compare whole bytes, so packed depths use a 1-byte distance.
        int bytesPerPixel = 1;//case < 8 bits/pixel
        final int bitsPerSample = bitDepth;
        if (bitsPerSample >= 8){
            bytesPerPixel = (bitsPerSample >> 3) * getChannelCount();
        }

        //Decode data
        int sourceOffset = 0;
        //Each line is prefixed with a filter-type byte
        int rowCount = height;
        // A zero-height image has no lines and is accepted as is.
        if (rowCount > 0) {
            // Checked before the line is rewritten in place; a truncated image fails.
            if (sourceOffset + bytesPerLine > sourceOffsetLimit) {
                // not enough data
                return false;
            }
            int filterMode = DataTools.readByte(data, sourceOffset);

            switch (filterMode) {
                case 0: //no filter
                    break;
                case 1: //sub filtering
                    filterSub(bytesPerPixel, data, sourceOffset + 1, bytesPerLine - 1 );
                    break;
                case 2: //up filtering
                    break;// nothing above the first row
                case 3: //average filtering
                    filterAverageFirstRow(bytesPerPixel, data, sourceOffset + 1, bytesPerLine - 1 );
                    break;
                case 4: //Paeth filtering
                    filterPaethFirstRow(bytesPerPixel, data, sourceOffset+1, bytesPerLine - 1 );
                    
                    break;
                default:
                    // unknown filter
                    return false;
            }
            //next line, using the previous one for filtering
            sourceOffset += bytesPerLine;
            while (--rowCount > 0) {
                if (sourceOffset + bytesPerLine > sourceOffsetLimit) {
                    // not enough data
                    return false;
                }
                final int currentFilterMode = DataTools.readByte(data, sourceOffset);

                switch (currentFilterMode) {
                    case 0: //no filter
                        break;
                    case 1: //sub filtering
                    	filterSub(bytesPerPixel, data, sourceOffset + 1, bytesPerLine - 1 );
                        break;
                    case 2: //up filtering
                    	// The line length is the distance back to the matching byte of the
                    	// previous line.
                    	filterUp(bytesPerLine, data, sourceOffset + 1, bytesPerLine - 1);
                        break;
                    case 3: //average filtering
                    	filterAverage(bytesPerPixel, bytesPerLine, data, sourceOffset + 1, bytesPerLine - 1);
                        break;
                    case 4: //Paeth filtering
                    	filterPaeth(bytesPerPixel, bytesPerLine,  data, sourceOffset+1, bytesPerLine - 1);
                        break;
                    default:
                        // unknown filter
                        return false;
                }
                sourceOffset += bytesPerLine;
            }//rows
        }
        return true;
    }

    /**
     * Reads the defiltered lines in order and feeds one pixel per call to the driver; rowStarted
     * is true only on the first pixel of every line after the first.
     */
    @Override
    public void drawPixels(DataSource data, int end, int extra, RasterBuffer writer) {
        final int imageWidth = width;
        final int imageHeight = height;

        final DisplayDriver driver = getDriver();
        
        final int samplesBits = bitDepth;
        final int bytesPerLine = rowByteSize();
        int offset = 0;
        //Fill pixels
        switch(colorType) {
        case 0:
        case 3:
        	if(samplesBits == 16) {
        		int valueA;
        		int sourceY = -1;
        		boolean rowStarted = false;
        		while(++sourceY < imageHeight) {
        			// Lines are contiguous and bytesPerLine long from offset 0, so a multiple of
        			// bytesPerLine is always a filter byte.
        			if(offset % bytesPerLine == 0) {//the next row starts after its filter byte
        				offset++;
                    }
                	int sourceX = -1;
                	while(++sourceX < imageWidth) {
                		valueA = (DataTools.readByte(data, offset) & 0xff) << 8 | (DataTools.readByte(data, offset + 1) & 0xff);
                		offset+=2;

                		driver.linearDrawPixel(writer, grayToPixel(valueA), rowStarted);
                		
                		rowStarted = false;
                	}
                	rowStarted = true;
        		}
        	} else {
	        	//Line read mode (one filter byte per line and padding bits at the end of a line to ignore)
	        	final boolean color = colorType == 3;
	        	final int burrowColourIndexMask = (1 << samplesBits) - 1;
	        	// Padding bits at the end of each line: width 5 at 2 bits uses 10 bits, leaving 6,
	        	// so the last byte yields only the sample at shift 6. The value is 0 when the line
	        	// fills its last byte.
	        	final int beginExtraBits = (8 - imageWidth * samplesBits % 8) % 8;
	        	offset++;//skip first filter byte
	        	int sourceX = 0;
	        	int sourceY = 0;
	        	boolean rowStarted = false;
	        	int step;
	        	// The loop is bounded by end rather than by the height.
	        	while(offset < end) {
	        		int currentShift = 8 - samplesBits;
	        		final int sample8Bits = DataTools.readByte(data, offset) & 0xff;
	        		final int lastShift;
	        		// On the last data byte of a line, the padding is ignored and step 2 also
	        		// skips the next line's filter byte.
	        		if(offset % bytesPerLine == bytesPerLine - 1) {
	        			// last byte of the line: ignore its padding bits and the next filter byte
	        			step = 2;
	        			lastShift = beginExtraBits;
	        		} else {
	        			step = 1;
	        			lastShift = 0;
	        		}
	        		//Sliced read mode
	        		while(currentShift >= lastShift) {
		        		final int sampleIndexByte = (sample8Bits >>> currentShift) & burrowColourIndexMask;
		                driver.linearDrawPixel(writer, color ? paletteToPixel(sampleIndexByte) : grayToPixel(sampleIndexByte), rowStarted);
		                currentShift -= samplesBits;
		                // Wraps the column at the image width and flags the next pixel as starting
		                // a new line.
		                rowStarted = ++sourceX == imageWidth;
		                if(rowStarted) {
		                	sourceX = 0;
		                	sourceY++;
		                }	              
	        		}
	        		offset += step;
	        	}
        	}
        	break;
        case 2:
        case 6:
        	{
            	// 8-bit RGBA gives 4 bytes per pixel, 16-bit RGB gives 6.
            	final int bytesPerPixel = (samplesBits >> 3) * getChannelCount();
            	int sourceY = -1;
            	boolean rowStarted = false;
        		while(++sourceY < imageHeight) {
	        		if(offset % bytesPerLine == 0) {//the next row starts after its filter byte
	    				offset++;
	                }
	            	int sourceX = -1;
	            	while(++sourceX < imageWidth) {
	                	driver.linearDrawPixel(writer, toPixel(readColorSample(data, offset)), rowStarted);
	                    offset += bytesPerPixel;
	                    rowStarted = false;
	            	}
	            	rowStarted = true;
        		}
        	}
        	break;
        case 4:
        	{
            	final int bytesPerPixel = (samplesBits / 8) * getChannelCount();
            	int sourceY = -1;
            	boolean rowStarted = false;
        		while(++sourceY < imageHeight) {
	        		if(offset % bytesPerLine == 0) {//the next row starts after its filter byte
	    				offset++;
	                }
	            	int sourceX = -1;
	            	while(++sourceX < imageWidth) {
	                	driver.linearDrawPixel(writer, grayToPixel(readGrayAlphaSample(data, offset)), rowStarted);
	                    offset += bytesPerPixel;
	                    rowStarted = false;
	            	}
	            	rowStarted = true;
        		}
        	}
        	break;
        default:
        	break;
        }
    }

    /**
     * Bytes of one line, filter byte included.
     */
    private int rowByteSize() {
        // Example: 8-bit RGB at width 4 takes 1 + 4 * 3 = 13 bytes; 1-bit gray at width 10 takes 1
        // + 2 = 3.
        final int samplesPerLine;
        if(bitDepth < 8) {
            samplesPerLine = (width / (8 / bitDepth) + ((width % (8 / bitDepth)) == 0 ? 0 : 1));
        } else {
            samplesPerLine = width * (bitDepth >> 3);
        }
        return 1 + (samplesPerLine * getChannelCount() );
    }
}
