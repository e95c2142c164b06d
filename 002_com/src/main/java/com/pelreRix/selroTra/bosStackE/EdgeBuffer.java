/*
 * Names the 4-byte header fields that PolygonFiller.ensureBuffers writes once and fillPolygon
 * reads to locate its edge tables.
 */
package com.pelreRix.selroTra.bosStackE;

import selroTra.selroTra.Struct;
import selroTra.selroTra.DataSource;

public class EdgeBuffer extends Struct {
    /**
     * COUNT holds the table capacity in edges, and the pointer fields hold base addresses of the
     * edge-pointer, active-pointer and key tables.
     */
    public static final int COUNT = 0;
    public static final int VALUES_PTR = 4;
    public static final int ACTIVE_PTR = 8;
    public static final int INDEX_PTR = 12;
    public static final int SCAN_PTR = 16;
    public static final int EXTRA_PTR = 20;

    public EdgeBuffer(char start ) {
        super(start);
    }

    public EdgeBuffer(int start ) {
        super(start);
    }

    public EdgeBuffer(DataSource source, char start)
    {
        super(source, start);
    }

    public EdgeBuffer(DataSource source, int start)
    {
        super(source, start);
    }
}
