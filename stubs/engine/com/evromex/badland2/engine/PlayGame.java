/*
 * The start example: launches the game Activity under Robolectric and plays the native engine's
 * part, making the JNI_* calls a running game makes and printing what each returns, while the
 * engine stand-in prints the callbacks it receives. Run by the README's start command; it is not
 * one of the tests.
 */
package com.evromex.badland2.engine;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import com.evromex.badland2.GameActivity;
import com.evromex.badland2.ads.AdManager;

import org.cocos2dx.lib.social.Cocos2dxSocialGooglePlay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static com.evromex.badland2.engine.NativeEngine.idleUntil;
import static com.evromex.badland2.engine.NativeEngine.jni;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayGame
{
    static final Class<?> ADS = AdManager.class;
    static final Class<?> SOCIAL = Cocos2dxSocialGooglePlay.class;

    static Object play(Class<?> owner, String method, Object... args) throws InterruptedException
    {
        Object result = jni(owner, method, args);
        System.out.println(method + (result == null ? "" : " -> " + result));
        idleUntil(() -> true);
        return result;
    }

    @Test
    public void play() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        System.out.println("Starting the game Activity");
        Robolectric.buildActivity(GameActivity.class).setup();
        idleUntil(Cocos2dxSocialGooglePlay::isSignedIn);

        play(ADS, "JNI_adManagerStartup");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> jni(ADS, "JNI_isInterstitialAvailable").equals(1));
        play(ADS, "JNI_isRewardedVideoAdAvailable");
        play(ADS, "JNI_showRewardedVideoAdWithPlacement", "level_end");
        play(ADS, "JNI_showInterstitial");

        play(SOCIAL, "JNI_isSignedIn");
        play(SOCIAL, "JNI_reportScore", "distance", 1200);
        play(SOCIAL, "JNI_loadLeaderboardData", "distance", 1, 0, 10);
        play(SOCIAL, "JNI_reportAchievement", "first_level", 100);
        play(SOCIAL, "JNI_syncAchievements");

        play(SOCIAL, "JNI_requestCloudLoad");
        idleUntil(() -> jni(SOCIAL, "JNI_isCloudSaveReady").equals(1));
        play(SOCIAL, "JNI_reportCloudSave", (Object) "level=3".getBytes(StandardCharsets.UTF_8));
        // A load that runs before the save's commit finds no data, so ask again until it comes back.
        idleUntil(() -> {
            if (NativeEngine.calls.stream().anyMatch(call -> call.startsWith("nativeGooglePlayGotCloudData")))
                return true;
            jni(SOCIAL, "JNI_requestCloudLoad");
            return false;
        });

        AtomicReference<Object> token = new AtomicReference<>();
        Thread engineThread = new Thread(() -> token.set(jni(SOCIAL, "JNI_getSignToken")));
        engineThread.start();
        idleUntil(() -> !engineThread.isAlive());
        System.out.println("JNI_getSignToken -> " + token.get());
    }
}
