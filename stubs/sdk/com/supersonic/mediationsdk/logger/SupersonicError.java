/* Stand-in for the Supersonic mediation SDK: an error its agent reports. */
package com.supersonic.mediationsdk.logger;

public class SupersonicError
{
    private final String mErrorMessage;

    public SupersonicError(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    @Override
    public String toString()
    {
        return "SupersonicError: " + mErrorMessage;
    }
}
