package com.facebook.sdk.unity;

/**
 * Resource ids of the strings.xml values for the Facebook app ID, client token, and login
 * protocol scheme.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int facebook_app_id = 0x7f0e0086;
        public static final int facebook_client_token = 0x7f0e0087;
        public static final int fb_login_protocol_scheme = 0x7f0e0088;

        private string() {
        }
    }

}
