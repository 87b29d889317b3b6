/*
 * Treats any successful response as the integer 0 without reading the body. On failure it logs the
 * body and throws ResponseHandlerException with the status code and message.
 */
package com.alnevia.enjoywriting.common.http;

import android.util.Log;

import com.squareup.okhttp.Response;

public final class IntegerResponseHandler implements ResponseHandler<Integer> {
    @Override
    public Integer handle(Response response) throws ResponseHandlerException {
        if (response.isSuccessful()) {
            // The body is never parsed, so 0 only signals success.
            return 0;
        } else {
            try {
                if (response.body() != null) {
                    String errBody = response.body().string();
                    Log.e("Call API Response", errBody);
                }
            } catch (final Exception ex) { /* Do nothing */ }

            throw new ResponseHandlerException("Error " + response.code() + ": " + response.message());
        }
    }
}
