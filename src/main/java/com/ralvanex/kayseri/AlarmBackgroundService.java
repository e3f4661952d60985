/*
 * Starts AlarmService as a plain started service on every broadcast it receives, without reading
 * the intent's action or extras.
 */
package com.ralvanex.kayseri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives AlarmWorker's broadcast (and Globals.RESTART_INTENT) and starts AlarmService.
 */
public class AlarmBackgroundService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AlarmService.class));
    }
}
