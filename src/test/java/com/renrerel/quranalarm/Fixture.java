/*
 * Holds shared helpers that the tests use as static imports, and also acts as the Geocoder shadow.
 * at() grants permissions, simulates a location and stores the address that getFromLocation
 * returns. Alarms are made in two ways: openForm and submit go through the real form and
 * onActivityResult, while setAlarm builds a QuranManager and calls MainActivity.setAlarm directly.
 * scheduled and broadcastAlive read back what AlarmManager and PendingIntent hold for an alarm id.
 */
package com.renrerel.quranalarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the tests do as the device (location permissions, a location, the geocoder's address for
 * it: robolectric.properties names this class as the Geocoder's shadow) and as the user.
 */
@Implements(Geocoder.class)
public class Fixture {

    /**
     * Static, so the shadow returns whatever the latest at() stored. Before any call it returns an
     * empty list, so no place is found.
     */
    private static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The coordinates and maxResults are ignored; the stored list is returned as it is.
        return addresses;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void at(double latitude, double longitude, String country, String code, String city) {
        // Notification permission is granted together with the two location permissions.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Address address = new Address(Locale.ENGLISH);
        address.setCountryName(country);
        address.setCountryCode(code);
        address.setLocality(city);
        // The address is stored before the location is simulated, so any lookup that the update
        // triggers already finds it.
        addresses = Collections.singletonList(address);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Clears what setup started, so later peek and getNext calls see only the activities the
        // test itself causes.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    // a click on opener opens the set-alarm form as the main screen asked for it
    static SetAlarmActivity openForm(MainActivity main, View opener) {
        opener.performClick();
        // peek leaves the request in place; submit later takes it with getNext to route the result
        // back.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        // The form is built from the same intent the main screen started, so it sees the extras it
        // was given.
        return Robolectric.buildActivity(SetAlarmActivity.class, started.intent).setup().get();
    }

    // hands the form's result to the main screen
    static void submit(MainActivity main, SetAlarmActivity form) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult calls the main screen's onActivityResult with the form's result code and
        // data.
        shadowOf(main).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    /**
     * Calendar.HOUR runs from 0 to 11 while the picker shows 1 to 12, so 0 becomes 12. For
     * example, 00:15 sets 12, 15 and AM_PM 0.
     */
    static void setClock(SetAlarmActivity form, Calendar time) {
        ((NumberPicker) form.findViewById(R.id.hourPicker)).setValue(time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR));
        ((NumberPicker) form.findViewById(R.id.minPicker)).setValue(time.get(Calendar.MINUTE));
        ((NumberPicker) form.findViewById(R.id.ampmPicker)).setValue(time.get(Calendar.AM_PM));
    }

    // adds an alarm at this time through the add button and the form
    static void addAlarm(MainActivity main, Calendar time) {
        SetAlarmActivity form = openForm(main, main.findViewById(R.id.addAlarmButton));
        setClock(form, time);
        // The button handler is called directly with a null view.
        form.onSetAlarmButton(null);
        submit(main, form);
    }

    // sets an alarm as onActivityResult does for the form's values; returns its id
    static int setAlarm(MainActivity main, Calendar time, int part, int ayas, boolean everyday) {
        QuranManager qm = new QuranManager(main);
        // HOUR_OF_DAY (0 to 23) is used here, unlike the 12-hour setClock.
        qm.setAlarmHour(time.get(Calendar.HOUR_OF_DAY));
        qm.setAlarmMin(time.get(Calendar.MINUTE));
        qm.setNumberOfAyas(ayas);
        // Parts 0 to 3 let the manager choose the start. A larger value such as 2255 sets sora 2,
        // aya 255, as QuranManagerTest confirms.
        qm.setSelectionPart(part);
        qm.setVolume(4, 7);
        qm.setEveryDay(everyday);
        qm.setInitialAya();
        MainActivity.setAlarm(main, -1, qm);
        // Reads back the id the manager holds after setting, which the tests then pass to
        // scheduled.
        return MainActivity.getAlarmSetManager().getAlarmID();
    }

    // a prayer time as the app gives it, "hh:mm am", in minutes of the day
    static int minutesOfDay(String time) {
        // The time string itself is the assertion message, so a bad format shows what was
        // received.
        assertTrue(time, time.matches("\\d\\d:\\d\\d [ap]m"));
        // 12 am maps to 0 through % 12. For example, "12:05 am" gives 5 and "01:30 pm" gives (1 +
        // 12) * 60 + 30 = 810.
        return (Integer.parseInt(time.substring(0, 2)) % 12 + (time.endsWith("pm") ? 12 : 0)) * 60
                + Integer.parseInt(time.substring(3, 5));
    }

    static Calendar inMinutes(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.mainlist);
        // Builds a fresh row view from the adapter rather than reading the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    // the exact alarm that AlarmManager holds for this alarm id, or null
    static ScheduledAlarm scheduled(int alarmID) {
        // Matches on the pending intent's request code, skips cancelled ones, and returns the
        // first match.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(alarm.operation).getRequestCode() == alarmID && !shadowOf(alarm.operation).isCanceled())
                return alarm;
        return null;
    }

    static boolean broadcastAlive(int alarmID) {
        // FLAG_NO_CREATE returns null when no matching broadcast intent exists, so this checks
        // registration without creating one.
        return PendingIntent.getBroadcast(app(), alarmID, new android.content.Intent(app(), AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }
}
