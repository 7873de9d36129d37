/*
 * Keeps the calculation settings in fields that setters change. getPrayerTimes turns them into
 * adhan CalculationParameters for one date and place, derives sunset from maghrib, shifts each of
 * the seven instants by its offset and formats it. Formatting uses a fixed offset built from the
 * given hours, not the device's time zone, so the caller's zone decides the clock shown.
 */
package com.renrerel.quranalarm;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.HighLatitudeRule;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Computes a day's prayer times with the adhan library and gives them as strings in the order of
 * getTimeNames, which MainActivity reads by position.
 */
public class PrayTime {

    private String timeFormat = "HH:mm";
    private CalculationMethod calcMethod = CalculationMethod.MUSLIM_WORLD_LEAGUE;
    /**
     * The zone is in hours and may be fractional; formatting turns it into milliseconds, so 5.5
     * becomes 19800000.
     */
    private double timeZone = 0;
    private Madhab asrJuristic = Madhab.SHAFI;
    private HighLatitudeRule adjustHighLats = HighLatitudeRule.MIDDLE_OF_THE_NIGHT;
    /**
     * getPrayerTimes reads one entry per time, so an array given to tune needs at least seven
     * entries.
     */
    private int[] offsets = {0, 0, 0, 0, 0, 0, 0};

    public ArrayList<String> getTimeNames() {
        return new ArrayList<>(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
    }

    // "hh:mm am": two-digit hour, lower-case marker, ASCII digits
    public void setTimeFormat12() {
        timeFormat = "hh:mm a";
    }

    // the method that the country's authorities use; returns its name
    public String setCalcMethodByCountry(String countryCode) {
        // Any other code, including an empty one, falls back to Muslim World League. A null code
        // throws, as a switch on a null String does.
        switch (countryCode) {
            case "SA": calcMethod = CalculationMethod.UMM_AL_QURA; break;
            case "EG": calcMethod = CalculationMethod.EGYPTIAN; break;
            case "PK": calcMethod = CalculationMethod.KARACHI; break;
            case "US":
            case "CA": calcMethod = CalculationMethod.NORTH_AMERICA; break;
            case "AE": calcMethod = CalculationMethod.DUBAI; break;
            case "KW": calcMethod = CalculationMethod.KUWAIT; break;
            case "QA": calcMethod = CalculationMethod.QATAR; break;
            case "SG": calcMethod = CalculationMethod.SINGAPORE; break;
            default: calcMethod = CalculationMethod.MUSLIM_WORLD_LEAGUE;
        }
        // The name is the enum constant's, so "SA" returns UMM_AL_QURA.
        return calcMethod.name();
    }

    // hours east of UTC
    public void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    public void setAsrJuristic(int juristic) {
        // Takes an ordinal such as the one getShafii returns; an index outside the enum throws.
        asrJuristic = Madhab.values()[juristic];
    }

    public int getShafii() {
        return Madhab.SHAFI.ordinal();
    }

    public void setAdjustHighLats(int rule) {
        // Takes an ordinal such as the one getAngleBased returns; an index outside the enum
        // throws.
        adjustHighLats = HighLatitudeRule.values()[rule];
    }

    public int getAngleBased() {
        return HighLatitudeRule.TWILIGHT_ANGLE.ordinal();
    }

    // minutes added to each time, in the order of getTimeNames
    public void tune(int[] offsets) {
        this.offsets = offsets;
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        // The zone passed here replaces any zone set earlier and stays in effect for later calls.
        setTimeZone(timeZone);
        // madhab and highLatitudeRule are overwritten with this object's settings before the
        // calculation.
        CalculationParameters params = calcMethod.getParameters();
        params.madhab = asrJuristic;
        params.highLatitudeRule = adjustHighLats;
        // Calendar months count from 0 and DateComponents months from 1, hence the +1.
        PrayerTimes times = new PrayerTimes(new Coordinates(latitude, longitude), new DateComponents(
                date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)), params);
        // adhan's maghrib is sunset moved by the method's own maghrib minutes
        Date sunset = new Date(times.maghrib.getTime() - params.methodAdjustments.maghrib * 60000L);
        Date[] all = {times.fajr, times.sunrise, times.dhuhr, times.asr, sunset, times.maghrib, times.isha};

        SimpleDateFormat format = new SimpleDateFormat(timeFormat, Locale.US);
        // SimpleTimeZone takes a raw offset in milliseconds, so a zone of 3 gives 10800000.
        // Rounding keeps half-hour zones exact.
        format.setTimeZone(new SimpleTimeZone((int) Math.round(this.timeZone * 3600000), "PrayTime"));
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            // Each offset is converted from minutes to milliseconds before formatting. In 12-hour
            // format, "05:12 PM" becomes "05:12 pm".
            result.add(format.format(new Date(all[i].getTime() + offsets[i] * 60000L)).toLowerCase(Locale.US));
        }
        return result;
    }
}
