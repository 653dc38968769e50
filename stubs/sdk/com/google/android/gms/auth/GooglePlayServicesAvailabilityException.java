/* Stand-in for Google Play services' auth: the services app is missing, old or disabled. */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    public GooglePlayServicesAvailabilityException(String message, Intent intent)
    {
        super(message, intent);
    }
}
