/*
 * Stand-in for the LinkedIn SDK's LIApiError.
 */
package com.linkedin.platform.errors;

public class LIApiError {

    private final String message;

    public LIApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
