/*
 * Decodes an image for the simulator's display device by handing a fresh header to the display
 * backend and returning the image slot that the backend writes into the header at offset 16. The
 * header fields are cleared before the call. When the backend returns a negative result, any slot
 * it had already recorded is released and the error code is returned, so the caller gets either a
 * slot number or a negative error.
 */
package com.pelreRix.selroTra.bosStackC.selroTra.pelreRix;

import engine.core.Context;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;
import com.fenreren.platform.Platform;
import com.fenreren.simulator.image.DisplayDevice;

public class ImageDecoder implements DisplayDevice {
  public byte extraByte;

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public int getSizeLimit() {
    return 4;
  }

  @Override
  public int decode(Context command, int graphicsCommandOffset, int imageStreamOffset) {
    int result;
    
    ImageHeader header = new ImageHeader(0);
    header.setChar(0, '\0');
    header.setChar(2, '\0');
    header.setByte(4, (byte)0);
    header.setByte(5, (byte)0);
    header.setByte(6, (byte)0);
    header.setInt(8, 0);
    header.setChar(12, '\0');
    // slot 16 is returned on success, -1 means nothing to release
    header.setInt(16, -1);
    
    result = getImageOps().backendDecodeImage(command, graphicsCommandOffset, imageStreamOffset, header);
    
    // A decode can fail after a slot has been stored in the header; releasing it here keeps a
    // failed decode from leaving that slot held.
    if(result < 0) {
	    if(header.getInt(16) != -1) {
	      Bitmap display = getDisplay();
	      display.releaseImage(header.getInt(16));
	    }
	    return result;
    } else {
        return header.getInt(16);
    }
  }

  @Override
  public int getDataSize() {
    return 2;
  }

  private Bitmap getDisplay() {
	  return (Bitmap) Platform.getDisplaySystem();
  }
  private DisplayBackend getImageOps() {
    return getDisplay().backend;
  }
}
