/*
 * Stand-in for a finished Play services task (sign-in service, not rebuilt here): successful when
 * it holds a result.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return mResult != null;
    }

    public TResult getResult() {
        return mResult;
    }
}
