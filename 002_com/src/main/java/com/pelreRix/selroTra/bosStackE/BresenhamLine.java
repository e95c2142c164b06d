package com.pelreRix.selroTra.bosStackE;

public class BresenhamLine {

    /**
 * Sets up a Bresenham line rasterization in the allocated memory.
 * Initializes the necessary data members in the allocated memory block
 * to prepare for stepping through the line one scan line at a time.
 * 
 * @param m The MemoryCursor containing the allocated memory for the Bresenham line data
 * @param xs The starting x-coordinate of the line
 * @param ys The starting y-coordinate of the line
 * @param xe The ending x-coordinate of the line
 * @param ye The ending y-coordinate of the line
 */
    public static void setupLine(MemoryCursor m, int xs, int ys, int xe, int ye) {
        int w = xe - xs;
        int h = ys - ye;

        m.setInt(MemoryCursor.REMAINING, h);
        boolean rev;
        int dec1; // The direction of the movement

        if (w < 0) {
            rev = true;
            w = -w;
            dec1 = -1;
        } else {
            rev = false;
            dec1 = 1;
        }

        int err;
        int x;

        if (w > h) {
            err = w >> 1;
            x = xs;

            m.setInt(MemoryCursor.STEP_COUNT, 1);

            while(m.getInt(MemoryCursor.STEP_COUNT) <= w) {
                x += dec1;
                err += h;

                if (err >= w) {
                    err -= w;
                    break;
                }
                m.advanceCount(1);
            }
            if(rev) {
                m.setInt(MemoryCursor.X_END, xs);
                m.setInt(MemoryCursor.X_START, x - dec1);
            } else {
                m.setInt(MemoryCursor.X_START, xs);
                m.setInt(MemoryCursor.X_END, x - dec1);
            }
            m.setInt(MemoryCursor.X_FIXED, (m.getInt(MemoryCursor.X_START) + ((m.getInt(MemoryCursor.X_END) - m.getInt(MemoryCursor.X_START)) >> 1)) * PolygonFiller.FIXED_SCALE);
        } else {
            err = h >> 1;
            x = xs;

            m.setInt(MemoryCursor.X_START, m.setInt(MemoryCursor.X_END, xs));
            m.setInt(MemoryCursor.X_FIXED, x * PolygonFiller.FIXED_SCALE);
        }

        m.setInt(MemoryCursor.DX, w);
        m.setInt(MemoryCursor.DY, h);
        m.setInt(MemoryCursor.ERROR, err);
        m.setInt(MemoryCursor.STEP, dec1);
        m.setBoolean(MemoryCursor.REVERSED, rev);
    }

/**
 * Advances a Bresenham line rasterization by one scan line.
 * Computes the next span along the line according to the Bresenham algorithm
 * and updates the internal error values in the allocated memory.
 * 
 * @param m The MemoryCursor containing the current state of the Bresenham line algorithm
 */
    public static void stepLine(MemoryCursor m) {

        int w = m.getInt(MemoryCursor.DX);
        int h = m.getInt(MemoryCursor.DY);
        int dec1 = m.getInt(MemoryCursor.STEP);
        int x;

        if (w > h) {
            boolean rev = m.getBoolean(MemoryCursor.REVERSED);
            if(rev) {
                x = m.getInt(MemoryCursor.X_START);
                m.setInt(MemoryCursor.X_END, x + dec1);
            } else {
                x = m.getInt(MemoryCursor.X_END);
                m.setInt(MemoryCursor.X_START, x + dec1);
            }
            while(m.getInt(MemoryCursor.STEP_COUNT) <= w) {
                x += dec1;
                m.addError(h);

                if (m.getInt(MemoryCursor.ERROR) >= w) {
                    m.subtractError(w);
                    break;
                }

                m.advanceCount(1);
            }
            if (rev) {
                m.setInt(MemoryCursor.X_START, x);
            } else {
                m.setInt(MemoryCursor.X_END, x);
            }

            // update the position fractional
            m.setInt(MemoryCursor.X_FIXED, (m.getInt(MemoryCursor.X_START) + ((m.getInt(MemoryCursor.X_END) - m.getInt(MemoryCursor.X_START)) >> 1)) * PolygonFiller.FIXED_SCALE);
        } else {
            // update error term
            m.addError(w);

            // move the position if needed
            if (m.getInt(MemoryCursor.ERROR) >= h) {
                m.subtractError(h);
                m.setInt(MemoryCursor.X_START, m.advanceXEnd(dec1));

                // update the fractional position
                m.setInt(MemoryCursor.X_FIXED, m.getInt(MemoryCursor.X_START) * PolygonFiller.FIXED_SCALE);

            }
        }
    }
}
