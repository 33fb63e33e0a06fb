/*
 * Stand-in for the LinkedIn SDK's LIAuthError.
 */
package com.linkedin.platform.errors;

public class LIAuthError {
}
