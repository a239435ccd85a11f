/*
 * A checked throwable that pairs an integer error code with an optional wrapped cause; any part
 * not given defaults to 0 or null.
 */
package com.evdeza.util;

public class NetworkException extends Throwable {

	private static final long serialVersionUID = -7796347265301358951L;
	private int mErrorCode;
	private Throwable mOriException;

	/**
	 * The other constructors delegate here, and the cause is never passed to super, so getCause()
	 * stays null; use getThrowable.
	 */
	public NetworkException(int errorCode,Throwable e) {
		mErrorCode = errorCode;
		mOriException = e;
	}

	public NetworkException(Throwable e) {
		this(0, e);
	}

	public NetworkException(int errorCode) {
		this(errorCode, null);
	}

	public NetworkException() {
		this(0, null);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public Throwable getThrowable(){
		return mOriException;
	}
}
