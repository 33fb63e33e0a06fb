/*
 * Stand-in for the LinkedIn SDK's LISessionManager: init opens, on the main thread, a session for
 * the account of the system property stubs.account (picture from stubs.account.photo) and reports
 * onAuthSuccess; with no account set the person cancels (onAuthError).
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;
    private LISession session = new LISession(null, null);

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) instance = new LISessionManager();
        return instance;
    }

    public void init(Activity activity, Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        final String email = System.getProperty("stubs.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (email == null || email.isEmpty()) {
                    listener.onAuthError(new LIAuthError());
                } else {
                    session = new LISession(email, System.getProperty("stubs.account.photo"));
                    listener.onAuthSuccess();
                }
            }
        });
    }

    /**
     * This is empty because init completes sign-in by itself here, while the SDK completes it in
     * this call.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public LISession getSession() {
        return session;
    }

    public void clearSession() {
        session = new LISession(null, null);
    }
}
