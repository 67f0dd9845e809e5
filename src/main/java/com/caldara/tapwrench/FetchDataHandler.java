/*
 * Receives a fetched response; FetchDataTask calls it on the UI thread.
 */
package com.caldara.tapwrench;

public interface FetchDataHandler {
    void handleResponse(Object response);
}
