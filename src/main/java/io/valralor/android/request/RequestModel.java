/*
 * Building a request sets it up and queues it on App's Volley queue, so callers only build it and
 * handle the results in the listeners. The headers are computed when Volley sends the request and
 * include a bearer token whenever UserAuth reports a login. Volley parses the body off the main
 * thread and delivers the object to the listener on the main thread.
 */
package io.valralor.android.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.valralor.android.App;
import io.valralor.android.utils.UserAuth;

/** A request whose JSON answer Gson turns into T. It adds itself to the app's queue. */
public class RequestModel<T> extends Request<T> {
    public static final String API = "https://daily.backend.example/api/v1/android/";
    private final Context context;
    private final Class<T> type;
    private final Response.Listener<T> listener;

    public RequestModel(Context context, int method, String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.context = context;
        this.type = type;
        this.listener = listener;
        // Because queueing happens here, a subclass's overrides, such as getParams in
        // UserFragment, are read later at send time.
        App.INSTANCE.requestQueue.add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Checked for each request, so a login or logout affects every request sent after it.
        if (UserAuth.isLoggedIn(context)) {
            headers.put("Authorization", "Bearer " + UserAuth.getToken(context));
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8, whatever the Content-Type header says.
        String json = new String(response.data, StandardCharsets.UTF_8);
        // The cache entry is built from the response headers, so Volley caches the answer as the
        // server's cache headers allow.
        return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
