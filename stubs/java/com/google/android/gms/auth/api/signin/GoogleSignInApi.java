/*
 * Stand-in for Google Sign-In's GoogleSignInApi: the sign-in intent opens SignInActivity, whose
 * result carries the account set in the system property stubs.account (and stubs.account.photo).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Sign-in opens the local SignInActivity rather than Google's picker, and revokeAccess ends at
 * once without reaching Google.
 */
public class GoogleSignInApi {

    static final String EXTRA_EMAIL = "stubs.signin.email";
    static final String EXTRA_PHOTO = "stubs.signin.photo";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) return new GoogleSignInResult(null);
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new GoogleSignInResult(new GoogleSignInAccount(email, photo == null ? null : Uri.parse(photo)));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<Status>(new Status());
    }
}
