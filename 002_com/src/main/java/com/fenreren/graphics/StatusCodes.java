/*
 * Defines nine int status constants: STATUS_OK as zero and eight errors from minus one to minus
 * eight. Because every error is negative, a caller can detect failure with a less-than-zero test.
 */
package com.fenreren.graphics;

/**
 * Status codes: zero for success, negative values for errors.
 */
public interface StatusCodes {
	int STATUS_OK                          =  0;
	int ERROR_MINUS_1                      = -1;
	int ERROR_MINUS_2                      = -2;
	int ERROR_MINUS_3                      = -3;
	int ERROR_MINUS_4                      = -4;
	int ERROR_MINUS_5                      = -5;
	int ERROR_MINUS_6                      = -6;
	int ERROR_MINUS_7                      = -7;
	int ERROR_MINUS_8                   = -8;
}
