package com.transsion.palmsdk.exception;

/**
 * An error answer of the account server: its code and message.
 */
public class PalmServerException extends Exception {
    public final int errorCode;
    public final String errorMessage;

    public PalmServerException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
