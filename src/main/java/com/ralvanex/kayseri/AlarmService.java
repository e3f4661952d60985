/*
 * Keeps polling the saved bus alarms while the service is started. onStartCommand posts a Runnable
 * on a main-thread Handler that reads the "Alarms" preference every 10 seconds and, for each
 * enabled alarm, queues a Volley request for its stop's live arrivals. Each response is filtered
 * by the alarm's weekdays, its time window and its minutes-before bucket, and a match is shown
 * through setNotification. The handler field is shared by onStartCommand, the runnable and
 * onDestroy, which clears its queue so the loop ends with the service.
 */
package com.ralvanex.kayseri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvanex.kayseri.classes.AlarmNode;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SmartStop;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class AlarmService extends Service {

    /**
     * The handler that drives the polling loop; it is replaced on each start and cleared in
     * onDestroy.
     */
    protected Handler handler;
    protected Toast mToast;
    /**
     * This channel id is shared with the other alarm services, and Android keeps the importance
     * from whichever service registers it first.
     */
    public String CHANNEL_ID = "10001";
    MediaPlayer mp;


    @Override
    public void onCreate() {
        Log.e("ALARM","Alarm Created");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        Log.e("ALARM","Alarm Destroyed");
        // Removing every pending post stops the runnable from rescheduling itself after the
        // service is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start removes the earlier loop and posts a new self-repeating runnable on a new
        // main-thread Handler, so one 10-second poll runs however often the service is started.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // onStartCommand runs on the main thread, so this Handler, and every pass of the runnable
        // it posts, uses the main looper.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String json_Alarm = new Global_Funs().readPref("Alarms",getApplicationContext());
                    if (json_Alarm != null) {
                        // Any exception here, such as a malformed JSON string, is caught below and
                        // ends the current pass only.
                        List<AlarmNode> AlarmNodes = AlarmNode.fromJson(new JSONArray(json_Alarm));
                        for( AlarmNode alarm : AlarmNodes) {
                            BusStop busStop = alarm.getBusStop();
                            String url = new Kaktus_Request().get_smartstops_from_code(busStop.getCode());
                            if (alarm.getEnable())
                                get_request(url,getApplicationContext(),alarm);
                        }

                    }
                    Log.e("ALARM","Alarm Servis");
                } catch (Exception e) {
                }
                // The repost comes after the try/catch, so a failed pass still schedules the next
                // one 10000 ms later and the loop keeps running.
                handler.postDelayed(this, 10000);
            }
        });

        // START_STICKY lets the system recreate the service after it is killed; the restart's null
        // intent is not read here, so the polling loop simply starts again.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Default importance, unlike the high importance requested by AlarmJobIntentService
            // for the same id.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void setNotification(SmartStop smartstop,Boolean Alarm)
    {

        createNotificationChannel();
        Intent intent = new Intent(getApplicationContext(), Anasayfa.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification opens Anasayfa in a fresh task, because the flags clear any
        // existing task.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,0);

        BusLine busLine = smartstop.getBusLine();
        String title = busLine.getCode()+" "+busLine.getName();
        // getTimeToStop is truncated to whole minutes, e.g. 12.9 shows as "12".
        String text = "Otobüsün "+ Integer.toString((int) smartstop.getTimeToStop()) +
                "dk sonra geliyor. ["+smartstop.getDoorNo()+"] "+smartstop.getPlaka();

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_otobus)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManagerCompat.from(getApplicationContext());
        if( !Alarm)
            notification.visibility=8;
        // The notification is posted through startForeground and kept by stopForeground(false),
        // while the service leaves the foreground state at once; later matches reuse id 1 and
        // replace what is shown.
        startForeground(1,notification);
        stopForeground(false);

    }


    void get_request(String url, final Context context , final AlarmNode alarm) {
        RequestQueue queue = Globals.requestQueue(context);
        if (queue != null) {


            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<SmartStop> smartstopnodes = SmartStop.fromJson(response);

                    // Day indices arrive as a comma-separated string and are mapped to Calendar
                    // day numbers below.
                    String[] days = alarm.getGun().split(",");

                    boolean timeConfirm = false;

                    final Calendar calendar = Calendar.getInstance();
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    Date myDate = calendar.getTime();
                    // Current time in minutes since midnight, e.g. 09:05 gives 545.
                    int now = myDate.getHours()*60 + myDate.getMinutes();
                    try {

                        DateFormat parser = new SimpleDateFormat("HH:mm");
                        Date startDate = parser.parse(alarm.getBaslangicZaman());
                        int convertedStartDate = startDate.getHours()*60 + startDate.getMinutes();
                        Date endDate = parser.parse(alarm.getBitisZaman());
                        int convertedEndDate = endDate.getHours()*60+endDate.getMinutes();

                        // The start minute is excluded and the end minute included, e.g. a window
                        // from "07:00" to "08:00" accepts 07:01 through 08:00.
                        if( (now > convertedStartDate) && (now <= convertedEndDate))
                            timeConfirm = true;
                    } catch (ParseException e) {
                        // A time that fails to parse leaves timeConfirm false, so this alarm posts
                        // nothing on this pass.
                        e.printStackTrace();
                    }

                    for (SmartStop smartStop : smartstopnodes) {
                        if (smartStop.getBusLine().equals(alarm.getBusLine())) {

                            int[] daysOfWeek = new int[days.length];

                            for( int i = 0; i < days.length; i++ ) {
                                // Index 0 gives 2 (Calendar.MONDAY); index 6 gives 8, which wraps
                                // to 1 (Calendar.SUNDAY).
                                int day = Integer.parseInt(days[i])+2;
                                if(day>7)
                                    day = day - 7;
                                daysOfWeek[i] = day;
                            }
                            List<Integer> weekList = new ArrayList<Integer>(daysOfWeek.length);
                            for (int i : daysOfWeek)
                            {
                                weekList.add(i);
                            }

                            // These three logs print the arrival time and the upper and lower
                            // bounds of the bucket tested below.
                            Log.e("smartStopgts", String.valueOf((int) smartStop.getTimeToStop()));
                            Log.e("getdkOnce", String.valueOf((alarm.getdkOnce()+1)*5));
                            Log.e(">", String.valueOf((alarm.getdkOnce()+1)*5-5));
                            if (weekList.contains(dayOfWeek)) {
                                if( timeConfirm) {
                                    // For getdkOnce 0 the bucket is more than 0 and at most 5
                                    // minutes; for 1 it is more than 5 and at most 10. Because the
                                    // loop polls every 10 seconds, the same bus keeps matching
                                    // while it stays in the bucket.
                                    if( ((int) smartStop.getTimeToStop() <= (alarm.getdkOnce()+1)*5) &&
                                            ((int) smartStop.getTimeToStop() > (alarm.getdkOnce()+1)*5-5)) {
                                        setNotification(smartStop,true);
                                    }
                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            queue.add(jsonArrayRequest);
        }
    }

}
