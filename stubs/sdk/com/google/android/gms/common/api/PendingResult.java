/*
 * Stand-in for Google Play services: a call's result, handed to a callback on the main thread or
 * to await() on the calling thread. The in-memory service answers at once.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
    private final R mResult;

    public PendingResult(R result)
    {
        mResult = result;
    }

    public R await()
    {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
