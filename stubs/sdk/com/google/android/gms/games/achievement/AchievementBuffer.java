/* Stand-in for Google Play games: the achievements a load answered. */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;

public class AchievementBuffer extends ArrayList<Achievement>
{
    public int getCount()
    {
        return size();
    }

    public void close()
    {
    }
}
