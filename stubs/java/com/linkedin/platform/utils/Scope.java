/*
 * Stand-in for the LinkedIn SDK's Scope: the permissions asked for.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final LIPermission[] permissions;

    private Scope(LIPermission[] permissions) {
        this.permissions = permissions;
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
