/*
 * Checks PrayTime's times for Mecca on a fixed summer day in UTC+3 against a separate solar
 * computation made in the test. It also checks how country codes map to calculation methods.
 * Finally, it drives MainActivity.adJustEventBasedTime from a fixed prayerTimes list, which the
 * test assigns before each lookup.
 */
package com.renrerel.quranalarm;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {

    /**
     * The latitude and longitude are in degrees, and the zone is in hours east of UTC.
     */
    private static final double LAT = 21.4225, LNG = 39.8262, ZONE = 3;

    private static List<String> times(String country) {
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat12();
        prayTime.setCalcMethodByCountry(country);
        prayTime.setAsrJuristic(prayTime.getShafii());
        prayTime.setAdjustHighLats(prayTime.getAngleBased());
        // Seven zero offsets, so no time is tuned.
        prayTime.tune(new int[7]);
        return prayTime.getPrayerTimes(new GregorianCalendar(2025, Calendar.JUNE, 15), LAT, LNG, ZONE);
    }

    /**
     * Converts a 12-hour time string to fractional hours, for example "01:30 pm" to 13.5.
     */
    private static double hours(String time) {
        return Fixture.minutesOfDay(time) / 60.0;
    }

    // hours from noon until the sun stands at this altitude
    private static double hourAngle(double altitude, double declination) {
        double lat = Math.toRadians(LAT), decl = Math.toRadians(declination);
        // Solves cos H = (sin alt - sin lat sin decl) / (cos lat cos decl) for H in degrees, then
        // divides by 15 to get hours.
        return Math.toDegrees(Math.acos((Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(decl))
                / (Math.cos(lat) * Math.cos(decl)))) / 15;
    }

    @Test
    public void meccaTimesMatchAnIndependentSolarComputation() {
        // the sun's position on 15 June 2025 at Mecca's noon, by the almanac's low-precision formulas
        double d = LocalDate.of(2025, 6, 15).toEpochDay() + 2440587.5 - 2451545.0 + (12 - ZONE) / 24;
        // g is the mean anomaly in radians and q the mean longitude in degrees.
        double g = Math.toRadians(357.529 + 0.98560028 * d), q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double declination = Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l)));
        // The equation of time in hours: mean longitude over 15 minus right ascension over 15.
        double equation = q / 15 - Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        // Wraps the value into about ±12 hours, so 23.9 becomes -0.1.
        equation -= 24 * Math.round(equation / 24);
        // Solar noon on the clock. 39.8262 / 15 ≈ 2.655, so noon ≈ 12 + 3 - 2.655 = 12.345 minus
        // the equation.
        double noon = 12 + ZONE - LNG / 15 - equation;
        // An altitude of -0.833 degrees is the usual rise and set altitude, which allows for
        // refraction and the sun's radius.
        double sunset = noon + hourAngle(-0.833, declination);
        // Shafii Asr: the shadow equals the object plus its noon shadow, so the altitude is
        // arccot(1 + tan|lat - decl|).
        double asr = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.toRadians(Math.abs(LAT - declination))))));
        // Umm al-Qura: Fajr at 18.5 degrees, Isha 90 minutes after Maghrib
        double[] expected = {noon - hourAngle(-18.5, declination), noon - hourAngle(-0.833, declination), noon,
                noon + hourAngle(asr, declination), sunset, sunset, sunset + 1.5};

        List<String> times = times("SA");
        for (int i = 0; i < expected.length; i++)
            assertEquals(times.get(i), expected[i], hours(times.get(i)), 2 / 60.0);
    }

    @Test
    public void countryPicksItsCalculationMethod() {
        PrayTime prayTime = new PrayTime();
        assertEquals("UMM_AL_QURA", prayTime.setCalcMethodByCountry("SA"));
        assertEquals("EGYPTIAN", prayTime.setCalcMethodByCountry("EG"));
        assertEquals("KARACHI", prayTime.setCalcMethodByCountry("PK"));
        assertEquals("NORTH_AMERICA", prayTime.setCalcMethodByCountry("CA"));
        // An unknown code falls back to this method.
        assertEquals("MUSLIM_WORLD_LEAGUE", prayTime.setCalcMethodByCountry("Country Not Found"));
        // Egypt's Fajr angle is 19.5 degrees, a deeper night than Umm al-Qura's 18.5
        assertTrue(hours(times("EG").get(0)) < hours(times("SA").get(0)));
    }

    private static String at(Events event, Advrb adverb, int minutes) {
        Calendar time = MainActivity.adJustEventBasedTime(event, adverb, minutes);
        // Formats the result in 24-hour form, so "18:10" and "01:20" can be compared directly.
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    @Test
    public void eventTimesMoveBeforeAndAfterAndSplitTheNight() {
        // Index 0 is Fajr at 05:00 and index 5 is Maghrib at 18:00; these two bound the night.
        MainActivity.prayerTimes = new ArrayList<>(Arrays.asList(
                "05:00 am", "06:20 am", "12:10 pm", "03:30 pm", "06:00 pm", "06:00 pm", "07:30 pm"));
        assertEquals("18:10", at(Events.MAGHRIB, Advrb.AFTER, 10));
        assertEquals("04:30", at(Events.FAJR, Advrb.BEFORE, 30));
        assertEquals("12:10", at(Events.THUHR, Advrb.AFTER, 0));
        // an 11-hour night from 6 pm to 5 am: its last third starts at 1:20 am, its middle at 11:30 pm
        assertEquals("01:20", at(Events.THIRD, Advrb.AFTER, 0));
        // The night runs 660 minutes from 18:00, so a third is 220 minutes and 05:00 minus 220
        // gives 01:20. Half is 330 minutes, giving 23:30, and 15 minutes before that is 23:15.
        assertEquals("23:15", at(Events.HALF, Advrb.BEFORE, 15));
    }
}
