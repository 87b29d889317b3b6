/*
 * Extracts one top-level field from a JSON response body and returns it as a string. On a
 * non-success status it logs the code, message and body, then throws ResponseHandlerException.
 */
package com.alnevia.enjoywriting.common.http;

import android.util.Log;

import com.squareup.okhttp.Response;

import org.json.JSONObject;

public final class GsonKeyResponseHandler implements ResponseHandler<String> {
    private String key;

    public GsonKeyResponseHandler(String key) {
        super();
        this.key = key;
    }

    @Override
    public String handle(final Response response) throws ResponseHandlerException {
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                // A missing key makes get throw a JSONException, which is wrapped below. A nested
                // object or array comes back as its JSON text; for key "token" on {"token":"abc"}
                // the result is "abc".
                return jsonObject.get(key).toString();
            } catch (final Exception ex) {
                Log.e("ResponseError", "Error:Parse json error.", ex);
                throw new ResponseHandlerException(ex.getMessage(), ex);
            }
        } else {
            final String errStr = "Error " + response.code() + ": " + response.message();
            Log.e("Call API ERROR", errStr);
            // The error body is read only for logging. Any failure there is swallowed, so the
            // status exception below is always the one thrown.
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
