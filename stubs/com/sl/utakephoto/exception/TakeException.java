package com.sl.utakephoto.exception;

/**
 * Stand-in for the photo library's failure: why a picture could not be taken or read.
 */
public class TakeException extends Exception {

    public TakeException(String message, Throwable cause) {
        super(message, cause);
    }
}
