/*
 * Volley request that POSTs to a URL and parses the reply body into a JSONArray for the listener;
 * callers supply the form body by overriding getParams.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * A form POST (the params of getParams) whose answer is a JSON array.
 */
public class JsonArrayPostRequest extends Request<JSONArray> {

    private final Response.Listener<JSONArray> listener;

    public JsonArrayPostRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the Content-Type charset, or utf-8 if none is given. A body that is not
            // a JSON array, such as an object, becomes a ParseError for the error listener.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONArray(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // Volley calls this on the main thread, and only after parsing succeeded.
        listener.onResponse(response);
    }
}
