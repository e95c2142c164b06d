package com.fenreren.ui.image.decoder;

import com.fenreren.display.image.RenderUtils;

import ej.duik.Display;
import ej.duik.platform.MutableImage;
import ej.duik.platform.Platform;

/**
 * Decoder that replaces the display skin by a new transparent {@link MutableImage}
 * and keeps the original skin mapped to it.
 */
public abstract class SkinDecoder extends DirectColorDecoder{

	public SkinDecoder(Display output, int formatId) {
		super(output, formatId);
	}

	@Override
	public void finish() {
		// The current skin must be a MutableImage. The replacement has its size, and the original
		// stays reachable from it through RenderUtils.skinImages.
		MutableImage skin = (MutableImage) offscreen.getSkin();
		MutableImage image = Platform.instance.createMutableImage(skin.getWidth(),skin.getHeight(), 0, true);
		offscreen.setSkin(image);
		RenderUtils.skinImages.put(image, skin);
	}
}
