package com.evromex.badland2.ads;

import android.app.Activity;

/**
 * What the game Activity calls on its ad manager: init once, then its own lifecycle.
 */
public interface AdManagerInterface
{
    public void init(Activity parent);
    public void onPause();
    public void onResume(Activity parent);
    public void onStop();
    public void onStart(Activity parent);
    public void onRestart();
    public void onBackPressed();
    public void onDestroy();
}
