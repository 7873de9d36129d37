/*
 * Drives an alarm from its broadcast to its end under Robolectric. Each test sets an alarm through
 * the Fixture helpers, fires the broadcast that AlarmManager holds for it, and then checks the
 * player, the notification and the next scheduling. The audio files are created empty and
 * registered with ShadowMediaPlayer as one second long, so idling the main looper one second at a
 * time moves the player on to the next file. AlarmReceiver.mediaPlayer is a static field that is
 * read only after ring has fired the alarm.
 */
package com.renrerel.quranalarm;

import static com.renrerel.quranalarm.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    /**
     * The expected play order: the three leading files come first, then 002255 to 002257, which
     * are the three ayas that an alarm from 2:255 covers.
     */
    private static final List<String> FILES = Arrays.asList(
            "000-001.mp3", "001000.mp3", "001001.mp3", "002255.mp3", "002256.mp3", "002257.mp3");

    // the audio files in the files folder, each registered with the player as a device would play it
    private static void audioFiles() throws IOException {
        for (String name : FILES) {
            File file = new File(app().getFilesDir(), name);
            // createNewFile returns false when the name already exists, so a leftover file in the
            // files folder fails the test here.
            assertTrue(file.createNewFile());
            // A duration of 1000 ms and no preparation delay, so each file completes after exactly
            // one second of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    // sets an alarm of 3 ayas from 2:255 and fires its broadcast
    private static void ring(MainActivity main, boolean everyday, Calendar time) {
        int alarmID = setAlarm(main, time, 2255, 3, everyday);
        // scheduled returns null when no uncanceled broadcast has request code alarmID, so
        // setAlarm must have scheduled one before the alarm can be fired.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduled(alarmID));
        // Runs the work that the receiver posted to the main looper, including starting the player
        // and posting the notification.
        idle();
    }

    private static Notification alarmNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification with this id has been cancelled, which the stop test
        // relies on.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void playsTheOpeningBasmalaAndVersesInOrderAtTheAlarmsVolume() throws IOException {
        MainActivity main = launch().get();
        audioFiles();
        ring(main, false, inMinutes(60));

        List<DataSource> played = new ArrayList<>();
        for (int i = 0; i < FILES.size(); i++) {
            // The data source is read before the clock moves. Each 1000 ms idle matches the
            // registered duration, so completion moves the player to the next file. Six reads
            // collect six sources in order.
            played.add(shadowOf(AlarmReceiver.mediaPlayer).getDataSource());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        List<DataSource> expected = new ArrayList<>();
        for (String name : FILES)
            expected.add(DataSource.toDataSource(new File(app().getFilesDir(), name).getPath()));
        assertEquals(expected, played);
        // 4 is the first value that Fixture.setAlarm passes to setVolume, so the alarm stream must
        // have been set to it.
        assertEquals(4, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(AlarmReceiver.CHANNEL_ID, alarmNotification().getChannelId());
    }

    @Test
    public void snoozeShowsItsToastAndStopEndsThePlayerAndNotifications() throws Exception {
        MainActivity main = launch().get();
        audioFiles();
        ring(main, false, inMinutes(60));

        Notification.Action[] actions = alarmNotification().actions;
        // actions[1] is taken as snooze and actions[0] as stop, so the order in which the
        // notification adds its actions matters.
        actions[1].actionIntent.send();
        idle();
        assertEquals("SNOOZE CALLED", ShadowToast.getTextOfLatestToast());
        // Snoozing shows its toast but leaves the player running.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AlarmReceiver.mediaPlayer).getState());

        actions[0].actionIntent.send();
        idle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(AlarmReceiver.mediaPlayer).getState());
        assertNull(alarmNotification());
    }

    @Test
    public void everydayAlarmIsDueTomorrowAndOneTimeAlarmTurnsOff() {
        MainActivity main = launch().get();
        Calendar time = inMinutes(60);
        ring(main, true, time);
        time.add(Calendar.DATE, 1);
        // Times are compared in whole minutes by dividing milliseconds by 60000, which ignores any
        // seconds offset. An everyday alarm at 7:15 today is expected at 7:15 the next day.
        assertEquals(time.getTimeInMillis() / 60000, scheduled(1).triggerAtTime / 60000);
        assertTrue(MainActivity.getAlarmSetManager().getAlarmItem(1).isAlarmOn());

        // Removes the first alarm so that the one-time alarm set next is checked under id 2 and
        // sits in row 0.
        MainActivity.getAlarmSetManager().DeleteAlarm(1, null);
        ring(main, false, time);
        assertNull(scheduled(2));
        assertFalse(((Switch) row(main, 0).findViewById(R.id.alarmSwitch)).isChecked());
        // Relaunching shows that the switch's off state was saved, not only drawn.
        main = launch().get();
        assertFalse(((Switch) row(main, 0).findViewById(R.id.alarmSwitch)).isChecked());
    }
}
