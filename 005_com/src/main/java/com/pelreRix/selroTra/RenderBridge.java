/*
 * Implements the interface c by forwarding each call. Loading and surface calls go to the external
 * loader looked up in Registry. Text metric, glyph and drawing calls go to the ArabicTextRenderer
 * singleton. The layer setup starts the image decoders, and the no-argument a resets the text
 * renderer.
 */
package com.pelreRix.selroTra;

import com.pelreRix.selroTra.bosStackE.ImageDecoders;
import com.pelreRix.selroTra.bosStackD.ArabicTextRenderer;

import runtime.core.Context;
import runtime.core.Registry;
import runtime.core.util.CharTable;

public abstract class RenderBridge implements PixelConstants, FlagConstants, com.fenreren.bosStackC.c {

    @Override
    public boolean a(int layer) {
        // The layer argument is ignored, and the result is always true.
        ImageDecoders.initDecoders();
        return true;
    }

    @Override
    public void a() {
        ArabicTextRenderer.getInstance().reset();
    }

    /**
     * Fetched from Registry on each call rather than kept in a field. A registered object of
     * another type makes the cast throw ClassCastException.
     */
    public static com.fenreren.bosStackC.bosStackC.a externalLoader() {
        return (com.fenreren.bosStackC.bosStackC.a) Registry.get(CharTable.of("IExternalLoaderIndirection"));
    }

    @Override
    public int a(com.fenreren.bosStackC.f buffer, Context context) {
        return externalLoader().a(buffer, context);
    }

    @Override
    public int b(com.fenreren.bosStackC.f buffer, Context context) {
        return externalLoader().b(buffer, context);
    }

    @Override
    public Context g(int layer, boolean opaque) {
        return externalLoader().a(layer, opaque);
    }

    @Override
    public int c(Context first, Context second) {
        return ArabicTextRenderer.getInstance().fillMetrics(first, second);
    }

    @Override
    public void c(int layer, boolean opaque) {
        ArabicTextRenderer.getInstance().releaseGlyph(layer, opaque);
    }

    @Override
    public int a(Context first, byte mode, Context second, int value, Context third, Context fourth) {
        return ArabicTextRenderer.getInstance().measureRun(first, mode, second, value, third, fourth);
    }

    @Override
    public int a(Context first, Context second) {
        return ArabicTextRenderer.getInstance().drawRow(first, second);
    }

    @Override
    public int b(Context first, Context second) {
        return ArabicTextRenderer.getInstance().drawColumn(first, second);
    }
}
