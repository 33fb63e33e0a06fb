/*
 * Stand-in for the Facebook SDK's LoginButton: a tap signs in the account of the system property
 * stubs.account (picture from stubs.account.photo) and calls the registered callback's onSuccess;
 * with no account set the person cancels (onCancel).
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    /**
     * The manager is ignored; the callback is called directly, not through onActivityResult as in
     * the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) return;
        String email = System.getProperty("stubs.account");
        if (email == null || email.isEmpty()) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(readPermissions != null && readPermissions.contains("email") ? email : null,
                System.getProperty("stubs.account.photo"));
        callback.onSuccess(new LoginResult(token));
    }
}
