/*
 * Runs one pass of the bus-arrival alarm check as queued background work. onHandleWork reads the
 * alarm list saved as JSON under the "Alarms" preference, and for each enabled alarm get_request
 * fetches the live arrivals for its stop through the shared Volley queue. When a response arrives,
 * its listener checks the alarm's weekdays, its start and end time window and its minutes-before
 * bucket, and setNotification posts a notification for each matching bus on the alarm's line.
 * AlarmJobService starts each pass through enqueueWork, and nothing is carried from one pass to
 * the next except the channel and the shown notification.
 */
package com.ralvanex.kayseri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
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
import org.json.JSONException;

public class AlarmJobIntentService extends JobIntentService {

    protected Handler handler;
    /**
     * The same channel id "10001" is used by AlarmService and AlarmServiceDen; Android keeps the
     * importance of whichever service registers the channel first, so this service's high
     * importance only applies if it creates the channel first.
     */
    public String CHANNEL_ID = "10001";
    /**
     * JobIntentService requires every piece of work for one service class to be enqueued with the
     * same job id, so this constant is used for all calls.
     */
    public static final int JOB_ID = 1;


    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AlarmJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A null preference skips the whole pass, and a string that is not a JSON array is caught
        // below, leaving the list empty so no request is sent.
        String json_Alarm = new Global_Funs().readPref("Alarms",getApplicationContext());
        if (json_Alarm != null) {
            List<AlarmNode> AlarmNodes = new ArrayList<>();
            try {
                AlarmNodes = AlarmNode.fromJson(new JSONArray(json_Alarm));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for( AlarmNode alarm : AlarmNodes) {
                BusStop busStop = alarm.getBusStop();
                // The URL is built for every alarm, but only enabled alarms send a request.
                String url = new Kaktus_Request().get_smartstops_from_code(busStop.getCode());
                if (alarm.getEnable())
                    get_request(url,getApplicationContext(),alarm);
            }

        }
        // This runs once the requests are queued, not after they finish; the response listeners
        // run later, after onHandleWork has returned.
        Log.e("ALARM","Alarm Servis");
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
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
        Intent intent = new Intent(this.getApplicationContext(), Anasayfa.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        BusLine busLine = smartstop.getBusLine();
        String title = busLine.getCode()+" "+busLine.getName();
        // The time is cast to int, so a bus 7.8 minutes away is shown as "7".
        String text = "Otobüsün "+ Integer.toString((int) smartstop.getTimeToStop()) +
                "dk sonra geliyor. ["+smartstop.getDoorNo()+"] "+smartstop.getPlaka();

        Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_otobus)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();

        // Every match is posted under id 1, so a newer match replaces the notification already
        // shown instead of adding a second one.
        NotificationManagerCompat.from(this.getApplicationContext()).notify(1, notification);

    }


    void get_request(String url, final Context context , final AlarmNode alarm) {
        // If no queue is available, the alarm is skipped without a request or error.
        RequestQueue queue = Globals.requestQueue(context);
        if (queue != null) {


            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<SmartStop> smartstopnodes = SmartStop.fromJson(response);

                    // The alarm's days are stored as comma-separated indices such as "0,2,4",
                    // which are turned into Calendar day numbers below.
                    String[] days = alarm.getGun().split(",");

                    boolean timeConfirm = false;

                    final Calendar calendar = Calendar.getInstance();
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    Date myDate = calendar.getTime();
                    // Minutes since midnight, e.g. 14:25 gives 14*60+25 = 865, so it can be
                    // compared with the alarm's start and end times in the same unit.
                    int now = myDate.getHours()*60 + myDate.getMinutes();
                    try {

                        DateFormat parser = new SimpleDateFormat("HH:mm");
                        Date startDate = parser.parse(alarm.getBaslangicZaman());
                        int convertedStartDate = startDate.getHours()*60 + startDate.getMinutes();
                        Date endDate = parser.parse(alarm.getBitisZaman());
                        int convertedEndDate = endDate.getHours()*60+endDate.getMinutes();

                        // The start minute itself is excluded and the end minute included: with
                        // "08:00" (480) and "09:30" (570), 08:00 fails, 08:01 and 09:30 pass. A
                        // window that crosses midnight, where the end is below the start, never
                        // passes.
                        if( (now > convertedStartDate) && (now <= convertedEndDate))
                            timeConfirm = true;
                    } catch (ParseException e) {
                        // If either time fails to parse, timeConfirm stays false and no
                        // notification is posted for this alarm.
                        e.printStackTrace();
                    }

                    for (SmartStop smartStop : smartstopnodes) {
                        // Only arrivals whose line equals the alarm's line by BusLine.equals are
                        // checked further.
                        if (smartStop.getBusLine().equals(alarm.getBusLine())) {

                            int[] daysOfWeek = new int[days.length];

                            for( int i = 0; i < days.length; i++ ) {
                                // Index 0 maps to 2 (Calendar.MONDAY) and index 5 to 7
                                // (Calendar.SATURDAY); index 6 gives 8, which wraps to 1
                                // (Calendar.SUNDAY), so stored indices run Monday through Sunday.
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

                            if (weekList.contains(dayOfWeek)) {
                                if( timeConfirm) {
                                    // getdkOnce picks a 5-minute bucket: for 2 the bound is
                                    // (2+1)*5 = 15, so a bus arriving in more than 10 and at most
                                    // 15 minutes triggers the notification.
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
