/*
 * Struct view of a register block at a given address or native kind, optionally backed by a
 * DataSource; MODE_OFF and MODE_ON name the values 0 and 2.
 */
package com.fenreren.bosStackF.pelreRix.registers;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Struct;

public class ModuleRegisters extends Struct {

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 2;

    public ModuleRegisters(int address) {
        super(address);
    }

    public ModuleRegisters(char nativeKind) {
        super(nativeKind);
    }

    public ModuleRegisters(DataSource autonomous, int address) {
        super(autonomous, address);
    }

    public ModuleRegisters(DataSource autonomous, char nativeKind) {
        super(autonomous, nativeKind);
    }

}
