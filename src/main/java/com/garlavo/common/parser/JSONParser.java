package com.garlavo.common.parser;

import com.garlavo.common.parser.exception.ParserException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONParser {

    private JSONParser() {}

    /**
     * Parses a body that must be a whole JSON object.
     */
    public static JSONObject parseObjectFromJSON(String json) throws ParserException {
        if (json == null) {
            throw new ParserException("No JSON to parse.");
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new ParserException(e);
        }
    }
}
