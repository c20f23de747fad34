package com.quavaren.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A request that sends an optional JSON object and turns the JSON object it gets back into the
 * result through createFromJsonObject. A body that is not a JSON object, or that
 * createFromJsonObject rejects, gives a ParseError.
 */
public abstract class JsonObjectRequest<T> extends JsonRequest<T> {

    public JsonObjectRequest(int method, String url, JSONObject body,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body != null ? body.toString() : null, listener, errorListener);
    }

    protected abstract T createFromJsonObject(JSONObject json) throws JSONException;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(createFromJsonObject(new JSONObject(json)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
