/*
 * Checks that verse audio is fetched from a storage bucket into the app's files folder. Before
 * each test, FirebaseStorage.BUCKET_PROPERTY points at a temporary folder whose verses subfolder
 * holds all the files except 002257. Downloads finish asynchronously, so the first test polls the
 * downloader's log while idling the main looper. The second test removes the network and checks
 * that nothing is fetched but the alarm is still scheduled.
 */
package com.renrerel.quranalarm;

import static com.renrerel.quranalarm.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    // the bucket holds the base files and verses 2:255 and 2:256, not 2:257
    @Before
    public void fillBucket() throws Exception {
        File verses = bucket.newFolder("verses");
        for (String name : new String[]{"000-001.mp3", "001000.mp3", "001001.mp3", "002255.mp3", "002256.mp3"})
            Files.write(new File(verses, name).toPath(), ("cloud " + name).getBytes());
        // This is set before any launch, because launching alone is expected to fetch the base
        // files.
        System.setProperty(FirebaseStorage.BUCKET_PROPERTY, bucket.getRoot().getPath());
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app().getFilesDir(), name).toPath()));
    }

    @Test
    public void startFetchesTheBaseFilesAndAnAlarmItsVersesKeepingFilesThere() throws Exception {
        MainActivity main = launch().get();
        assertEquals("cloud 001000.mp3", read("001000.mp3"));
        // Written before the alarm is set, so the test can check that an existing file is kept
        // rather than downloaded over.
        Files.write(new File(main.getFilesDir(), "002256.mp3").toPath(), "local".getBytes());

        setAlarm(main, inMinutes(60), 2255, 3, false);
        String missing = "Download failed: 002257.mp3";
        // Polls up to 500 times, 10 ms apart (about 5 seconds), until the failure for the missing
        // 002257 is logged. Each round idles the main looper so download callbacks run. Running
        // out of rounds does not fail by itself; the assertion at the end does.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("CloudFileDownloader").stream().noneMatch(log -> log.msg.equals(missing)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("cloud 002255.mp3", read("002255.mp3"));
        assertEquals("local", read("002256.mp3"));
        assertFalse(new File(main.getFilesDir(), "002257.mp3").exists());
        assertTrue(ShadowLog.getLogsForTag("CloudFileDownloader").stream().anyMatch(log -> log.msg.equals(missing)));
    }

    @Test
    public void noNetworkFetchesNothingAndStillSetsTheAlarm() {
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = launch().get();
        int alarmID = setAlarm(main, inMinutes(60), 2255, 3, false);

        assertTrue(ShadowToast.showedToast("No network connection available"));
        // The files folder stays empty, so not even the base files were fetched.
        assertEquals(0, main.getFilesDir().list().length);
        assertNotNull(scheduled(alarmID));
    }
}
