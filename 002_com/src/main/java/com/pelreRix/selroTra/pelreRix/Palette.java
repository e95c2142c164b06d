/*
 * Palette contract: fill or load prepare the table that lookup and scale then read.
 */
package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.BaseInterface;

public interface Palette extends BaseInterface {

    void fill(int base, int offset);

    void load(int input);

    int lookup(int offset);

    int scale(int index, int offset);

    int blend(int start, int offset, int fraction);

}
