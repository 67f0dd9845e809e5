package com.caldara.tapwrench;

/**
 * Receives the PostDataTask result on the UI thread: the parsed JSON response (a JSONObject or
 * JSONArray), or null when the post failed.
 */
public interface PostDataHandler {
    void handleResponse(Object result);
}
