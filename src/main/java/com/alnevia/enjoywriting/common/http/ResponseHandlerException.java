package com.alnevia.enjoywriting.common.http;

/**
 * Thrown by a ResponseHandler for an error status or an unreadable body.
 */
public class ResponseHandlerException extends ExecuteException {
    public ResponseHandlerException(String message) {
        super(message);
    }

    public ResponseHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
