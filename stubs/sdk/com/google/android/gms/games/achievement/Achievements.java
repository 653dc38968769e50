/*
 * Stand-in for Google Play games' achievements, held in memory: an unlock marks one unlocked for
 * the signed-in player, and a load lists that player's achievements.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps unlocked ids per account name, in insertion order, and answers at once with status 0.
 * Unlike the real service, a load lists only the ids unlocked through this instance, not every
 * achievement of the game, and forceReload is ignored.
 */
public class Achievements
{
    public static class UpdateAchievementResult extends Result
    {
        private final String mAchievementId;

        UpdateAchievementResult(String achievementId)
        {
            super(0);
            mAchievementId = achievementId;
        }

        public String getAchievementId()
        {
            return mAchievementId;
        }
    }

    public static class LoadAchievementsResult extends Result
    {
        private final AchievementBuffer mAchievements;

        LoadAchievementsResult(AchievementBuffer achievements)
        {
            super(0);
            mAchievements = achievements;
        }

        public AchievementBuffer getAchievements()
        {
            return mAchievements;
        }
    }

    /** Achievement states by achievement id, by account. */
    private final Map<String, Map<String, Integer>> mStates = new HashMap<>();

    public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
    {
        mStates.computeIfAbsent(Games.getCurrentAccountName(client), account -> new LinkedHashMap<>())
                .put(id, Achievement.STATE_UNLOCKED);
        return new PendingResult<>(new UpdateAchievementResult(id));
    }

    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
    {
        AchievementBuffer achievements = new AchievementBuffer();
        mStates.getOrDefault(Games.getCurrentAccountName(client), Map.of())
                .forEach((id, state) -> achievements.add(new Achievement(id, state)));
        return new PendingResult<>(new LoadAchievementsResult(achievements));
    }

    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        Games.getCurrentAccountName(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
