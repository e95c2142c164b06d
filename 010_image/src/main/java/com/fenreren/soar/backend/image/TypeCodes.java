/*
 * Byte constants for the image writer: three record tags for method kinds and one-byte type codes,
 * mostly descriptor characters.
 */
package com.fenreren.soar.backend.image;

public interface TypeCodes
{
	byte TAG_1=1;
	byte TAG_2=2;
	byte TAG_3=3;
	
	byte NONE=0;
	
	byte ARRAY='[';
	byte OBJECT='L';
	byte STRING='s';
	byte THREAD='t';
	byte GROUP='g';
	byte LOADER='l';
	byte CLASS='c';
	
	byte BYTE='B';
	byte CHAR='C';
	
	byte FLOAT='F';
	byte DOUBLE='D';
	byte INT='I';
	byte LONG='J';
	byte SHORT='S';
	
	byte VOID='V';
	byte BOOLEAN='Z';
}
