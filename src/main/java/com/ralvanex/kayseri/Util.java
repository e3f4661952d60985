package com.ralvanex.kayseri;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class Util {

    /**
     * Schedules one run of AlarmJobService after a short delay. The job reschedules itself each
     * run, so the checks go on.
     */
    public static void scheduleJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, AlarmJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        builder.setMinimumLatency(10 * 1000);
        builder.setOverrideDeadline(30 * 1000);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
}
