/*
 * Stand-in for Google Play services' auth, which is a sign-in service: the token is made from
 * the account and the scope, and is the same on every call. With no network, getToken throws
 * IOException.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAuthUtil
{
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException
    {
        if (context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null)
            throw new IOException("NetworkError");
        return "token-" + UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8));
    }
}
