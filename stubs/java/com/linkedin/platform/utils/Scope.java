/*
 * Stand-in for the LinkedIn SDK's Scope: the stand-in sign-in grants every permission asked for.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission();
    public static final LIPermission R_EMAILADDRESS = new LIPermission();

    public static Scope build(LIPermission... permissions) {
        return new Scope();
    }

    public static class LIPermission {
    }
}
