package com.google.android.instantapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Instant Apps: the install prompt starts the store's page of this app for the
 * referrer.
 */
public class InstantApps {
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        Uri store = Uri.parse("market://details").buildUpon().appendQueryParameter("id", activity.getPackageName())
                .appendQueryParameter("referrer", referrer).build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, store), requestCode);
        return true;
    }
}
