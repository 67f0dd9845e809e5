package com.caldara.tapwrench.util;

/**
 * Receives the results of UserSession requests on the UI thread. A null profile means the request
 * failed.
 */
public interface UserSessionListener {
    void receivedLogInResponse(UserProfile userProfile);
    void receivedPostCustomFieldValuesResponse(UserProfile userProfile);
}
