/*
 * Reads a device's JSON answer from a byte buffer into result and params; text that is not valid
 * JSON leaves result false.
 */
package com.mm.params;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A device's answer to a JSON request: {"result":true,"params":{...}}, 0-terminated in its buffer.
 */
public class F6CommonResponse {
    public boolean result;
    public JSONObject params;

    public void Deserialize(byte[] buffer) {
        // Scans to the first 0 byte, or to the buffer's end when there is none, so bytes after the
        // terminator are never parsed.
        int end = 0;
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        try {
            JSONObject answer = new JSONObject(new String(buffer, 0, end, "utf-8"));
            result = answer.optBoolean("result");
            params = answer.optJSONObject("params");
        } catch (JSONException | UnsupportedEncodingException e) {
            result = false;
        }
    }
}
