/* Stand-in for Google Play services: the base of every call's result, with its status. */
package com.google.android.gms.common.api;

public class Result
{
    private final Status mStatus;

    public Result(int statusCode)
    {
        mStatus = new Status(statusCode);
    }

    public Status getStatus()
    {
        return mStatus;
    }
}
