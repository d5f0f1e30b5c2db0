// Stand-in for Google Play services' PendingResult: an outcome handed to its callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in APIs know their outcome when they return, so the result is held from the start
 * and only its delivery to the callback waits for the main thread.
 */
public class PendingResult<R extends Result> {

    final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
