/*
 * Formats hour and minute values as zero-padded two-digit text such as "07:30", printing "--" for
 * negative values like the -1 padding.
 */
package ru.xe.kon.core;

public class KonUtils {

	public static String getTwoDigitFormat(Integer i) {
		String result = null;
		if (i >= 0)  {
			result  = String.valueOf(i);
			if (result.length() == 1) {
				result = "0" + result;
			}
		} else {
			result ="--";
		}
		return result;
	}
	
	public static String getTimeFormat(Integer h, Integer m) {
		return getTwoDigitFormat(h) + ":" + getTwoDigitFormat(m);
	}

}
