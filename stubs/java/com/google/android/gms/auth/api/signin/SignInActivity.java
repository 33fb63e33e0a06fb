/*
 * Stand-in for Google's sign-in screen: it finishes at once, with the account of the system
 * property stubs.account when one is set, or cancelled when none is.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("stubs.account");
        if (email == null || email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(GoogleSignInApi.EXTRA_EMAIL, email);
            data.putExtra(GoogleSignInApi.EXTRA_PHOTO, System.getProperty("stubs.account.photo"));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
