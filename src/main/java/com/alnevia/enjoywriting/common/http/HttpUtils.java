/*
 * Each public call builds its request in newBuilder and runs it through execute on one shared
 * OkHttpClient. newBuilder joins the server_url resource, the path, an optional encoded query and
 * the auth header. The call blocks until the response arrives, so it must be made off the main
 * thread. execute turns I/O failure into ExecuteException and gives the Response to the caller's
 * handler, which also decides what a non-2xx status means. The body is closed afterwards.
 */
package com.alnevia.enjoywriting.common.http;

import android.util.Pair;

import com.alnevia.enjoywriting.AppContext;
import com.alnevia.enjoywriting.R;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the backend at the server_url resource. Basic auth is sent once USERNAME and PASSWORD are
 * both set; each response goes through the caller's handler, whose result is returned.
 */
public final class HttpUtils {
    /**
     * Public mutable statics read when each request is built, so a change affects every later call
     * from any thread.
     */
    public static String USERNAME;
    public static String PASSWORD;

    /**
     * Content type for the JSON bodies of doPost and doPatch.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all calls, so OkHttp can reuse its connections.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private HttpUtils() {
    }

    public static <T> T doGet(String path, ResponseHandler<T> handler) throws ExecuteException {
        // A null parameter list adds no query string.
        return doGet(path, null, handler);
    }

    public static <T> T doGet(String path, List<Pair<String, String>> params, ResponseHandler<T> handler)
            throws ExecuteException {
        return execute(newBuilder(path, params).get(), handler);
    }

    public static <T> T doPost(String path, String json, ResponseHandler<T> handler) throws ExecuteException {
        // Query parameters can only come from the path here, since newBuilder gets null.
        return execute(newBuilder(path, null).post(RequestBody.create(JSON, json)), handler);
    }

    public static <T> T doPatch(String path, String json, ResponseHandler<T> handler) throws ExecuteException {
        return execute(newBuilder(path, null).patch(RequestBody.create(JSON, json)), handler);
    }

    /**
     * Sends the pairs as one JSON object of strings, e.g. {"nickname":"a","sex":"1"}.
     */
    public static <T> T doPatch(String path, List<Pair<String, String>> pairs, ResponseHandler<T> handler)
            throws ExecuteException {
        JSONObject jsonObject = new JSONObject();
        try {
            // A repeated key keeps its last value; a null list throws NullPointerException before
            // any request is made.
            for (Pair<String, String> pair : pairs) {
                jsonObject.put(pair.first, pair.second);
            }
        } catch (JSONException e) {
            // Wrapped so callers only handle ExecuteException.
            throw new ExecuteException(e.getMessage(), e);
        }
        return doPatch(path, jsonObject.toString(), handler);
    }

    public static <T> T doDelete(String path, List<Pair<String, String>> params, ResponseHandler<T> handler)
            throws ExecuteException {
        return execute(newBuilder(path, params).delete(), handler);
    }

    /**
     * Params are URL-encoded and appended after '?', or after '&' when the path has a query already.
     */
    private static Request.Builder newBuilder(String path, List<Pair<String, String>> params)
            throws ExecuteException {
        StringBuilder url = new StringBuilder(AppContext.getInstance().getString(R.string.server_url));
        url.append(path);
        if (params != null) {
            // With path "/x?a=1" and the pair (b, "c d") the URL ends "/x?a=1&b=c+d"; with path
            // "/x" it ends "/x?b=c+d". An empty list adds nothing.
            char sep = path.contains("?") ? '&' : '?';
            try {
                for (Pair<String, String> param : params) {
                    url.append(sep).append(URLEncoder.encode(param.first, "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.second, "UTF-8"));
                    // Only the first parameter gets the separator chosen above; every later one
                    // gets '&'.
                    sep = '&';
                }
            } catch (UnsupportedEncodingException e) {
                throw new ExecuteException(e.getMessage(), e);
            }
        }
        Request.Builder builder = new Request.Builder().url(url.toString());
        // If only one of the two is set, no Authorization header is sent.
        if (USERNAME != null && PASSWORD != null) {
            builder.header("Authorization", Credentials.basic(USERNAME, PASSWORD));
        }
        return builder;
    }

    private static <T> T execute(Request.Builder builder, ResponseHandler<T> handler) throws ExecuteException {
        Response response;
        try {
            // A synchronous call that blocks this thread until the response or an I/O error.
            response = client.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        try {
            // The handler must read everything it needs from the body now, because the body is
            // closed as soon as it returns.
            return handler.handle(response);
        } finally {
            try {
                // Runs even when the handler throws, so the connection is released in both cases.
                response.body().close();
            } catch (IOException e) { /* already read or closed */ }
        }
    }
}
