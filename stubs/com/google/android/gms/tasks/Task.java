// Stand-in for Google Play services' Task: a finished operation whose outcome reaches listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;

/**
 * The stand-in operations finish before they return, so a task is complete from the start and
 * holds either its result or the exception it failed with. Listeners are called on the
 * activity's main thread after the current work.
 */
public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public TResult getResult() {
        if (mException != null) {
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (mException == null) {
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        if (mException != null) {
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }
}
