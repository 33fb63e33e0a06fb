/*
 * Stand-in for the LinkedIn SDK's LIApiError.
 */
package com.linkedin.platform.errors;

public class LIApiError {
}
