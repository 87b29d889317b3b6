package com.alnevia.enjoywriting.common.http;

/**
 * The one checked exception providers and tasks declare: transport, handler and app failures.
 */
public class ExecuteException extends Exception {
    public ExecuteException(String message) {
        super(message);
    }

    public ExecuteException(String message, Throwable cause) {
        super(message, cause);
    }
}
