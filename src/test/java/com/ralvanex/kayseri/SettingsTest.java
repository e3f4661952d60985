/*
 * Checks the settings screen's language choice and the push message service. Choosing a language
 * in the dialog finishes the screen and starts it again. The test then compares the joined texts
 * of whole windows and of the announcements list, first in English and then back in Turkish. The
 * push test marks the app process as cached and passes a notification message to the Firebase
 * broadcast processor. It then runs the service the processor starts and checks the posted
 * notification.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /** Picks a language in Ayarlar's dialog, cancels it and returns the restarted screen. */
    private static Ayarlar choose(Ayarlar screen, int language) {
        // The language row opens an AlertDialog with a list; index 0 gives the Turkish texts and
        // index 1 the English ones, as asserted below.
        screen.findViewById(R.id.rel_choose_lang).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, language, language);
        // The dialog is cancelled rather than confirmed, yet after the looper runs the screen must
        // be finishing with a new Ayarlar started.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The new screen is built from the intent the old one started, so it shows the chosen
        // language.
        return Robolectric.buildActivity(Ayarlar.class, Phone.started(screen)).setup().get();
    }

    private static String screenTexts(Activity screen) {
        // The decor view covers the whole window, so every visible text in it is joined in layout
        // order.
        return Phone.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void choosesTheLanguageOfTheScreensAndTheAnnouncements() {
        Ayarlar screen = Phone.open(Ayarlar.class);
        assertEquals("Geri|Ayarlar|Dil|Erişilebilirlik|", screenTexts(screen));
        screen = choose(screen, 1);
        assertEquals("Back|Settings|Language|Accessibility|", screenTexts(screen));

        Duyurular announcements = Phone.open(Duyurular.class);
        ListView list = announcements.findViewById(R.id.listviewDuyurular);
        Phone.waitFor(() -> list.getAdapter() != null);
        // After the switch the announcements list shows English texts too.
        assertTrue(Phone.texts(Phone.rows(list).get(0)).startsWith("Line R1 also runs at night|"));
        Iletisim contact = Phone.open(Iletisim.class);
        assertTrue(screenTexts(contact).startsWith("Back|Contact|For questions"));
        assertTrue(screenTexts(Phone.open(Kayseri_Hakkinda.class)).startsWith("Back|About Kayseri|Kayseri is"));
        assertTrue(screenTexts(Phone.open(Kayseri_Ulasim_Hakkinda.class)).startsWith("Back|About Transport|Bus lines"));
        contact.findViewById(R.id.bttn_back).performClick();
        assertEquals(Anasayfa.class.getName(), Phone.started(contact).getComponent().getClassName());

        screen = choose(screen, 0);
        assertEquals("Geri|Ayarlar|Dil|Erişilebilirlik|", screenTexts(screen));
        assertTrue(screenTexts(Phone.open(Kayseri_Hakkinda.class)).startsWith("Geri|Kayseri Hakkında|Kayseri, Orta"));

        screen.findViewById(R.id.rel_accessibility).performClick();
        Intent accessibility = Phone.started(screen);
        assertEquals(Erisilebilirlik.class.getName(), accessibility.getComponent().getClassName());
        assertTrue(screenTexts(Robolectric.buildActivity(Erisilebilirlik.class, accessibility).setup().get()).startsWith("Geri|Erişilebilirlik|Uygulama"));
        // Choosing index 0 leaves tr stored under the lang preference.
        assertEquals("tr", new Global_Funs().readPref("lang", screen));
    }

    @Test
    public void pushServiceIsDeclaredAndTakesAMessage() {
        // The Firebase messaging action must resolve inside the app's package, and its first match
        // must be FcmMessageService.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
        assertEquals(FcmMessageService.class.getName(), services.get(0).serviceInfo.name);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // The app's only listed process is marked cached before the broadcast is processed; the
        // test then expects a started service intent, read below.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // The extras follow the FCM broadcast form: gcm.n.e marks a notification message, and
        // gcm.n.title and gcm.n.body carry what it shows.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("message_type", "gcm").putExtra("from", "1234").putExtra("google.message_id", "1")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Duyuru").putExtra("gcm.n.body", "Hat R1 gece de çalışıyor");
        Task<Integer> processed = new FcmBroadcastProcessor(app).process(message);
        // process returns a Task, so waitFor keeps idling the looper until the task completes.
        Phone.waitFor(processed::isComplete);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is run by hand through
        // onStartCommand.
        Robolectric.buildService(FcmMessageService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification is expected, carrying the message's title and body.
        Phone.waitFor(() -> notifications.getActiveNotifications().length == 1);
        Notification posted = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Duyuru", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hat R1 gece de çalışıyor", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
