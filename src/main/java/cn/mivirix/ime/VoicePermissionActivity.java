/*
 * Short-lived activity that asks for RECORD_AUDIO and finishes once the result arrives. On first
 * creation it records in the settings that the permission has been asked, and sets micBlocked when
 * it was asked before and Android no longer offers a rationale. micBlocked survives recreation
 * through the saved-instance bundle. When the request is denied, micBlocked is set and a rationale
 * is still not offered, it opens this app's details page in system settings.
 */
package cn.mivirix.ime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.ime.SettingsStore;

/** 请求麦克风权限；若权限看起来已被永久拒绝，则转到本应用的设置页。 */
public final class VoicePermissionActivity extends Activity {
    public boolean micBlocked;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity only restores the flag and does not request the permission a second
        // time.
        if (savedInstanceState != null) { micBlocked = savedInstanceState.getBoolean("maybeBlocked"); return; }
        SharedPreferences prefs = new SettingsStore(this).prefs;
        boolean askedBefore = prefs.getBoolean("micPermissionAsked", false);
        // Android reports no rationale both before the first request and after a permanent denial,
        // so askedBefore tells the two apart.
        micBlocked = askedBefore && !shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
        prefs.edit().putBoolean("micPermissionAsked", true).apply();
        requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("maybeBlocked", micBlocked);
    }

    @Override public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request interaction is cancelled, just finishes.
        if (grantResults.length == 0) { finish(); return; }
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted && micBlocked && !shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
            try {
                // A new task is requested for the settings screen; any failure to start it is
                // ignored and the activity still finishes.
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable ignored) {}
        }
        finish();
    }
}
