/*
 * Stand-in for Google Play services' advertising id client: the device's advertising id is a
 * random UUID made once. Like the real client, it refuses to run on the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient
{
    private static final String sId = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        return new Info(sId);
    }

    public static final class Info
    {
        private final String mId;

        Info(String id)
        {
            mId = id;
        }

        public String getId()
        {
            return mId;
        }
    }
}
