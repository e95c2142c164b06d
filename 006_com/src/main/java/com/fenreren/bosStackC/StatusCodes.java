/*
 * Integer result codes: OK is 1, DONE is 0, and the other twelve are negative from -1 to -14, with
 * -7 and -8 unused.
 */
package com.fenreren.bosStackC;

/**
 * Status codes.
 */
public interface StatusCodes {

    int OK = 1;

    int DONE = 0;

    int FAILED = -1;

    int TIMEOUT = -2;

    int BUSY = -3;

    int NOT_FOUND = -4;

    int INVALID_ARG = -5;

    int OVERFLOW = -6;

    int ERR_IO = -9;

    int ERR_MEMORY = -10;

    int ERR_STATE = -11;

    int ERR_LIMIT = -12;

    int ERR_UNSUPPORTED = -13;

    int ERR_INTERNAL = -14;
}
