/*
 * Robolectric tests that drive the alarm screens and background services end to end. The first
 * tests set, edit, list and delete alarms through Alarm_Kur, Alarm and the pickers, reading the
 * stored "Alarms" preference directly. alarm and save write that preference for the later tests.
 * check runs AlarmService and then AlarmJobIntentService and collects what each posts. The band
 * test uses it for one firing case and four silent cases. The last tests cover a malformed stored
 * list, the handler loop, WorkManager and JobScheduler rescheduling, and AlarmServiceDen's
 * foreground start.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /**
     * Builds one alarm as the screens save it. "Gun" holds comma-separated day indexes with Monday
     * as 0, "dkOnce" the band index, and "BaslangicZaman" and "BitisZaman" the HH:mm window. The
     * line and stop come from Phone.node, and direction is always DEPARTURE here.
     */
    private static String alarm(String line, String stop, String days, int band, String start, String end, boolean enable) throws Exception {
        return new JSONObject().put("enable", enable).put("busLine", new JSONObject(Phone.node(line)))
                .put("busStop", new JSONObject(Phone.node(stop))).put("Gun", days).put("direction", "DEPARTURE")
                .put("dkOnce", band).put("BaslangicZaman", start).put("BitisZaman", end).toString();
    }

    /**
     * Overwrites the whole "Alarms" list with exactly the given alarms, so each call starts from a
     * known state.
     */
    private static void save(String... alarms) {
        new Global_Funs().writePref("Alarms", "[" + String.join(",", alarms) + "]", RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the picker the screen asked for and optionally types a keyword. It waits for the
     * asynchronous answer to fill the list and clicks one row, leaving the picker's result ready
     * for receiveResult.
     */
    private static <T extends Activity> T pick(Intent request, String keyword, int row) {
        T picker = Robolectric.buildActivity((Class<T>) Phone.classOf(request), request).setup().get();
        ListView list = picker.findViewById(R.id.hat_arama_listview);
        if (keyword != null) ((EditText) picker.findViewById(R.id.edit_hat_arama)).setText(keyword);
        Phone.waitFor(() -> list.getAdapter() != null);
        Phone.rows(list).get(row).performClick();
        return picker;
    }

    /**
     * Clicking the field opens a TimePickerDialog; the main looper is idled after confirming, so
     * the field and any toast are updated before the caller asserts.
     */
    private static void setTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsEditsAndDeletesAnAlarm() throws Exception {
        Alarm_Kur screen = Phone.open(Alarm_Kur.class);
        screen.findViewById(R.id.ConstraintLayout_Alarm_Kur_Durak_Sec).performClick();
        // Choosing a stop before a line is refused with a toast.
        assertEquals("Otobüs hattı seçiniz!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ConstraintLayout_Alarm_Kur_Hat_Sec).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity lines = pick(request, "hastane", 0);
        assertEquals("", Phone.texts(Phone.rows((ListView) lines.findViewById(R.id.hat_arama_listview)).get(1)));
        // Hands the picker's result back to the screen the way the framework would on finish.
        shadowOf(screen).receiveResult(request, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        assertEquals("40 Hastane - Hastane", ((TextView) screen.findViewById(R.id.textView_Alarm_Kur_Hat_Sec)).getText().toString());
        // The line has no arrival stops, so the answer turns a choice made before it back to departure.
        screen.findViewById(R.id.radioButtonAlarmKurGelis).performClick();
        View directions = screen.findViewById(R.id.ConstraintLayoutAlarmKurYonSec);
        // The direction row is hidden by the line's answer, which arrives asynchronously, so the
        // test waits for it.
        Phone.waitFor(() -> directions.getVisibility() == View.GONE);

        screen.findViewById(R.id.ConstraintLayout_Alarm_Kur_Durak_Sec).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The stop picker is asked for departure even though arrival was clicked.
        assertEquals("DEPARTURE", request.getStringExtra("direction"));
        Activity stops = pick(request, null, 1);
        shadowOf(screen).receiveResult(request, shadowOf(stops).getResultCode(), shadowOf(stops).getResultIntent());
        assertEquals("1002 Sahabiye", ((TextView) screen.findViewById(R.id.textView_Alarm_Kur_Durak_Sec)).getText().toString());

        screen.findViewById(R.id.ConstraintLayout_Alarm_Kur_Gun_Sec).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Days are clicked as Thursday (3) then Tuesday (1); both the label and the saved "Gun"
        // keep that click order rather than sorting.
        days.getListView().performItemClick(null, 3, 3);
        days.getListView().performItemClick(null, 1, 1);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Perşembe, Salı", ((TextView) screen.findViewById(R.id.textView_Alarm_Kur_Gun)).getText().toString());

        setTime(screen.findViewById(R.id.textViewAlarmKurBaslangicZaman), 8, 0);
        // An end time before the start is refused with a toast; 09:15 is then accepted.
        setTime(screen.findViewById(R.id.textViewAlarmKurBitisZaman), 7, 30);
        assertEquals("Bitiş saati başlangıç saatinden sonra olmalı", ShadowToast.getTextOfLatestToast());
        setTime(screen.findViewById(R.id.textViewAlarmKurBitisZaman), 9, 15);
        ((Spinner) screen.findViewById(R.id.spinnerAlarmKur)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared so that Phone.started sees only what the save button starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.buttonAlarmKurKaydet).performClick();
        assertEquals(Alarm.class.getName(), Phone.started(screen).getComponent().getClassName());
        String saved = new Global_Funs().readPref("Alarms", screen);
        JSONObject alarm = new JSONArray(saved).getJSONObject(0);
        // Checks each saved field in one string: direction, days in click order, band, window,
        // stop code and line code.
        assertEquals("DEPARTURE|3,1|2|08:00|09:15|1002|40", alarm.getString("direction") + "|" + alarm.getString("Gun") + "|" + alarm.getInt("dkOnce") + "|"
                + alarm.getString("BaslangicZaman") + "|" + alarm.getString("BitisZaman") + "|"
                + alarm.getJSONObject("busStop").getString("code") + "|" + alarm.getJSONObject("busLine").getString("code"));
        // Saving the same alarm again leaves the stored list unchanged and opens no screen.
        screen.findViewById(R.id.buttonAlarmKurKaydet).performClick();
        assertEquals(saved, new Global_Funs().readPref("Alarms", screen));
        assertNull(Phone.started(screen));

        // Opening with "AlarmNodeJson" edits that alarm; its direction is switched to ARRIVAL in
        // the JSON to show that the screen takes direction from the extra.
        Alarm_Kur edit = Phone.open(Alarm_Kur.class, "AlarmNodeJson", alarm.put("direction", "ARRIVAL").toString());
        assertEquals("Perşembe, Salı", ((TextView) edit.findViewById(R.id.textView_Alarm_Kur_Gun)).getText().toString());
        // On the edit path too, an end time before the start (07:30 before 08:00) is refused and
        // the field keeps 09:15.
        setTime(edit.findViewById(R.id.textViewAlarmKurBitisZaman), 7, 30);
        assertEquals("09:15", ((TextView) edit.findViewById(R.id.textViewAlarmKurBitisZaman)).getText().toString());
        edit.findViewById(R.id.ConstraintLayout_Alarm_Kur_Durak_Sec).performClick();
        assertEquals("ARRIVAL", shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("direction"));
        setTime(edit.findViewById(R.id.textViewAlarmKurBaslangicZaman), 6, 45);
        edit.findViewById(R.id.buttonAlarmKurKaydet).performClick();
        // Saving an edit replaces the alarm in place instead of adding a second one.
        JSONArray replaced = new JSONArray(new Global_Funs().readPref("Alarms", edit));
        assertEquals(1, replaced.length());
        assertEquals("06:45", replaced.getJSONObject(0).getString("BaslangicZaman"));

        Alarm_Kur delete = Phone.open(Alarm_Kur.class, "AlarmNodeJson", replaced.getJSONObject(0).toString());
        // Deleting the only alarm leaves an empty JSON array, not a missing preference.
        delete.findViewById(R.id.imageButtonAlarmKurDelete).performClick();
        assertEquals("[]", new Global_Funs().readPref("Alarms", delete));
    }

    @Test
    public void linePickerDropsTheAnswerToAKeywordTypedOver() throws Exception {
        Hat_Arama picker = Phone.open(Hat_Arama.class);
        ListView list = picker.findViewById(R.id.hat_arama_listview);
        EditText field = picker.findViewById(R.id.edit_hat_arama);
        field.setText("Hastane");
        // The sleep lets the "Hastane" request go out before "R1" is typed, so its answer can
        // arrive late; the first row must still be an R1 line.
        Thread.sleep(1000);
        field.setText("R1");
        while (list.getAdapter() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Phone.texts(Phone.rows(list).get(0)), Phone.texts(Phone.rows(list).get(0)).startsWith("R1"));
    }

    @Test
    public void listsSavedAlarmsAndSwitchesThem() throws Exception {
        save(alarm("R1", "1005", "0,2", 1, "07:00", "09:00", true));
        Alarm screen = Phone.open(Alarm.class);
        View row = Phone.rows((ListView) screen.findViewById(R.id.listviewAlarm)).get(0);
        // By the band test's (minutes - 1) / 5, band 1 is the 6 to 10 minute range, and the row
        // shows it as "(10) dk önce"; days "0,2" show as "Pazartesi, Çarşamba".
        assertEquals("R1 Cumhuriyet - Talas|1005 Hunat Terminali|(10) dk önce  07:00 - 09:00|Pazartesi, Çarşamba|", Phone.texts(row));
        ((Switch) row.findViewById(R.id.switchAlarmRow)).setChecked(false);
        // Flipping the switch writes enable false to the stored alarm at once, and the row's click
        // then passes that updated alarm to the editor.
        assertFalse(new JSONArray(new Global_Funs().readPref("Alarms", screen)).getJSONObject(0).getBoolean("enable"));
        row.findViewById(R.id.list_item_alarm_relativelayout).performClick();
        assertTrue(Phone.started(screen).getStringExtra("AlarmNodeJson").contains("\"enable\":false"));
        screen.findViewById(R.id.imageButtonAlarmEkle).performClick();
        assertEquals(Alarm_Kur.class.getName(), Phone.started(screen).getComponent().getClassName());

        // A new alarm saved before its stop, days and times are chosen is refused.
        Alarm_Kur blank = Phone.open(Alarm_Kur.class);
        blank.findViewById(R.id.buttonAlarmKurKaydet).performClick();
        assertEquals("Durak, gün ve saatleri seçiniz!", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the one stored alarm alone.
        assertEquals(1, new JSONArray(new Global_Funs().readPref("Alarms", blank)).length());
    }

    /** Saves one alarm, runs AlarmService and then AlarmJobIntentService, and returns what each posted. */
    private static List<List<Notification>> check(String alarm, boolean fires) throws Exception {
        save(alarm);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<List<Notification>> posted = new ArrayList<>();
        Runnable[] runs = {
            () -> Robolectric.buildService(AlarmService.class).create().startCommand(0, 1),
            () -> Robolectric.buildService(AlarmJobIntentService.class).create().get().onHandleWork(new Intent())
        };
        for (Runnable run : runs) {
            // Cleared before each run, so each list holds only what that one service posted.
            manager.cancelAll();
            run.run();
            // A firing case waits until something is posted. A silent case cannot be waited for,
            // so the looper is idled around a one-second sleep to let any background check finish
            // first.
            if (fires) {
                Phone.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The result holds two lists: AlarmService's first, then AlarmJobIntentService's.
            posted.add(shadowOf(manager).getAllNotifications());
        }
        return posted;
    }

    @Test
    public void notifiesOnTheAlarmsDayInsideItsWindowAndBand() throws Exception {
        Set<Integer> bands = new HashSet<>();
        // -1 means no usable band yet; the loop asks up to 30 times, five seconds apart, and keeps
        // in bands every R1 band seen on the last ask.
        int band = -1;
        // A vehicle one minute past a band's edge may cross it before the service asks; ask again until one is not.
        for (int tries = 0; band < 0 && tries < 30; tries++) {
            if (tries > 0) Thread.sleep(5000);
            JSONArray approaching = new JSONArray(Phone.get("/api/rest/busstops/code/1005/buses?cityId=6"));
            bands.clear();
            for (int i = 0; i < approaching.length(); i++) {
                JSONObject vehicle = approaching.getJSONObject(i);
                int minutes = vehicle.getInt("timeToStop");
                if (!vehicle.getJSONObject("line").getString("code").equals("R1")) continue;
                // A vehicle 7 minutes away is in band (7 - 1) / 5 = 1. One 6 minutes away is too,
                // but 6 % 5 == 1 puts it a minute from band 0, so it is not picked.
                bands.add((minutes - 1) / 5);
                if (band < 0 && minutes % 5 != 1) band = (minutes - 1) / 5;
            }
        }
        // Turns Calendar's Sunday = 1 to Saturday = 7 into the alarm's Monday = 0 index: Monday
        // gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // With the alarm on today, the whole day and the chosen band, both services must post a
        // notification titled with the line.
        for (List<Notification> posted : check(alarm("R1", "1005", Integer.toString(today), band, "00:00", "23:59", true), true)) {
            assertEquals("R1 Cumhuriyet - Talas", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Otobüsün "));
        }

        // Becomes the smallest band with no R1 vehicle on the last ask.
        int otherBand = 0;
        while (bands.contains(otherBand)) otherBand++;
        // Each silent case expects two empty lists, one per service.
        List<List<Notification>> none = Arrays.asList(new ArrayList<>(), new ArrayList<>());
        // Silent in turn for tomorrow's day, a zero-length 00:00 to 00:00 window, a band with no
        // vehicle and a disabled alarm.
        assertEquals(none, check(alarm("R1", "1005", Integer.toString((today + 1) % 7), band, "00:00", "23:59", true), false));
        assertEquals(none, check(alarm("R1", "1005", Integer.toString(today), band, "00:00", "00:00", true), false));
        assertEquals(none, check(alarm("R1", "1005", Integer.toString(today), otherBand, "00:00", "23:59", true), false));
        assertEquals(none, check(alarm("R1", "1005", Integer.toString(today), band, "00:00", "23:59", false), false));
    }

    @Test
    public void aBadSavedListChecksNothingAndEachServiceKeepsOneLoopTillDestroyed() {
        // A stored list that is not valid JSON must not throw out of onHandleWork.
        new Global_Funs().writePref("Alarms", "{", RuntimeEnvironment.getApplication());
        Robolectric.buildService(AlarmJobIntentService.class).create().get().onHandleWork(new Intent());
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        // A second start must replace handler and drop the first loop's pending message, and
        // destroy must then drop the new one.
        Handler first = service.get().handler;
        service.startCommand(0, 2);
        assertFalse(first.hasMessages(0));
        assertTrue(service.get().handler.hasMessages(0));
        service.destroy();
        assertFalse(service.get().handler.hasMessages(0));
    }

    @Test
    public void workerAndJobKeepTheChecksGoing() throws Exception {
        // Running the worker once must lead to AlarmService being started.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(OneTimeWorkRequest.from(AlarmWorker.class));
        Phone.waitFor(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return service != null && service.getComponent().getClassName().equals(AlarmService.class.getName());
        });

        // One job run must leave both AlarmJobService and AlarmJobIntentService pending in
        // JobScheduler, so the checks continue after it.
        Robolectric.buildService(AlarmJobService.class).create().get().onStartJob(null);
        Set<String> pending = new HashSet<>();
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            pending.add(job.getService().getClassName());
        }
        assertTrue(pending.toString(), pending.contains(AlarmJobService.class.getName()));
        assertTrue(pending.toString(), pending.contains(AlarmJobIntentService.class.getName()));
    }

    @Test
    public void ongoingServiceStartsInTheForegroundAndStopsOnAnyOtherIntent() {
        // isServiceRunning is static, so it is reset to keep earlier tests from affecting this
        // start.
        AlarmServiceDen.isServiceRunning = false;
        AlarmServiceDen service = Robolectric.buildService(AlarmServiceDen.class, new Intent().setAction("1001")).create().startCommand(0, 1).get();
        assertEquals(getString(R.string.app_name), shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Only checked as nonzero, not for a particular flag.
        assertTrue(shadowOf(service).getLastForegroundNotification().flags != 0);
        assertEquals("10001", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(getString(R.string.my_string), shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // An intent with no action stops the foreground and the service itself.
        service.onStartCommand(new Intent(), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
