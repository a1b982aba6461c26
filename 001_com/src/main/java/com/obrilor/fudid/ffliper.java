package com.obrilor.fudid;

/**
 * helpers for reversing the byte order of primitive values.
 * 
 */
public class ffliper {

	/**
	 * flip short data type
	 * (reverse the byte order)
	 * @param source
	 * @return
	 */
	public static short flipShort(short source) {
		// For example, 0x1234 becomes 0x3412. Applying it twice restores the value.
		return Short.reverseBytes(source);
	}

	/**
	 * flip int data type. 
	 * (reverse the byte order)
	 * @param source
	 * @return
	 */
	public static int flipInt(int source) {
		return Integer.reverseBytes(source);
	}

	/**
	 * flip long data type. 
	 * (reverse the byte order)
	 * @param source
	 * @return
	 */
	public static long flipLong(long source) {
		return Long.reverseBytes(source);
	}
}
