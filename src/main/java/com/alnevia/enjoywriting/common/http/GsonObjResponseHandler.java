/*
 * Deserializes a successful response body into one object of a given class using the shared Gson
 * setup. Non-success statuses and parse failures throw ResponseHandlerException after logging.
 */
package com.alnevia.enjoywriting.common.http;

import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;

public final class GsonObjResponseHandler<T> implements ResponseHandler<T> {
    private Class<T> cls;

    /**
     * A plain Class cannot carry generic parameters, so generic targets need a Type-based handler
     * instead.
     */
    public GsonObjResponseHandler(Class<T> cls) {
        super();
        this.cls = cls;
    }

    @Override
    public T handle(final Response response) throws ResponseHandlerException {
        if (response.isSuccessful()) {
            T item;
            try {
                final Gson gson = GsonCreator.create();
                String res = response.body().string();
                // Gson returns null for an empty body, so callers can get null here without an
                // exception.
                item = gson.fromJson(res, cls);
            } catch (final Exception ex) {
                Log.e("ResponseError", "Parse json error.", ex);
                throw new ResponseHandlerException(ex.getMessage(), ex);
            }
            return item;
        } else {
            final String errStr = "Error " + response.code() + ": " + response.message();
            Log.e("Call API ERROR", errStr);
            // The body is read only for the log, and any read error is ignored so the status error
            // is thrown.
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
