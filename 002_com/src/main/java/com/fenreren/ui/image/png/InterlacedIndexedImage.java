/*
 * Decodes Adam7-interlaced PNG pixel data, which is stored as seven reduced passes whose lines
 * each begin with a filter-type byte. isValidFor accepts only interlace method 1. getByteSize,
 * decodeBits and drawPixels all size each pass through passWidth, passHeight and passByteSize,
 * which derive from the image width, height and bit depth. decodeBits first reverses the line
 * filters in place; drawPixels then reads the same buffer as plain samples and draws each pixel at
 * its position in the full image through random access.
 */
package com.fenreren.ui.image.png;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;
import selroTra.selroTra.selroTra.DataTools;

import com.pelreRix.selroTra.bosStackD.DisplayDriver;

/**
 * Decoding for indexed interlaced image (seven passes).
**/
public class InterlacedIndexedImage extends PngDecoder {

    /**
     * Creates a new Interlaced Indexed Image object.
     */
    public InterlacedIndexedImage() {
    }

    @Override
    public RasterBuffer createReader(int maxNumberOfPixels) {
        // A pass writes pixels scattered across the whole image, so the buffer is prepared for
        // random access, which matches the randomDrawPixel calls in drawPixels.
        return getDriver().prepareRandomAccess(true, getBuffer(maxNumberOfPixels).offscreenId, 0);
    }
	
    @Override
    public boolean isValidFor(DataSource data, int transparency) {
        if (!super.isValidFor(data, transparency)) {
            return false;
        }
        // In the PNG standard, interlace method 1 is Adam7; any other method is refused here.
        return getInterlaceMethod(data) == 1;
    }

    @Override
    public int getByteSize() {
        // Sums rows times line bytes over the seven passes. For an 8 by 8 image with 8-bit samples
        // and one channel, the lines hold 2, 2, 3, 3, 5, 5 and 9 bytes over 1, 1, 1, 2, 2, 4 and 4
        // rows, giving 79 bytes: 64 samples plus 15 filter bytes.
        int byteSize = 0;
        for (int pass = 1; pass <= 7; pass++) {
            byteSize += passHeight(pass) * passByteSize(pass);
        }
        return byteSize;
    }

    @Override
    public boolean decodeBits(DataSource data, int sourceOffsetLimit) {
        // Gives the distance back to the matching byte of the previous pixel, for the Sub, Average
        // and Paeth filters. It is one byte for packed depths below 8; otherwise it is sample
        // bytes times channels, so 16-bit samples with 4 channels give 8.
        int bytesPerPixel = (bitDepth < 8) ? 1 : (bitDepth / 8) * getChannelCount();

        int sourceOffset = 0;
        // Passes follow each other directly in the data, so sourceOffset runs on from one pass to
        // the next. Each line length includes its filter byte.
        for (int pass = 1; pass <= 7; pass++) {
            final int passLineBytes = passByteSize(pass);
            int rowCount = passHeight(pass);
            //Decode data
            //Each line is prefixed with a filter-type byte
            if (rowCount > 0) { // skip empty passes
                // A line that would end past sourceOffsetLimit makes decoding return false instead
                // of reading beyond the available data.
                if (sourceOffset + passLineBytes > sourceOffsetLimit) {
                    // not enough data
                    return false;
                }

                // The first line of every pass has no line above it, and the PNG standard treats
                // that line as all zero. Up therefore changes nothing, while Average and Paeth use
                // their first-row variants.
                int filterMode = DataTools.readByte(data, sourceOffset);

                switch (filterMode) {
                    case 0: //no filter
                        break;
                    case 1: //sub filtering
                        filterSub(bytesPerPixel, data, sourceOffset + 1, passLineBytes - 1 );
                        break;
                    case 2: //up filtering
                        break;// nothing above the first row
                    case 3: //average filtering
                        filterAverageFirstRow(bytesPerPixel, data, sourceOffset + 1, passLineBytes - 1 );
                        break;
                    case 4: //Paeth filtering
                        filterPaethFirstRow(bytesPerPixel, data, sourceOffset+1, passLineBytes - 1 );
                        break;
                    default:
                        // unknown filter
                        return false;
                }
                //next line, using the previous one for filtering
                sourceOffset += passLineBytes;
                // Handles the remaining lines of the pass. Up, Average and Paeth also receive
                // passLineBytes, the distance from each byte to the same byte one line earlier in
                // this pass.
                while (--rowCount > 0) {
                    if (sourceOffset + passLineBytes > sourceOffsetLimit) {
                        // not enough data
                        return false;
                    }
                    final int currentFilterMode = DataTools.readByte(data, sourceOffset);

                    switch (currentFilterMode) {
                        case 0: //no filter
                            break;
                        case 1: //sub filtering
                            filterSub(bytesPerPixel, data, sourceOffset + 1, passLineBytes - 1 );
                            break;
                        case 2: //up filtering
                            filterUp(passLineBytes, data, sourceOffset + 1, passLineBytes - 1);
                            break;
                        case 3: //average filtering
                            filterAverage(bytesPerPixel, passLineBytes, data, sourceOffset + 1, passLineBytes - 1);
                            break;
                        case 4: //Paeth filtering
                            filterPaeth(bytesPerPixel, passLineBytes, data, sourceOffset+1, passLineBytes - 1);
                            break;
                        default:
                            // unknown filter
                            return false;
                    }
                    sourceOffset += passLineBytes;
                }//rows
            }
        }

        // Every line of all seven passes now holds plain samples.
        return true;
    }

    @Override
    public void drawPixels(DataSource data, int end, int extra, RasterBuffer writer) {
        // offset walks the unfiltered buffer in storage order across all passes. At the start of
        // each line it points at that line's filter byte, which every branch steps over before it
        // reads samples.
        int offset = 0;
        int value;
        
        final DisplayDriver driver = getDriver();
        
        //Interlacing state
        int sourceLine = 0;
        int destinationY = 0;
        int pass = 0;

        final int samplesBits = bitDepth;
        int mask;
        int sourceSample = 0;
        int sample8Bits;
        while (pass <= 6) {
            // The start and increment tables are indexed from 0, while passWidth and passHeight
            // take passes 1 to 7, hence pass + 1. Each source pixel lands at its start column plus
            // column steps and its start row plus row steps.
            final int step = getPassStartRows()[pass];//starting line
            final int pixelIncrement = getPassRowIncrements()[pass];
            destinationY = step;
            final int pseudoImageWidth = passWidth(pass + 1);

            final int pseudoImageHeight = passHeight(pass + 1);
            switch(colorType) {
            case 0:
            case 3:
            	// 16-bit samples are read as two big-endian bytes, the PNG byte order, and passed
            	// whole to grayToPixel.
            	if(samplesBits == 16) {
            		int valueA;
                    sourceLine = -1;
                    while (++sourceLine < pseudoImageHeight) {
                        offset++;//skip filter type byte
                        int destinationX = getPassStartColumns()[pass];
                        int sourceX = -1;
                        while (++sourceX < pseudoImageWidth) {
                        	valueA = (DataTools.readByte(data, offset) & 0xff) << 8 | (DataTools.readByte(data, offset + 1) & 0xff);
                        	offset+=2;
                        	driver.randomDrawPixel(writer, destinationX, destinationY, grayToPixel(valueA));
                        	
                            destinationX += getPassColumnIncrements()[pass];
                        }//next column
                        destinationY += pixelIncrement;
                    }//next line
            	} else {
            		sourceSample = 0;
                    mask = (1 << samplesBits) - 1;
                    
                    final boolean color = colorType == 3;
                    sourceLine = -1;
                    while (++sourceLine < pseudoImageHeight) {
                        int destinationX = getPassStartColumns()[pass];
                        int sourceX = -1;
                        int currentShift = -1;
                        
                        while (++sourceX < pseudoImageWidth) {
                            // A negative shift means the current byte is used up, so the next byte
                            // is loaded. Samples come from the high bits first: with 2-bit depth,
                            // byte 0xD2 yields 3, 1, 0 and 2, as palette indices for color type 3
                            // or gray levels otherwise.
                            if (currentShift < 0) {
                                offset++;//next byte of samples
                                currentShift = 8 - samplesBits;
                                sample8Bits = DataTools.readByte(data, offset) & 0xff;
                                sourceSample = sample8Bits;
                            }
                            value = (sourceSample >>> currentShift) & mask;
                            driver.randomDrawPixel(writer, destinationX, destinationY, color ? paletteToPixel(value) : grayToPixel(value));
                            destinationX += getPassColumnIncrements()[pass];
                            currentShift -= samplesBits;
                        }//next column
                        //move to the filter byte of the next line
                        if(currentShift != 8 - samplesBits) {
                        	// offset still points at the line's last sample byte. This step moves
                        	// it onto the next line's filter byte, because each byte load
                        	// increments offset before reading.
                        	offset++;
                        }
                        destinationY += pixelIncrement;
                    }//next line
                    
            	}
                break;
            case 2:
            case 6:
                {
                	// Truecolor, with or without alpha: bytes per pixel is sample bytes times
                	// channels, so 8-bit samples with 4 channels give 4. readColorSample reads the
                	// pixel at offset.
                	final int bytesPerPixel = (samplesBits / 8) * getChannelCount();
                	sourceLine = -1;
                    while (++sourceLine < pseudoImageHeight) {
                        offset++;//skip filter type byte
                        int destinationX = getPassStartColumns()[pass];
                        int sourceX = -1;
                        while (++sourceX < pseudoImageWidth) {
                            driver.randomDrawPixel(writer, destinationX, destinationY, toPixel(readColorSample(data, offset)));
                            offset += bytesPerPixel;
                            destinationX += getPassColumnIncrements()[pass];
                        }//next column
                        destinationY += pixelIncrement;
                    }//next line
                    break;
                }
            case 4:
                {
                	final int bytesPerPixel = (samplesBits / 8) * getChannelCount();
                	sourceLine = -1;
                    while (++sourceLine < pseudoImageHeight) {
                        offset++;//skip filter type byte
                        int destinationX = getPassStartColumns()[pass];
                        int sourceX = -1;
                        while (++sourceX < pseudoImageWidth) {
                            driver.randomDrawPixel(writer, destinationX, destinationY, grayToPixel(readGrayAlphaSample(data, offset)));
                            offset += bytesPerPixel;
                            destinationX += getPassColumnIncrements()[pass];
                        }//next column
                        destinationY += pixelIncrement;
                    }//next line
                    break;
                }
            default:
                break;
            }
            pass++;
        }    
    }

    /**
     * Size of pass width
     * @param pass 1 to 7
     * @return pass horizontal length
     */
    private int passWidth(final int pass) {
    	// Counts the columns a pass covers, rounding up. For width 10, passes 1 to 7 give 2, 1, 3,
    	// 2, 5, 5 and 10 columns. A pass number outside 1 to 7 returns -1.
    	final int w = this.width;
    	final int tmpX8;
        final int tmpX4;
        switch(pass) {// round up
            case 1: //((image_width + 7) / 8);
            	tmpX8 = w >> 3;
            	return tmpX8 + ( (w & 7) > 0 ? 1 : 0 ); 
            case 2: //((image_width + 3) / 8);
            	tmpX8 = w >> 3;
                return tmpX8 + ( (w & 7) > 4 ? 1 : 0 ); 
            case 3: //((image_width + 3) / 4);
            	tmpX4 = w>>2;
                return tmpX4 + ( (w & 3) > 0 ? 1 : 0 ); 
            case 4: //((image_width + 1) / 4);
            	tmpX4 = w >> 2;
                return tmpX4 + ( (w & 3) > 2 ? 1 : 0 ); 
            case 5: //((image_width + 1) / 2);
            	tmpX4 = w>>1;
                return tmpX4 + ( (w & 1) > 0 ? 1 : 0 ); 
            case 6: //(image_width / 2);
                return w >> 1; 
            case 7: //(image_width);
                return w;
            default:
                return -1;
        }
    }

    /**
     * Size of pass height
     * @param pass 1 to 7
     * @return pass vertical length
     */
    private int passHeight(final int pass) {
    	// Counts the rows a pass covers. For height 10 and width 10, passes 1 to 7 give 2, 2, 1,
    	// 3, 2, 5 and 5 rows; pass 3 covers only row 4 because it starts there with a step of 8.
    	final int h = this.height;
    	final int tmpY8;
    	final int tmpY4;
        switch(pass) {
        	//(image_height + 7) / 8 -- ceil
            case 1:
            	tmpY8 = h >> 3;
            	return tmpY8 + ( (h & 7) > 0 ? 1 : 0 ); 
            case 2:
            	tmpY8 = h >> 3;
                // A pass without a column has no rows either: the image must be 5 wide or more
                // here, 3 for pass 4, 2 for pass 6.
                return width < 5 ? 0 : tmpY8 + ( (h & 7) > 0 ? 1 : 0 ); 
            case 3:
            	tmpY8 = h >> 3;
                return tmpY8 + ( (h & 7) > 4 ? 1 : 0 ); 
            case 4:
            	tmpY4 = h >> 2;
                return width < 3 ? 0 : tmpY4 + ( (h & 3) > 0 ? 1 : 0 ); 
            case 5:
            	tmpY4 = h >> 2;
                return tmpY4 + ( (h & 3) > 2 ? 1 : 0 ); 
            case 6:
            	tmpY4 = h >> 1;
                return width < 2 ? 0 : tmpY4 + ( (h & 1) > 0 ? 1 : 0 ); 
            case 7:
                return h >> 1; 
            default:
                return -1;
        }
    }

    /**
     * Bytes of one line of the given pass, filter byte included, or 0 for an empty pass.
     */
    private int passByteSize(int pass) {
        int pixelCount = passWidth(pass);
        // Packed depths below 8 round the byte count up. With 2-bit samples, 4 fit in a byte, so 5
        // pixels need 2 bytes, and with one channel the line is 3 bytes including its filter byte.
        int samplesPerLine = (bitDepth < 8) ? (pixelCount / (8 / bitDepth) + ((pixelCount % (8 / bitDepth)) == 0 ? 0 : 1)) : pixelCount * (bitDepth / 8);
        return ( (samplesPerLine > 0) ? 1 + (samplesPerLine * getChannelCount() ) : 0 );
    }
}
