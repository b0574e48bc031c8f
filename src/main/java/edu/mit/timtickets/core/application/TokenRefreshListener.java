/*
 * Callback for refreshing the Cognito token, returning a boolean result.
 */
package edu.mit.timtickets.core.application;

public interface TokenRefreshListener {
    boolean refreshCognitoToken();
}
