package com.renrerel.quranalarm;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: MainActivity is launched, and only a device's
 * part is done (Fixture: the location permissions, a location in Mecca and its geocoder address).
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Fixture.at(21.4225, 39.8262, "Saudi Arabia", "SA", "Mecca");
        MainActivity main = Fixture.launch().get();

        System.out.println("place:  " + ((TextView) main.findViewById(R.id.informationTxt)).getText());
        System.out.println("clock:  " + ((TextView) main.findViewById(R.id.timePickerView)).getText());
        System.out.println("alarms: " + ((ListView) main.findViewById(R.id.mainlist)).getCount());
    }
}
