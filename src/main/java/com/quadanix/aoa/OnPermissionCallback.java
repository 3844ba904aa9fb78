/*
 * Receives the single answer to a notification permission request.
 */
package com.quadanix.aoa;

public interface OnPermissionCallback {
    void onGranted();
    void onDenied();
    void onIgnored();
}
