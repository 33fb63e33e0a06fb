/*
 * Stand-in for Google Sign-In's GoogleSignInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Keeps only e-mail and photo, unlike Play services' account, which also has id, names and tokens.
 */
public final class GoogleSignInAccount {

    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, Uri photoUrl) {
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
