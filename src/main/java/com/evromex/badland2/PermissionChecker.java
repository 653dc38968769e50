package com.evromex.badland2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionChecker
{
    /**
     * True when the accounts permission, which the sign token fetch needs, is granted. Otherwise
     * it is requested with requestCode and false is returned; the answer comes back through the
     * Activity's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestIfNecessary(int requestCode, Activity activity)
    {
        if (activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
            return true;

        activity.requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS }, requestCode);
        return false;
    }
}
