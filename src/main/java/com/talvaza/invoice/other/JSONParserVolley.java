package com.talvaza.invoice.other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a back-end answer into a JSONObject. An answer that is not a JSON object gives an empty
 * object, so callers take their failure branch instead of meeting a null.
 */
public class JSONParserVolley {
    private final String response;

    public JSONParserVolley(String response) {
        this.response = response;
    }

    public JSONObject JSONParseVolley() {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
