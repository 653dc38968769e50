package org.cocos2dx.lib.social;

import android.app.Activity;
import android.content.Intent;

/**
 * A social service bridge, driven by the game Activity's lifecycle.
 */
public interface Cocos2dxSocial
{
	public void onCreate(Activity activity);
	public void onStart(Activity activity);
	public void onStop();
	public void onPause();
	public void onResume(Activity activity);
	public void onActivityResult(int request, int response, Intent data);
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
