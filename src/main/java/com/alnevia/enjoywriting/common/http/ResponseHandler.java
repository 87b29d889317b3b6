/*
 * Converts an okhttp Response into a typed result, or throws ResponseHandlerException.
 */
package com.alnevia.enjoywriting.common.http;

import com.squareup.okhttp.Response;

public interface ResponseHandler<T> {
    T handle(Response response) throws ResponseHandlerException;
}
