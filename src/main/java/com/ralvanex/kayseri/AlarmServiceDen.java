/*
 * Keeps a persistent foreground notification that opens Anasayfa, and starts or stops it through
 * intents. onCreate posts the notification at once; onStartCommand keeps it for an intent whose
 * action is "1001" and stops the service for any other intent, including a null one. The static
 * isServiceRunning flag, shared by these paths, stops startServiceWithNotification from posting
 * twice.
 */
package com.ralvanex.kayseri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmServiceDen extends Service {

    /**
     * Static, so it can be read without binding; it is cleared both in stopMyService and in
     * onDestroy.
     */
    public static boolean isServiceRunning = false;
    final static int NOTIFICATION_ID = 543;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("SERVICE","STARTED");
        startServiceWithNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent, which falls to the stop branch.
        if(intent!=null && "1001".equals(intent.getAction())){
            startServiceWithNotification();
        } else stopMyService();
        return START_STICKY;
    }
    //Phương thức bắt đầu Notification
    void startServiceWithNotification() {
        // onCreate has already posted the notification, so the first "1001" start returns here
        // without doing anything.
        if(isServiceRunning) return;
        isServiceRunning = true;

        createNotificationChannel();

        Intent notificationIntent = new Intent(getApplicationContext(), Anasayfa.class);
        notificationIntent.setAction("ACTION_MAIN");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // The decoded image is scaled to 128x128 pixels before being used as the large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.durak);

        Notification notification = new NotificationCompat.Builder(this, "10001")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.my_string))
                .setSmallIcon(R.drawable.ic_otobus)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();
        // Together with setOngoing, this flag keeps the user from dismissing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, notification);
    }

    //Phương thức hủy Notification
    void stopMyService() {
        // The notification is removed before the service stops itself.
        stopForeground(true);
        stopSelf();
        isServiceRunning = false;
    }

    //Phương thức hủy service
    @Override
    public void onDestroy() {
        isServiceRunning = false;
        super.onDestroy();
    }

    //Hàm khởi tạo kênh channel Oreo yêu cầu
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("10001", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
