/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in account's e-mail and picture.
 */
package com.facebook;

public final class AccessToken {

    final String email;
    final String pictureUrl;

    public AccessToken(String email, String pictureUrl) {
        this.email = email;
        this.pictureUrl = pictureUrl;
    }
}
