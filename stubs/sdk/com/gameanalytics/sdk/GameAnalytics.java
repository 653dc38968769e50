/* Stand-in for the GameAnalytics SDK: design events go to the log instead of its servers. */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics
{
    public static void addDesignEventWithEventId(String eventId)
    {
        Log.i("GameAnalytics", "design event " + eventId);
    }
}
