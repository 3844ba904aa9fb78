/*
 * Receives the result of a Google or Facebook sign-in.
 */
package com.quadanix.aoa;

public interface OnLogInCallback {
    void OnSuccess(LogInUser user);
    void OnCancel();
    void OnError(Exception e);
}
