/*
 * Reads one page of a paginated JSON response and returns the items under "results" as a list.
 * When the server rejects the request with a "detail" of "Invalid page.", it returns an empty list
 * instead of an error, so callers paging forward can stop. Other failures are logged and thrown as
 * ResponseHandlerException.
 */
package com.alnevia.enjoywriting.common.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GsonPageListResponseHandler<T> implements ResponseHandler<List<T>> {
    private Type type;

    public GsonPageListResponseHandler(Type type) {
        super();
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> handle(final Response response) throws ResponseHandlerException {
        // The failure branch comes first because one failure case, an invalid page, counts as an
        // ordinary empty result.
        if (!response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                String msg = (jsonObject.get("detail")).toString();
                // An exact string match; any other detail text falls through to the generic error
                // below.
                if (msg.equals("Invalid page.")) {
                    return new ArrayList<>();
                }
            } catch (JSONException | IOException ex) {
                final String errStr = "Error " + response.code() + ": " + response.message()
                        + ": " + ex.getMessage();
                Log.e("Call API ERROR", errStr);
                throw new ResponseHandlerException(errStr);
            }
            final String errStr = "Error " + response.code() + ": " + response.message();
            Log.e("Call API ERROR", errStr);
            try {
                if (response.body() != null) {
                    String errBody = response.body().string();
                    Log.e("Call API Response", errBody);
                }
            } catch (final Exception ex) { /* Do nothing */ }

            throw new ResponseHandlerException(errStr);
        } else {
            try {
                final Gson gson = GsonCreator.create();
                // Only the "results" member is deserialized and other members are dropped;
                // {"results":[{...},{...}]} yields a list of two items.
                String res = (new JSONObject(response.body().string())).get("results").toString();
                return gson.fromJson(res, type);
            } catch (JSONException | IOException | JsonParseException ex) {
                Log.e("ResponseError", "Error:Parse json error.", ex);
                throw new ResponseHandlerException(ex.getMessage(), ex);
            }
        }
    }
}
