package com.fenreren.bosStackF.pelreRix.registers;

import platform.memory.MemoryArea;
import platform.memory.NativeStruct;

/**
 * Register view over native memory with two named modes, 0 and 2; the constructors only forward
 * their arguments.
 */
public class ModuleRegisters extends NativeStruct {

    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 2;

    public ModuleRegisters(int address) {
        super(address);
    }

    public ModuleRegisters(char nativeKind) {
        super(nativeKind);
    }

    public ModuleRegisters(MemoryArea autonomous, int address) {
        super(autonomous, address);
    }

    public ModuleRegisters(MemoryArea autonomous, char nativeKind) {
        super(autonomous, nativeKind);
    }

}
