/*
 * Creates the ad manager and the Google Play games bridge in onCreate and passes the Activity
 * lifecycle on to them. Create, start, resume and restart call the framework method first and then
 * the delegates. Pause, stop, back and destroy call the delegates first and the framework method
 * last. Restart, back and destroy reach only the ad manager, while activity and permission results
 * reach only the games bridge.
 */
package com.evromex.badland2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evromex.badland2.ads.AdManager;

import org.cocos2dx.lib.social.Cocos2dxSocialGooglePlay;

/**
 * The game's Activity. The native engine is the host; this creates the ad manager and the Google
 * Play games bridge whose static JNI_* methods it calls, and forwards the lifecycle to both.
 */
public class GameActivity extends Activity
{
    AdManager m_adManager;
    Cocos2dxSocialGooglePlay m_social;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both fields must be set here, before onStart, because every later callback uses them
        // without a null check.
        m_adManager = new AdManager();
        m_adManager.init(this);
        // The bridge is built after the ad manager and gets its own onCreate with this Activity
        // before any start or resume event reaches it.
        m_social = new Cocos2dxSocialGooglePlay(this, Cocos2dxSocialGooglePlay.CLIENT_GAMES);
        m_social.onCreate(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_adManager.onStart(this);
        m_social.onStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_adManager.onResume(this);
        m_social.onResume(this);
    }

    @Override
    protected void onPause()
    {
        // Delegates pause before the framework does, the reverse of the order used on resume.
        m_adManager.onPause();
        m_social.onPause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        m_adManager.onStop();
        m_social.onStop();
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        m_adManager.onRestart();
    }

    @Override
    public void onBackPressed()
    {
        m_adManager.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        m_adManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started for result go only to the games bridge; the ad manager
        // never receives them.
        m_social.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_social.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
