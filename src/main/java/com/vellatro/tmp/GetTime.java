/*
 * Returns the reply text unchanged, with no parsing.
 */
package com.vellatro.tmp;

public class GetTime {
	static int thisCount = 1;
	public static String parse(String php) {
		return php;
	}

}
