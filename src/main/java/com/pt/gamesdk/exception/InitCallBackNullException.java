/*
 * Checked exception type, built with or without a message passed to Exception.
 */
package com.pt.gamesdk.exception;

public class InitCallBackNullException extends Exception {
	public InitCallBackNullException() {
	}

	public InitCallBackNullException(String msg) {
		super(msg);
	}
}
