/*
 * Stand-in for the LinkedIn SDK's LISession (the SDK is not served): valid while it holds the
 * signed-in account.
 */
package com.linkedin.platform;

public class LISession {

    final String email;
    final String pictureUrl;

    LISession(String email, String pictureUrl) {
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public boolean isValid() {
        return email != null;
    }
}
