/*
 * Runs when a scheduled alarm fires. It flags AlarmState in the shared preferences, sets the alarm
 * stream volume, starts playback and posts a notification, then handles repetition. Playback
 * builds a queue of only the files that exist, and a completion listener plays the next file while
 * MainActivity's play-next setting is on. The player, notification manager and preferences are
 * static fields, so any code that reads them reaches the latest instance; each firing releases the
 * previous player first.
 */
package com.renrerel.quranalarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Receives the broadcast that MainActivity.setAlarm schedules: plays the alarm's verses from the
 * files folder, shows a notification with Stop and Snooze, and sets an everyday alarm again for
 * the next day or turns a one-time alarm off.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Notifications are posted on this channel ID; on Android 8 and later, a notification whose
     * channel has not been registered is not shown.
     */
    public static final String CHANNEL_ID = "quran_alarm_channel";
    public static MediaPlayer mediaPlayer;
    public static NotificationManager AlarmNotificationManager;
    public static SharedPreferences sharedPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // This is one flag for the whole app, not one per alarm.
        sharedPref.edit().putBoolean("AlarmState", true).apply();

        // A missing extra defaults to 0. hour and min title the notification and, unless the alarm
        // is event based, give tomorrow's ring time.
        int alarmID = intent.getIntExtra("AlarmID", 0);
        int hour = intent.getIntExtra("AlarmHour", 0);
        int min = intent.getIntExtra("AlarmMin", 0);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The extra is an absolute index on STREAM_ALARM; flags of 0 show no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, intent.getIntExtra("VolumeLevel", 0), 0);
        play(context, intent);
        showNotification(context, alarmID, hour, min);

        // An everyday alarm schedules itself again under the same request code, alarmID.
        // FLAG_UPDATE_CURRENT then replaces the old PendingIntent, and cancelling by ID still
        // reaches the new one.
        if (intent.getBooleanExtra("isEveryday", false)) {
            if (intent.getBooleanExtra("isEventBased", false)) {
                // For an event-based alarm, the time is recomputed from the saved event, adverb
                // and minutes; only its hour and minute are kept, and they are moved to tomorrow
                // below.
                Calendar eventTime = MainActivity.adJustEventBasedTime(
                        Events.values()[intent.getIntExtra("myEvent", 0)],
                        Advrb.values()[intent.getIntExtra("EventAdver", 0)],
                        intent.getIntExtra("myEventMin", 0));
                hour = eventTime.get(Calendar.HOUR_OF_DAY);
                min = eventTime.get(Calendar.MINUTE);
            }
            // For example, a ring at 05:10 gives next = tomorrow at 05:10:00. Milliseconds are not
            // cleared, so they keep the current value.
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, hour);
            next.set(Calendar.MINUTE, min);
            next.set(Calendar.SECOND, 0);
            next.add(Calendar.DATE, 1);
            // putExtras copies every extra of the fired intent, so the next ring plays the same
            // start verse, count and volume with the same flags.
            Intent again = new Intent(context, AlarmReceiver.class).putExtras(intent);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmID, again,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
        } else {
            // A one-time alarm is switched off in the shared manager after it rings once.
            MainActivity.getAlarmSetManager().DisableAlarm(alarmID);
        }
    }

    // the opening files, the basmala, then the alarm's verses, each when the one before completes
    private void play(Context context, Intent intent) {
        // The opening files have fixed names. A verse file is named by a three-digit sora and a
        // three-digit aya, so sora 2, aya 255 is 002255.mp3.
        ArrayList<File> files = new ArrayList<>();
        File folder = context.getFilesDir();
        files.add(new File(folder, "000-001.mp3"));
        files.add(new File(folder, "001000.mp3"));
        // The basmala file is queued only when the intent allows it and the app-wide setting is
        // on.
        if (intent.getBooleanExtra("Basmala", true) && MainActivity.getIsStartWithBasmllah())
            files.add(new File(folder, "001001.mp3"));
        // A fresh QuranManager only steps through sora and aya, wrapping across soras. For
        // example, three ayas from 1:6 queue 001006, 001007 and 002001.
        QuranManager qm = new QuranManager(context);
        qm.setSora1(intent.getIntExtra("Sora1", 1));
        qm.setAya1(intent.getIntExtra("Aya1", 1));
        for (int i = intent.getIntExtra("NumberOfAyas", 1); i > 0; i--) {
            files.add(new File(folder, String.format(Locale.US, "%03d%03d.mp3", qm.getCurrentSora(), qm.getCurrentAya())));
            qm.setNextAya();
        }
        // Files that are not on disk are dropped, so a verse that is not present is skipped rather
        // than failing in setDataSource. If no file is left, nothing plays.
        files.removeIf(file -> !file.exists());

        // Only one player is kept: a new ring releases the previous one, even if it is still
        // playing.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        // Each completion starts the next queued file. If MainActivity's setting is off, playback
        // stops after the first file.
        mediaPlayer.setOnCompletionListener(player -> {
            if (MainActivity.getIsPlayNextAya())
                playNext(player, files);
        });
        playNext(mediaPlayer, files);
    }

    private void playNext(MediaPlayer player, ArrayList<File> files) {
        // An empty queue ends the chain. The player is left as it is and not released here.
        if (files.isEmpty())
            return;
        try {
            // reset returns a player that has already played to the idle state, which
            // setDataSource requires.
            player.reset();
            player.setDataSource(files.remove(0).getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A file that fails ends the chain, because no completion event follows to start the
            // next one.
            e.printStackTrace();
        }
    }

    private void showNotification(Context context, int alarmID, int hour, int min) {
        AlarmNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title shows the hour unpadded and the minute padded, so hour 5 and minute 7 give
        // "5:07".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_quran)
                .setContentTitle(String.format(Locale.US, "%s %d:%02d", context.getString(R.string.alarm_notif_txt), hour, min))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(0, context.getString(R.string.stop), notificationAction(context, AppConstant.STOP_ACTION))
                .addAction(0, context.getString(R.string.snooze), notificationAction(context, AppConstant.SNOOZE_ACTION));
        // The notification ID is the alarm ID, so a repeat of the same alarm replaces its earlier
        // notification instead of adding another.
        AlarmNotificationManager.notify(alarmID, builder.build());
    }

    private PendingIntent notificationAction(Context context, String action) {
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(action);
        // Both actions use request code 0; their different action strings keep the two
        // PendingIntents distinct.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
