/*
 * Checked exception that passes an optional detail message through to Exception.
 */
package com.pt.gamesdk.exception;

public class InputParamErrorException extends Exception {
	public	InputParamErrorException(){}
	public	InputParamErrorException(String msg){
		super(msg);
	}
}
