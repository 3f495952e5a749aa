/*
 * A checked exception raised by the facade's loading methods and the HTTP calls. The cause-only
 * and no-argument constructors use an empty message instead of null.
 */
package ru.xe.kon.core;

public class KonConnectException extends Exception {
	public KonConnectException(Throwable cause) {
		super("", cause);
	}

	public KonConnectException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public KonConnectException(String message) {
		super(message);
	}

	public KonConnectException() {
		super("");
	}
}
