package com.fenreren.ui.image.png;

import com.fenreren.display.image.AbstractRenderer;
import com.pelreRix.selroTra.bosStackD.DisplayDriver;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;

/**
 * Base of the PNG renderers (linear and Adam7-interlaced): chunk parsing, unfiltering and sample
 * conversion.
 * <p>
 * TEMPORARY (issue 3, stage 1): only the members the two renderers call are declared, so the
 * display stack compiles; the PNG logic is joined from 005's PngDecoder in the images issue.
 * Until then every PNG step throws UnsupportedOperationException.
 */
public abstract class IndexedImage extends AbstractRenderer {

	public int width;
	public int height;
	protected int bitDepth;
	protected int colorType;

	private static UnsupportedOperationException pending() {
		return new UnsupportedOperationException("PNG decoding is not joined yet (images issue)");
	}

	protected DisplayDriver getDriver() {
		return getState();
	}

	public abstract RasterBuffer createReader(int maxNumberOfPixels);

	public abstract int getByteSize();

	public abstract boolean decodeBits(DataSource data, int sourceOffsetLimit);

	public abstract void drawPixels(DataSource data, int end, int extra, RasterBuffer writer);

	public boolean isValidFor(DataSource data, int transparency) {
		throw pending();
	}

	protected int getInterlaceMethod(DataSource data) {
		throw pending();
	}

	protected int getChannelCount() {
		throw pending();
	}

	protected void filterSub(int bytesPerPixel, DataSource data, int offset, int length) {
		throw pending();
	}

	protected void filterUp(int bytesPerLine, DataSource data, int offset, int length) {
		throw pending();
	}

	protected void filterAverage(int bytesPerPixel, int bytesPerLine, DataSource data, int offset, int length) {
		throw pending();
	}

	protected void filterAverageFirstRow(int bytesPerPixel, DataSource data, int offset, int length) {
		throw pending();
	}

	protected void filterPaeth(int bytesPerPixel, int bytesPerLine, DataSource data, int offset, int length) {
		throw pending();
	}

	protected void filterPaethFirstRow(int bytesPerPixel, DataSource data, int offset, int length) {
		throw pending();
	}

	protected int[] getPassStartRows() {
		throw pending();
	}

	protected int[] getPassRowIncrements() {
		throw pending();
	}

	protected int[] getPassStartColumns() {
		throw pending();
	}

	protected int[] getPassColumnIncrements() {
		throw pending();
	}

	protected int grayToPixel(int sample) {
		throw pending();
	}

	protected int paletteToPixel(int index) {
		throw pending();
	}

	protected int toPixel(int sample) {
		throw pending();
	}

	protected int readColorSample(DataSource data, int offset) {
		throw pending();
	}

	protected int readGrayAlphaSample(DataSource data, int offset) {
		throw pending();
	}

	@Override
	public boolean open() {
		return true;
	}

	@Override
	public boolean matchesHeader(DataSource in, int flags) {
		throw pending();
	}

	@Override
	public int getDepth() {
		throw pending();
	}

	@Override
	public int getWidth(DataSource in, int flags) {
		throw pending();
	}

	@Override
	public int getHeight(DataSource in, int flags) {
		throw pending();
	}

	@Override
	public boolean isCompressed(DataSource in, int flags) {
		throw pending();
	}

	@Override
	public int decode(DataSource in, int flags, int target) {
		throw pending();
	}
}
