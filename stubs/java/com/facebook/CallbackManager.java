/*
 * Stand-in for the Facebook SDK's CallbackManager: the stand-in login answers without another
 * activity, so no activity result is its own.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Always false, unlike the SDK, which returns true for login results it handles.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
