/*
 * Stand-in for Google Play services' PendingResult: the result is ready at once and handed to the
 * callback when it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls back at once and synchronously.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
