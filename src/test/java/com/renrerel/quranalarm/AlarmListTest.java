/*
 * Drives MainActivity and SetAlarmActivity under Robolectric through the Fixture helpers. Each
 * test checks the list rows, the broadcasts on the shadow AlarmManager and the saved preferences.
 * Times are set relative to now, so the checks compare hour, minute and a one-day window rather
 * than an exact instant. The tests expect alarm IDs to start at 1 and rise with each add.
 */
package com.renrerel.quranalarm;

import static com.renrerel.quranalarm.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    /**
     * Reads the main text of the row at a list position.
     */
    private static String mainText(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.alarmMainText)).getText().toString();
    }

    /**
     * Checks the wall-clock hour and minute, then that the trigger lies within the next 24 hours.
     * A time left in the past, or pushed more than a day ahead, fails.
     */
    private static void assertRingsAt(ScheduledAlarm alarm, Calendar time) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(time.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(time.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        long fromNow = alarm.triggerAtTime - System.currentTimeMillis();
        // For example, an alarm due in 3 minutes must fall between 0 and 86400000 ms from now.
        assertTrue(fromNow > 0 && fromNow <= 24 * 3600 * 1000L);
    }

    @Test
    public void addsTwoAlarmsThroughTheForm() {
        MainActivity main = launch().get();
        // Times 3 and 63 minutes ahead; near midnight, either one may fall on tomorrow.
        Calendar first = inMinutes(3), second = inMinutes(63);
        addAlarm(main, first);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm is set for"));
        // A notification is expected only when the first alarm falls later today, so the check
        // also holds when the test runs just before midnight.
        boolean laterToday = first.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(laterToday, !shadowOf(notifications).getAllNotifications().isEmpty());
        addAlarm(main, second);

        assertEquals(2, ((ListView) main.findViewById(R.id.mainlist)).getCount());
        // The first alarm added gets ID 1 and the second gets ID 2.
        assertRingsAt(scheduled(1), first);
        assertRingsAt(scheduled(2), second);
        assertEquals(MainActivity.getSharedPref().getInt("AlarmSize", 0), 2);
    }

    @Test
    public void prayerBasedAlarmRingsMinutesAfterMaghrib() {
        // Mecca with country code SA selects the Umm al-Qura method in PrayTime.
        Fixture.at(21.4225, 39.8262, "Saudi Arabia", "SA", "Mecca");
        MainActivity main = launch().get();
        SetAlarmActivity form = openForm(main, main.findViewById(R.id.addAlarmButton));
        ((SwitchCompat) form.findViewById(R.id.toggle_event_time)).setChecked(true);
        ((Spinner) form.findViewById(R.id.event_spinner)).setSelection(Events.MAGHRIB.ordinal());
        ((Spinner) form.findViewById(R.id.timeadv_spinner)).setSelection(Advrb.AFTER.ordinal());
        // Runs pending looper tasks after the spinner selections, before the minutes are typed.
        idle();
        ((TextView) form.findViewById(R.id.minutes_before_after)).setText("08");
        form.onSetAlarmButton(null);
        submit(main, form);

        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 0);
        // Index 5 is Maghrib in getTimeNames. Setting the hour to 0 and the minute past 59 relies
        // on Calendar's lenient roll-over, so a maghrib of 18:40 plus 8 gives minute 1128, which
        // reads back as 18:48.
        expected.set(Calendar.MINUTE, minutesOfDay(MainActivity.prayerTimes.get(5)) + 8);
        assertRingsAt(scheduled(1), expected);

        // an empty minutes field saves the alarm at the event itself
        form = openForm(main, main.findViewById(R.id.addAlarmButton));
        ((TextView) form.findViewById(R.id.minutes_before_after)).setText("");
        form.onSetAlarmButton(null);
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, shadowOf(form).getResultIntent().getIntExtra(MainActivity.EXTRA_MESSAGE_EVENT_MIN, -1));
    }

    @Test
    public void editRewritesAndReschedulesUnderTheSameId() {
        MainActivity main = launch().get();
        addAlarm(main, inMinutes(120));
        Calendar later = inMinutes(180);
        SetAlarmActivity form = openForm(main, row(main, 0));
        // The edit form must carry the row's ID, so its result rewrites alarm 1 instead of adding
        // a new alarm.
        assertEquals(1, form.getIntent().getIntExtra(MainActivity.EXTRA_MESSAGE_ALARMID, -1));
        setClock(form, later);
        form.onSetAlarmButton(null);
        submit(main, form);

        assertEquals(1, ((ListView) main.findViewById(R.id.mainlist)).getCount());
        // Builds the expected text with the hour padded to width two and 0 shown as 12, so 15:05
        // gives " 3:05 pm".
        assertEquals(String.format("%2d:%02d %s", later.get(Calendar.HOUR) == 0 ? 12 : later.get(Calendar.HOUR),
                later.get(Calendar.MINUTE), later.get(Calendar.AM_PM) == 0 ? "am" : "pm"), mainText(main, 0));
        assertRingsAt(scheduled(1), later);
    }

    @Test
    public void switchTurnsAnAlarmOffAndOnAgain() {
        MainActivity main = launch().get();
        Calendar time = inMinutes(30);
        addAlarm(main, time);
        ((Switch) row(main, 0).findViewById(R.id.alarmSwitch)).setChecked(false);
        // Once the switch is off, no broadcast may remain for ID 1.
        assertFalse(broadcastAlive(1));
        assertFalse(((Switch) row(main, 0).findViewById(R.id.alarmSwitch)).isChecked());

        ((Switch) row(main, 0).findViewById(R.id.alarmSwitch)).setChecked(true);
        // Switching back on marks the stored item on and schedules it again for the same time.
        assertTrue(MainActivity.getAlarmSetManager().getAlarmItem(1).isAlarmOn());
        assertRingsAt(scheduled(1), time);
    }

    @Test
    public void deleteRemovesTheRowAndItsBroadcast() {
        MainActivity main = launch().get();
        addAlarm(main, inMinutes(30));
        addAlarm(main, inMinutes(90));
        // Row 0 holds the earlier alarm, ID 1.
        row(main, 0).findViewById(R.id.alarmDelete).performClick();

        assertEquals(1, ((ListView) main.findViewById(R.id.mainlist)).getCount());
        assertFalse(broadcastAlive(1));
        // The alarm that remains is ID 2.
        assertEquals(2, MainActivity.getAlarmSetManager().getRecentAlarmItem().getAlarmID());
    }

    @Test
    public void listIsKeptAcrossStopAndStart() {
        ActivityController<MainActivity> controller = launch();
        addAlarm(controller.get(), inMinutes(45));
        AlarmListItem before = MainActivity.getAlarmSetManager().getAlarmItem(1);
        // The second launch must show the same alarm, with its time, verses and on state
        // unchanged.
        controller.pause().stop().destroy();

        MainActivity main = launch().get();
        AlarmListItem after = MainActivity.getAlarmSetManager().getAlarmItem(1);
        assertEquals(1, ((ListView) main.findViewById(R.id.mainlist)).getCount());
        assertEquals(before.getAlarmHour(), after.getAlarmHour());
        assertEquals(before.getAlarmMinute(), after.getAlarmMinute());
        assertEquals(before.getStartSora(), after.getStartSora());
        assertEquals(before.getStartAya(), after.getStartAya());
        assertEquals(before.getNumberOfAyas(), after.getNumberOfAyas());
        assertTrue(after.isAlarmOn());
        // The clock view shows the first row's time; the am/pm part and the padding space are
        // removed before comparing.
        assertEquals(((TextView) main.findViewById(R.id.timePickerView)).getText().toString(),
                mainText(main, 0).trim().split(" ")[0]);
    }

    @Test
    public void listKeepsEnabledFirstThenEarlierAndRefusesThe51st() {
        launch();
        AlarmSetManager alarms = MainActivity.getAlarmSetManager();
        QuranManager qm = new QuranManager(null);
        // Hours 9, 7 and 8 are added in that order and get IDs 1, 2 and 3. qm is reused, which
        // works because each item keeps its own copy.
        for (int hour : new int[]{9, 7, 8}) {
            qm.setAlarmHour(hour);
            qm.setAlarmState(true);
            alarms.AddAlarm("", "", qm);
        }
        // With ID 2 (hour 7) off, the enabled hour-8 alarm, ID 3, comes first, and the disabled
        // one sorts last at position 2.
        alarms.SetAlarmState(2, false);
        assertEquals(3, alarms.getRecentAlarmItem().getAlarmID());
        assertEquals(2, alarms.getAdapter().getItem(2).getAlarmID());

        // Adds until the limit of 50; every add must return a positive ID.
        while (alarms.getAlarmsCount() < 50)
            assertTrue(alarms.AddAlarm("", "", qm) > 0);
        // The 51st add returns 0 and shows a toast.
        assertEquals(0, alarms.AddAlarm("", "", qm));
        assertEquals("Cannot Add More Alarms", ShadowToast.getTextOfLatestToast());
    }
}
