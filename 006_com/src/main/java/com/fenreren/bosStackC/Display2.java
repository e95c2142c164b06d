/*
 * Declares the operations a display back end offers: making and releasing targets, reading and
 * setting their state, and drawing pixels, shapes, images and text, plus font loading and raw data
 * transfer. Most members take an int id first to name their target, while creation, measuring,
 * loading and layout calls, among others, do not. Raw bytes, text, fonts and colors for text pass
 * as ByteSource, image loading also takes a PaletteImage, and Element and Layout appear in the
 * layer and layout members.
 */
package com.fenreren.bosStackC;

import selroTra.selroTra.ByteSource;
import com.fenreren.bosStackC.selroTra.render.PaletteImage;

public interface Display2 {
    /**
     * Implicitly public static final, as every interface field is, so implementers inherit it
     * without redeclaring it.
     */
    int NO_FLAGS = 0;

    boolean isVisible(int id);

    Element getLayer(int id);

    void clear();

    int getWidth();

    void select(int id);

    /**
     * Unlike release, acquire returns an int and takes an errorCheck flag; what the flag changes
     * is left to the implementing class.
     */
    int acquire(int id, boolean errorCheck);

    /**
     * The four ints are width, height, format and type in that order; all are int, so swapped
     * arguments still compile.
     */
    int create(int width, int height, int format, int type);

    void release(int id);

    void flush();

    int getStatus(int id);

    int getFormat(int id);

    int getFlags(int id);

    boolean isValid(int id);

    void setColor(int id, int color);

    void setAttribute(int id, int value, boolean enabled);

    void setEnabled(int id, boolean enabled);

    void drawLine(int id, int x1, int y1, int x2, int y2);

    int readPixel(int id, int x, int y);

    /**
     * anchor is the last argument here; drawScaledRegion below replaces it with a destination
     * width and height.
     */
    void drawRegion(int id, int x, int y, int width, int height, int destX, int destY, int anchor);

    void drawScaledRegion(int id, int x, int y, int width, int height, int destX, int destY, int destWidth, int destHeight);

    void writePixel(int id, int x, int y);

    void drawRect(int id, int x, int y, int width, int height, int style);

    void fillRect(int id, int x, int y, int width, int height);

    void drawOval(int id, int x, int y, int width, int height);

    void drawEllipse(int id, int x, int y, int radiusX, int radiusY, int style);

    void drawArc(int id, int x, int y, int radiusX, int radiusY, int startAngle, int endAngle, int style);

    void drawRoundRect(int id, int x, int y, int width, int height, int arcWidth, int arcHeight);

    void fillOval(int id, int x, int y, int width, int height);

    void drawPixel(int id, int x, int y, int style);

    void fillEllipse(int id, int x, int y, int radiusX, int radiusY, int style);

    void drawCircle(int id, int x, int y, int radius, int style);

    void fillArc(int id, int x, int y, int radiusX, int radiusY, int startAngle, int endAngle, int style);

    void fillCircle(int id, int x, int y, int radius, int style);

    void drawThickArc(int id, int x, int y, int radiusX, int radiusY, int startAngle, int endAngle, int thickness, int style);

    void drawGradient(int id, int x, int y, int width, int height, int startColor, int endColor, int direction, int steps, int style);

    void fillRoundRect(int id, int x, int y, int width, int height, int arcWidth, int arcHeight);

    void drawThickLine(int id, int x1, int y1, int x2, int y2, int thickness);

    void drawThickCircle(int id, int x, int y, int radius, int thickness, int style);

    void drawThickEllipse(int id, int x, int y, int radiusX, int radiusY, int thickness, int style);

    void scroll(int id, int x, int y, int width, int height);

    int loadImage(ByteSource source, int format, PaletteImage image);

    /**
     * Takes the same source, format and PaletteImage as loadImage, with mutable and alpha flags
     * placed before the image.
     */
    int decodeImage(ByteSource source, int format, boolean mutable, boolean alpha, PaletteImage image);

    /**
     * The first int names the target and imageId the image being drawn; drawScaledImage,
     * drawTransformedImage and drawRotatedImage keep the same order.
     */
    void drawImage(int id, int imageId, int x, int y, int width, int height, int destX, int destY, int anchor, boolean alpha);

    int allocate(int id, int x, int y, int width, int height, int format);

    void drawScaledImage(int id, int imageId, int x, int y, int width, int height, int destX, int destY, int destWidth, int destHeight, boolean alpha);

    void drawTransformedImage(int id, int imageId, int x, int y, int width, int height, int destX, int destY, boolean flipX, boolean flipY, boolean alpha);

    void writeData(int id, int offset, ByteSource data);

    /**
     * Angle and scale are floats, unlike the int geometry elsewhere, and antialias is the last
     * argument.
     */
    void drawRotatedImage(int id, int imageId, int x, int y, float angle, float scale, int anchor, boolean alpha, boolean antialias);

    /**
     * mode is a byte, and offset and length come after the font; drawScaledString inserts float
     * scaleX and scaleY before the two color sources.
     */
    int drawString(int id, ByteSource text, byte mode, int x, int y, ByteSource font, int offset, int length, ByteSource foreground, ByteSource background);

    int drawScaledString(int id, ByteSource text, byte mode, int x, int y, ByteSource font, int offset, int length, float scaleX, float scaleY, ByteSource foreground, ByteSource background);

    /**
     * The measuring members take no target id, so they are not tied to any one target.
     */
    int stringWidth(ByteSource text, ByteSource font);

    int stringHeight(ByteSource text, ByteSource font);

    int measureString(ByteSource text, byte mode, ByteSource font, int length, ByteSource foreground, ByteSource background);

    int loadFont(ByteSource source, ByteSource destination);

    void setVisible(int id, boolean visible);

    int convertColor(int id, int color, int format);

    void invalidate(int id);

    void setDrawn(int id, boolean drawn);

    void setTransparent(int id, boolean transparent);

    void setPosition(int id, int x, int y);

    boolean isDrawn(int id);

    void setAlpha(int id, int alpha);

    int getAlpha(int id);

    void setBackground(int id, int color);

    int getBackground(int id);

    void setOpaque(int id, boolean opaque);

    /**
     * Like getWidth it takes no id, unlike per-target getters such as getStride.
     */
    int getHeight();

    void copyTo(int id, ByteSource destination, int offset, int length);

    boolean load(int id, ByteSource source, int offset);

    int getProperty(int id, int key);

    int getStride(int id);

    int getBitsPerPixel(int id);

    boolean isOpaque(int id);

    boolean isTransparent(int id);

    /**
     * Thirteen int parameters in a fixed order; as with create, a swapped pair compiles silently,
     * so call sites must follow this order exactly.
     */
    boolean reconfigure(int id, int layer, int type, int x, int y, int width, int offset, int height, int baseHeight, int newWidth, int newHeight, int canvasWidth, int newFlags);

    void attach(Element element, int x, int y);

    void attachRegion(Element element, int x, int y, int width, int height, boolean visible);

    int createLayer(int width, int height, int format);

    int measure(Layout layout, ByteSource text);

    int render(Layout layout, ByteSource text);

    /**
     * Whether the returned ByteSource shares storage with the target is left to the implementation
     * through copy.
     */
    ByteSource getData(int id, boolean copy);

    boolean isLocked(int id);
}
