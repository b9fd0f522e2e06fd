/*
 * Receives the alarm broadcasts armed by NotificationSystem and hands each intent to the shared
 * singleton, which posts the notification and arms the next one.
 */
package br.com.draderex.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onReceive(Context context, Intent intent) {
        NotificationSystem.getInstance().onReceive(context, intent);
    }
}
