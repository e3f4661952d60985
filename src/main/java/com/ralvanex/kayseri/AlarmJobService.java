/*
 * Runs when the scheduled job fires: it hands the alarm check to AlarmJobIntentService with an
 * empty intent, then has Util.scheduleJob schedule the next run, so checks repeat as a chain.
 */
package com.ralvanex.kayseri;

import android.app.job.JobParameters;
import android.content.Intent;
import android.util.Log;

public class AlarmJobService extends android.app.job.JobService {

    private static final String TAG = "SyncService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent service = new Intent();
        AlarmJobIntentService.enqueueWork(getApplicationContext(), service);
        Util.scheduleJob(getApplicationContext()); // reschedule the job
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e("STOP","");
        return true;
    }
}
