/*
 * Parses a successful response body with the shared Gson setup into a list described by a runtime
 * Type. Parse or read failures, and non-success statuses, become ResponseHandlerException.
 */
package com.alnevia.enjoywriting.common.http;

import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.util.List;

public final class GsonListResponseHandler<T> implements ResponseHandler<List<T>> {
    private Type type;

    /**
     * Must describe the whole list type, for example a TypeToken for List<T>, because erasure
     * hides T at runtime.
     */
    public GsonListResponseHandler(Type type) {
        super();
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> handle(final Response response) throws ResponseHandlerException {
        if (response.isSuccessful()) {
            try {
                final Gson gson = GsonCreator.create();
                // The cast to List<T> is unchecked and is only correct if type really describes a
                // list of T.
                return gson.fromJson(response.body().string(),
                        type);
            } catch (final Exception ex) {
                Log.e("ResponseError", "Error:Parse json error.", ex);
                throw new ResponseHandlerException(ex.getMessage(), ex);
            }
        } else {
            final String errStr = "Error " + response.code() + ": " + response.message();
            Log.e("Call API ERROR", errStr);
            // Logging the body is best effort; a failure to read it does not replace the status
            // error.
            try {
                if (response.body() != null) {
                    String errBody = response.body().string();
                    Log.e("Call API Response", errBody);
                }
            } catch (final Exception ex) { /* Do nothing */ }

            throw new ResponseHandlerException(errStr);
        }
    }
}
