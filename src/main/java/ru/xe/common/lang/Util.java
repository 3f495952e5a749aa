/*
 * Null-safe checks treating null, whitespace-only strings and empty collections as empty.
 */
package ru.xe.common.lang;

import java.util.Collection;

public class Util {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
