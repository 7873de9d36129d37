/*
 * Exercises the main screen and the screens it opens under Robolectric. Each test launches
 * MainActivity through Fixture, after first setting preferences, the default time zone or a
 * simulated location where needed. It then checks views, started intents, dialogs and static
 * fields such as prayerTimes. text reads a TextView from either an activity or a dialog. Drawables
 * are identified by the resource id they were created from.
 */
package com.renrerel.quranalarm;

import static com.renrerel.quranalarm.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static String text(Object view, int id) {
        // Views are looked up in the dialog when one is given, otherwise in the activity.
        return ((TextView) (view instanceof Dialog ? ((Dialog) view).findViewById(id) : ((MainActivity) view).findViewById(id)))
                .getText().toString();
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheSavedAlarmsClockGpsIconAndChannels() {
        // the saved list of an earlier run: one alarm at 6:30 am
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putInt("AlarmSize", 1).putInt("AlarmID", 4).putInt("AlarmID0", 4).putInt("AlarmHour0", 6)
                .putInt("AlarmMin0", 30).putBoolean("AlarmState0", true).putInt("startsora0", 2).putInt("startaya0", 3)
                .commit();
        MainActivity main = launch().get();

        assertEquals(1, ((ListView) main.findViewById(R.id.mainlist)).getCount());
        // Single-digit hours are padded with a leading space.
        assertEquals(" 6:30 am", MainActivity.getAlarmSetManager().getAlarmItem(4).getMainText());
        assertEquals("6:30", text(main, R.id.timePickerView));
        assertEquals(R.drawable.empty_clock_1gry_alarm_am,
                shadowOf(main.findViewById(R.id.timePickerView).getBackground()).getCreatedFromResId());
        // No location was simulated, so the icon shows GPS as not enabled.
        assertEquals(R.drawable.ic_stat_gps_notenabled, imageOf(main.findViewById(R.id.ReCalcPost)));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(MainActivity.channelId));
        assertNotNull(notifications.getNotificationChannel(AlarmReceiver.CHANNEL_ID));
    }

    @Test
    public void shareExitHelpAndCancel() {
        MainActivity main = launch().get();
        main.findViewById(R.id.share_but).performClick();
        // Sharing goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.renrerel.quranalarm"));

        main.findViewById(R.id.selectFrom).performClick();
        assertEquals(main.getString(R.string.help_url), shadowOf(main).getNextStartedActivity().getDataString());

        SetAlarmActivity form = openForm(main, main.findViewById(R.id.addAlarmButton));
        form.findViewById(R.id.selectFrom).performClick();
        assertEquals(main.getString(R.string.help_url), shadowOf(form).getNextStartedActivity().getDataString());
        // Cancelling and handing back the result must add no row and schedule nothing under id 1.
        form.onCancelAlarmSetButton(null);
        submit(main, form);
        assertEquals(0, ((ListView) main.findViewById(R.id.mainlist)).getCount());
        assertNull(scheduled(1));

        main.findViewById(R.id.exit_but).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationNamesThePlaceAndTheDialogShowsItsTimesAndNights() {
        // The zone is set before the location and the launch, so prayer times and dates follow
        // Mecca's clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        Fixture.at(21.4225, 39.8262, "Saudi Arabia", "SA", "Mecca");
        MainActivity main = launch().get();
        assertEquals("Saudi Arabia/(SA) - Mecca", text(main, R.id.informationTxt));
        assertEquals("UMM_AL_QURA", main.calculation_method);
        // The latitude is stored as a float, hence the 1e-4 tolerance.
        assertEquals(21.4225, main.getSharedPreferences("LocationPref", Context.MODE_PRIVATE).getFloat("LATPreferences", 0), 1e-4);
        assertEquals(R.drawable.ic_stat_gps_enabled, imageOf(main.findViewById(R.id.ReCalcPost)));

        main.findViewById(R.id.InfoBut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] ids = {"FajrTextView", "SunriseTextView", "ThuhrTextView", "AsrTextView", "MaghribTextView", "IshaTextView"};
        // Starting at -1 lets the first time pass. Each later time must be strictly after the one
        // before it, in order from Fajr to Isha within a single day.
        int last = -1;
        for (String id : ids) {
            String time = text(dialog, main.getResources().getIdentifier(id, "id", main.getPackageName()));
            int minutes = minutesOfDay(time);
            assertTrue(minutes > last);
            last = minutes;
        }
        assertEquals("Country: Saudi Arabia /(SA) - Mecca", text(dialog, R.id.informationTxt));
        // The Hijri date is expected as two digits, a month word and a year from 1400 to 1499.
        assertTrue(text(dialog, R.id.HDayTextView).matches("\\d\\d \\S+ 14\\d\\d"));
        // the night's and the feasts' lines follow the date
        String info = text(dialog, R.id.DayTextView);
        // The info text opens with today's date in English, followed by a newline.
        assertTrue(info.startsWith(new SimpleDateFormat("dd MMMM yyyy\n", Locale.ENGLISH).format(new Date())));
        for (String label : new String[]{"Ramadan starts", "Eid al-Fitr", "Eid al-Adha"})
            assertTrue(info.matches("(?s).*\n" + label + ": \\d\\d \\S+ \\d{4}.*"));
        // the night's last third and middle fall where a prayer-based alarm for them would ring
        for (Events event : new Events[]{Events.THIRD, Events.HALF}) {
            // AFTER with 0 minutes yields the event time itself.
            Calendar at = MainActivity.adJustEventBasedTime(event, Advrb.AFTER, 0);
            String label = main.getString(event == Events.THIRD ? R.string.last_thrid : R.string.night_hlaf);
            // Hour 0 is shown as 12, so 0:05 is expected as "12:05 am".
            assertTrue(info.contains(String.format("\n%s: %d:%02d %s", label, at.get(Calendar.HOUR) == 0 ? 12 : at.get(Calendar.HOUR),
                    at.get(Calendar.MINUTE), at.get(Calendar.AM_PM) == 0 ? "am" : "pm")));
        }
    }

    @Test
    public void prayerTimesFollowTheClocksSummerTime() {
        // London or Sydney, whichever keeps summer time today: Dhuhr is then near 1 pm on the clock
        TimeZone london = TimeZone.getTimeZone("Europe/London");
        // The zone chosen is whichever of the two observes summer time today, so the daylight
        // offset is exercised all year.
        boolean north = london.inDaylightTime(new Date());
        TimeZone.setDefault(north ? london : TimeZone.getTimeZone("Australia/Sydney"));
        if (north)
            Fixture.at(51.5074, -0.1278, "United Kingdom", "GB", "London");
        else
            Fixture.at(-33.8688, 151.2093, "Australia", "AU", "Sydney");
        launch().get().findViewById(R.id.InfoBut).performClick();
        // Index 2 is Dhuhr, the third in the Fajr, Sunrise, Dhuhr order. It is expected within 30
        // minutes of 13:00, which holds only when the summer offset is applied.
        assertEquals(13 * 60, minutesOfDay(MainActivity.prayerTimes.get(2)), 30);
    }

    @Test
    public void gpsButtonAsksForLocationSettingsOrTakesAFreshLocation() {
        Fixture.at(21.4225, 39.8262, "Saudi Arabia", "SA", "Mecca");
        MainActivity main = launch().get();
        // With GPS on, the button asks for a fresh location. The next at() supplies Cairo, and the
        // second idle lets the update reach the screen.
        main.findViewById(R.id.ReCalcPost).performClick();
        idle();
        Fixture.at(30.0444, 31.2357, "Egypt", "EG", "Cairo");
        idle();
        assertEquals("Egypt/(EG) - Cairo", text(main, R.id.informationTxt));
        assertEquals("EGYPTIAN", main.calculation_method);

        // With GPS off, the click must instead ask for the location-settings screen.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.ReCalcPost).performClick();
        idle();
        assertEquals(123, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // FLAG_NO_CREATE returns only an existing PendingIntent, so this passes only if the app
        // created the settings intent with request code 0.
        assertEquals(PendingIntent.getActivity(main, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).getIntentSender(),
                shadowOf(main).getLastIntentSenderRequest().intentSender);
    }

    @Test
    public void languageLabelsSwitchTheAppsLanguage() {
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.arbTxt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The running activity shows Arabic as soon as the dialog is confirmed.
        assertEquals("من أين تقرأ الآيات (مساعدة)", text(controller.get(), R.id.selectFrom));

        MainActivity main = launch().get();
        // A fresh launch still shows Arabic, so the choice was saved.
        assertEquals("من أين تقرأ الآيات (مساعدة)", text(main, R.id.selectFrom));
        main.findViewById(R.id.engTxt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Switching back to English likewise survives a new launch.
        assertEquals("Where the verses are read from (help)", text(launch().get(), R.id.selectFrom));
    }

    @Test
    public void rateButtonShowsTheRateDialogThatOpensTheStorePage() {
        MainActivity main = launch().get();
        SetAlarmActivity form = openForm(main, main.findViewById(R.id.addAlarmButton));
        form.onRateQuranAlarm(form.findViewById(R.id.selectFrom));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.rta_title), ((ShadowAlertDialog) shadowOf(dialog)).getTitle().toString());
        assertEquals(form.getString(R.string.rta_message), ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the app's package id.
        assertEquals("market://details?id=com.renrerel.quranalarm", store.getDataString());
    }

    @Test
    public void systemStartsTheHelpScreensAndTheDownloadServiceFromTheManifest() throws Exception {
        PackageManager packages = app().getPackageManager();
        // These lookups throw NameNotFoundException when the manifest does not declare the
        // component, which is why the test throws Exception.
        packages.getActivityInfo(new ComponentName(app(), HelpActivity.class), 0);
        packages.getServiceInfo(new ComponentName(app(), DownloadService.class), 0);
        assertFalse(Robolectric.buildActivity(HelpActivity.class).setup().get().isFinishing());
        selectFromHelp help = Robolectric.buildActivity(selectFromHelp.class).setup().get();
        assertNotNull(shadowOf(help).getContentView());

        // The same extra names carry the start sora and aya, here 2:255.
        Intent intent = new Intent(app(), DownloadService.class).putExtra("Sora1", 2).putExtra("Aya1", 255);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
        service.onTaskRemoved(intent);
        // Removing the task is expected to start the service again.
        assertEquals(DownloadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // a sticky restart hands the service no intent
        service.onHandleIntent(null);
    }
}
