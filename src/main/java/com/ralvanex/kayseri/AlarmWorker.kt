/*
 * WorkManager worker that sends an explicit broadcast to the AlarmBackgroundService component on
 * each run, then reports success without waiting for it.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters

class AlarmWorker(context: Context, workerParams: WorkerParameters) :Worker(
    context,
    workerParams
) {
    override fun doWork(): Result {
        val intent = Intent(applicationContext,AlarmBackgroundService::class.java)
        applicationContext.sendBroadcast(intent)
        return Result.success()
    }


}
