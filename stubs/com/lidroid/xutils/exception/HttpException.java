/*
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils, a library no registry serves): a failed
 * request (no answer, or a status other than 2xx).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
