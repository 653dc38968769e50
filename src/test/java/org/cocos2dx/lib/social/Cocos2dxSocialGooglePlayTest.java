/*
 * Runs Robolectric tests against the Google Play games bridge's JNI entry points, using a real
 * GameActivity and the engine callbacks that NativeEngine records. They cover sign-in at start and
 * its retry limit, queued score and leaderboard loads, achievements, and cloud save and load.
 * Conflict handling and the sign token's permission step are also tested. setUp resets the
 * bridge's static queue, sign-in counter, cloud and saving flags and cached token, because each
 * test builds a new activity while those statics persist. start adds the account before the
 * activity exists, so the sign-in made at start-up can use it.
 */
package org.cocos2dx.lib.social;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evromex.badland2.GameActivity;
import com.evromex.badland2.engine.NativeEngine;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.evromex.badland2.engine.NativeEngine.goOffline;
import static com.evromex.badland2.engine.NativeEngine.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxSocialGooglePlayTest
{
    ActivityController<GameActivity> game;

    @Before
    public void setUp()
    {
        Cocos2dxSocialGooglePlay.mLBList.clear();
        Cocos2dxSocialGooglePlay.g_signInCounter = 0;
        Cocos2dxSocialGooglePlay.mIsLoadingFromCloud = false;
        Cocos2dxSocialGooglePlay.mHasLoadedFromCloud = false;
        Cocos2dxSocialGooglePlay.g_isSaving = 0;
        Cocos2dxSocialGooglePlay.m_signToken = null;
        NativeEngine.calls.clear();
    }

    static void addAccount(String name)
    {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** Starts the game, signed in as account unless it is null. */
    ShadowActivity start(String account) throws InterruptedException
    {
        if (account != null)
            addAccount(account);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        idleUntil(() -> true);
        return shadowOf(game.get());
    }

    static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void signInAtStartTellsTheEngineAndSignOutLastsAcrossARestart() throws Exception
    {
        start("ann@example.com");
        // The player id is read from the games API so that the expected list does not hard-code
        // it.
        String playerId = Games.Players.getCurrentPlayerId(Cocos2dxSocialGooglePlay.getGamesClient());
        // Sign-in at start sends these callbacks in order: inited, the player name, the player id,
        // the sign state, a cloud load request and the purchase check. The player name is the
        // account name up to the @, here ann.
        assertEquals(List.of("nativeGooglePlayInited 1", "nativeGooglePlaySetPlayerName ann",
                "nativeGooglePlaySetPlayerId " + playerId, "nativeGooglePlaySignStateChanged",
                "nativeGooglePlayRequestCloudLoad", "nativeCheckIAPpurchases"), NativeEngine.calls);
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_isSignedIn());

        Cocos2dxSocialGooglePlay.JNI_signOut();
        // After sign-out, a full stop and restart runs onStart again, yet the player stays signed
        // out.
        game.pause().stop().restart().start().resume();
        idleUntil(() -> true);
        assertEquals(0, Cocos2dxSocialGooglePlay.JNI_isSignedIn());
    }

    @Test
    public void withNoAccountSignInFailsUntilTheAddAccountScreenSucceeds() throws Exception
    {
        ShadowActivity activity = start(null);
        // With no account, the sign-in made at start opens the system add-account screen for a
        // result.
        ShadowActivity.IntentForResult addAccount = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.intent.getAction());

        // Cancelling that screen leaves SIGN_IN_REQUIRED as the recorded sign-in error.
        activity.receiveResult(addAccount.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED,
                Cocos2dxSocialGooglePlay.m_instance.getSignInError().getServiceErrorCode());

        // An unforced sign-in opens the screen again; once an account exists, RESULT_OK connects
        // and signs in as bob.
        Cocos2dxSocialGooglePlay.JNI_signIn(0);
        idleUntil(() -> true);
        addAccount("bob@example.com");
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleUntil(() -> true);
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_isSignedIn());
        assertTrue(NativeEngine.calls.contains("nativeGooglePlaySetPlayerName bob"));
    }

    @Test
    public void signInIsTriedAtMostTwiceUnlessForced() throws Exception
    {
        ShadowActivity activity = start(null);
        activity.getNextStartedActivityForResult();
        int screens = 0;
        // Four calls open only 3 screens. The name caps unforced tries at two, so the first two
        // unforced calls open screens, the third is refused, and the forced call with 1 opens one
        // anyway.
        for (int allow : new int[] { 0, 0, 0, 1 }) {
            Cocos2dxSocialGooglePlay.JNI_signIn(allow);
            idleUntil(() -> true);
            if (activity.getNextStartedActivityForResult() != null)
                screens++;
        }
        assertEquals(3, screens);
    }

    @Test
    public void scoresAndLeaderboardLoadsGoOutOneAtATime() throws Exception
    {
        ShadowActivity activity = start("cat@example.com");
        NativeEngine.calls.clear();
        // A return of 1 means the score was accepted. The second, lower score still reports 900,
        // the best score on the board.
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_reportScore("hills", 900));
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_reportScore("hills", 500));
        // Both loads wait in mLBList until the looper runs; size 2 here shows that neither has
        // been sent and removed yet.
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_loadLeaderboardData("hills", 7, 0, 5));
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_loadLeaderboardData("empty", 8, 3, 5));
        assertEquals(2, Cocos2dxSocialGooglePlay.mLBList.size());
        idleUntil(() -> true);
        // Each load gives Start with the id, type and count, then any entries, then End. The empty
        // board's Start ends in 0 and it has no entries.
        assertEquals(List.of("nativeGooglePlayScoreUpdated 0 hills 900", "nativeGooglePlayScoreUpdated 0 hills 900",
                "nativeGooglePlayLBDataStart 7 0 5 1", "nativeGooglePlayLBDataEntry 7 0 5 cat 1 900",
                "nativeGooglePlayLBDataEnd 7 0 5", "nativeGooglePlayLBDataStart 8 3 5 0",
                "nativeGooglePlayLBDataEnd 8 3 5"), NativeEngine.calls);

        NativeEngine.calls.clear();
        // Offline, each load ends in an error callback and the next load still runs, so ids 9 and
        // 10 each get exactly one.
        Runnable online = goOffline();
        Cocos2dxSocialGooglePlay.JNI_loadLeaderboardData("hills", 9, 1, 5);
        Cocos2dxSocialGooglePlay.JNI_loadLeaderboardData("hills", 10, 2, 5);
        idleUntil(() -> true);
        online.run();
        assertEquals(List.of("nativeGooglePlayLBDataError 9 1 5", "nativeGooglePlayLBDataError 10 2 5"),
                NativeEngine.calls);

        // An empty id opens the screen for all leaderboards; a named id opens that board through
        // the LEADERBOARD_ID extra.
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_showLeaderboard(""));
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                activity.getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_showLeaderboard("hills"));
        assertEquals("hills", activity.getNextStartedActivityForResult().intent
                .getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void onlyAFullAchievementUnlocksAndSyncListsIt() throws Exception
    {
        start("dan@example.com");
        NativeEngine.calls.clear();
        // Progress of 99 returns 0 and sends nothing; only 100 unlocks, and the engine sees an
        // update for flyer alone.
        assertEquals(0, Cocos2dxSocialGooglePlay.JNI_reportAchievement("jumper", 99));
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_reportAchievement("flyer", 100));
        idleUntil(() -> true);
        // Sync reports only unlocked achievements between Begin and End, so jumper does not
        // appear.
        Cocos2dxSocialGooglePlay.JNI_syncAchievements();
        idleUntil(() -> true);
        assertEquals(List.of("nativeGooglePlayAchievementUpdated 0 flyer", "nativeGooglePlayAchievementSyncBegin",
                "nativeGooglePlayAchievementSynced flyer", "nativeGooglePlayAchievementSyncEnd"), NativeEngine.calls);
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_showAchievements());
    }

    static void loadFromCloud() throws InterruptedException
    {
        // A return of 0 means the load was started; mIsLoadingFromCloud falls back to false when
        // the load finishes.
        assertEquals(0, Cocos2dxSocialGooglePlay.JNI_requestCloudLoad());
        idleUntil(() -> !Cocos2dxSocialGooglePlay.mIsLoadingFromCloud);
    }

    @Test
    public void cloudSaveWaitsForALoadAndCommitsDataCoverAndDescription() throws Exception
    {
        start("eve@example.com");
        // A save attempted before any cloud load is refused with -1.
        assertEquals(-1, Cocos2dxSocialGooglePlay.JNI_reportCloudSave(bytes("level=2")));
        // Even a load made while offline marks cloud save as ready once it finishes.
        Runnable online = goOffline();
        loadFromCloud();
        online.run();
        assertEquals(1, Cocos2dxSocialGooglePlay.JNI_isCloudSaveReady());

        // While g_isSaving is 1, another save is refused; the flag returns to 0 once the commit
        // completes.
        Cocos2dxSocialGooglePlay.g_isSaving = 1;
        assertEquals(-1, Cocos2dxSocialGooglePlay.JNI_reportCloudSave(bytes("level=3")));
        Cocos2dxSocialGooglePlay.g_isSaving = 0;
        assertEquals(0, Cocos2dxSocialGooglePlay.JNI_reportCloudSave(bytes("level=2")));
        idleUntil(() -> Cocos2dxSocialGooglePlay.g_isSaving == 0);

        // Reading the snapshot named Badland2Save back shows that the data, a cover image and the
        // fixed description were all committed.
        Snapshot saved = Games.Snapshots.open(Cocos2dxSocialGooglePlay.getGamesClient(), "Badland2Save", false)
                .await().getSnapshot();
        SnapshotMetadata metadata = saved.getMetadata();
        assertArrayEquals(bytes("level=2"), saved.getSnapshotContents().readFully());
        assertNotNull(metadata.getCoverImage());
        assertEquals("A side-scrolling adventure through a forest", metadata.getDescription());

        NativeEngine.calls.clear();
        // A second load hands the saved bytes to the engine as one callback.
        loadFromCloud();
        assertEquals(List.of("nativeGooglePlayGotCloudData [108, 101, 118, 101, 108, 61, 50]"), NativeEngine.calls);
    }

    @Test
    public void aConflictResolvesToTheNewestSnapshot() throws Exception
    {
        start("fay@example.com");
        GoogleApiClient client = Cocos2dxSocialGooglePlay.getGamesClient();
        // Both snapshots are opened before either is committed, so the second commit, made 5 ms
        // after the first, conflicts with it.
        Snapshot older = Games.Snapshots.open(client, "Badland2Save", true).await().getSnapshot();
        Snapshot newer = Games.Snapshots.open(client, "Badland2Save", true).await().getSnapshot();
        older.getSnapshotContents().writeBytes(bytes("old"));
        Games.Snapshots.commitAndClose(client, older, new SnapshotMetadataChange.Builder().build());
        Thread.sleep(5);
        newer.getSnapshotContents().writeBytes(bytes("new"));
        Games.Snapshots.commitAndClose(client, newer, new SnapshotMetadataChange.Builder().build());

        NativeEngine.calls.clear();
        loadFromCloud();
        // The load delivers the later commit's data and settles the conflict, so a plain open
        // afterwards returns status 0.
        assertEquals(List.of("nativeGooglePlayGotCloudData [110, 101, 119]"), NativeEngine.calls);
        assertEquals(0, Games.Snapshots.open(client, "Badland2Save", false)
                .await().getStatus().getStatusCode());
    }

    /** Asks for the token from another thread, as the engine does, denying the permission if asked. */
    String signToken() throws InterruptedException
    {
        ShadowActivity activity = shadowOf(game.get());
        // The earlier request is remembered so that a new permission request can be told apart
        // from it.
        Object earlierRequest = activity.getLastRequestedPermission();
        AtomicReference<String> token = new AtomicReference<>();
        // The token is fetched on its own thread because the call blocks until the permission
        // answer arrives on the main looper.
        Thread engine = new Thread(() -> token.set(Cocos2dxSocialGooglePlay.JNI_getSignToken()));
        engine.start();
        idleUntil(() -> !engine.isAlive() || activity.getLastRequestedPermission() != earlierRequest);
        if (engine.isAlive()) {
            assertEquals(1, activity.getLastRequestedPermission().requestCode);
            String[] permissions = { Manifest.permission.GET_ACCOUNTS };
            // The denial is delivered with request code 1, the same code the bridge used for its
            // request.
            game.get().onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        }
        idleUntil(() -> !engine.isAlive());
        return token.get();
    }

    @Test
    public void signTokenNeedsTheAccountsPermission() throws Exception
    {
        start("gus@example.com");
        // Without the permission, the denied request makes the fetch return an empty token.
        assertEquals("", signToken());

        // The cached token is cleared so that the next call fetches a token again.
        Cocos2dxSocialGooglePlay.m_signToken = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Runnable online = goOffline();
        // Offline, the fetch fails and also returns empty. Once back online, it returns a token
        // that is also pushed to the engine.
        assertEquals("", signToken());
        online.run();
        String token = signToken();
        assertTrue(token, token.startsWith("token-"));
        assertTrue(NativeEngine.calls.contains("nativeGooglePlaySetAuthToken " + token));
    }
}
