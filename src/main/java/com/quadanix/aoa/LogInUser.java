/*
 * Turns a Google account or a Facebook access token into one provider-neutral user, tagged
 * "google" or "facebook", carrying the token and user id that the login callback receives.
 */
package com.quadanix.aoa;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class LogInUser {
    private String mProviderId;
    private String mToken;
    private String mUserId;

    public LogInUser(GoogleSignInAccount account) {
        mProviderId = "google";
        // The account carries an ID token only because the sign-in options request one.
        mToken = account.getIdToken();
        mUserId = account.getId();
    }

    public LogInUser(AccessToken token) {
        mProviderId = "facebook";
        mToken = token.getToken();
        mUserId = token.getUserId();
    }

    public String getProviderId() {
        return mProviderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
