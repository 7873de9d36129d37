/*
 * Reads alarm settings from the starting intent's extras into a new QuranManager: the basmala
 * flag, hour, minute, number of ayas, and starting sora and aya. When an extra is missing, the
 * defaults are true, 0, 0, 1, 1 and 1. The service asks to be restarted as sticky and starts
 * itself again when its task is removed.
 */
package com.renrerel.quranalarm;

import android.app.IntentService;
import android.content.Intent;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        boolean basmala;
        int Hour, Min;
        int NumberofAyas;
        int Sora1, Aya1;
        QuranManager qm;

        // A sticky restart after the process was killed hands in no intent.
        if (workIntent == null)
            return;
        qm = new QuranManager(this);
        basmala = workIntent.getBooleanExtra("Basmala", true);
        qm.setIsBasmala(basmala);
        Hour = workIntent.getIntExtra("AlarmHour", 0);
        qm.setAlarmHour(Hour);
        Min = workIntent.getIntExtra("AlarmMin", 0);
        qm.setAlarmMin(Min);
        NumberofAyas = workIntent.getIntExtra("NumberOfAyas", 1);
        qm.setNumberOfAyas(NumberofAyas);
        Sora1 = workIntent.getIntExtra("Sora1", 1);
        qm.setSora1(Sora1);
        Aya1 = workIntent.getIntExtra("Aya1", 1);
        qm.setAya1(Aya1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Starts this same service class again when the user removes the app's task.
        Intent restartServiceIntent = new Intent(this,
                this.getClass());
        startService(restartServiceIntent);
    }
}
