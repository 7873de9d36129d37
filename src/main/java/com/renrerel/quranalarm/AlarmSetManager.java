/*
 * Keeps the in-memory alarm list that backs the list adapter. It gives each new alarm an ID from a
 * running counter and keeps the list sorted with enabled alarms first, then by time of day. Alarms
 * are saved to SharedPreferences under keys ending in their list position, and restored from those
 * keys into the same list. Deleting an alarm also cancels its broadcast PendingIntent, which is
 * found by using the alarm ID as the request code.
 */
package com.renrerel.quranalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class AlarmSetManager {

    public static String AlarmSetID = "66762985";

    /**
     * AddAlarm refuses new alarms once the list holds this many, and returns 0 to signal the
     * refusal.
     */
    private static int MAX_ALARMS = 50; // do not let user add more than 50 alarms

    private ArrayList<AlarmListItem> AlarmArray;
    private AlarmListAdpater adapter;
    /**
     * Saved and restored along with the list, so IDs already handed out are not issued again after
     * a restore.
     */
    private int AlarmID; // counter giving each added alarm its own ID
    private AlarmManager alarmManager;
    private final Context context;

    public AlarmSetManager(Context context) {
        AlarmArray = new ArrayList<>();
        // The adapter is built over this same list, so sorting or changing AlarmArray changes what
        // it shows once notifyDataSetChanged runs.
        adapter = new AlarmListAdpater(context, 0, AlarmArray);
        AlarmID = 0;
        this.context = context;
    }

    // will add alarm
    // returns the new alarmID , ==0 if already max alarms set
    public int AddAlarm(String mainText, String subText, QuranManager qm) {
        int Hour;
        //check the max of alarms is not reached
        if (AlarmArray.size() >= MAX_ALARMS) {
            Toast.makeText(adapter.getContext(), "Cannot Add More Alarms", Toast.LENGTH_LONG).show();
            return 0;
        }

        // Incrementing before use makes the first ID 1, so 0 never names an alarm and stays free
        // as the failure value returned above.
        AlarmID++;

        Hour = qm.getAlarmHour() % 12;
        // Hour 0 is shown as 12, in the 12-hour text that edit and restore also give.
        Hour = Hour == 0 ? 12 : Hour;

        // Example: hour 13 and minute 5 give Hour 1 and " 1:05 pm", because %2d pads single-digit
        // hours with a space. The sub text is always "alarm title".
        AlarmArray.add(new AlarmListItem(AlarmID, String.format("%2d:%02d %s", Hour, qm.getAlarmMin(), qm.getAlarmHour() < 12 ? "am" : "pm"), "alarm title", qm));

        // sorting alarms
        sortAlarmArray();
        return AlarmID;
    }

    /**
     * Changes only the in-memory state and the display order; it neither saves to preferences nor
     * schedules or cancels the system alarm.
     */
    public void SetAlarmState(int AlarmID, boolean state) {
        // check if AlarmID is valid
        AlarmListItem alarm = getAlarmItem(AlarmID);
        if (alarm == null)
            return;
        alarm.setAlarmState(state);

        // fire changes in adapter , to update the view
        // by adding and removing a dummy item
        AlarmListItem dummy = new AlarmListItem(16777215, "dummy", "", null);
        adapter.add(dummy);
        adapter.remove(dummy);

        // sorting alarms
        sortAlarmArray();
    }

    /**
     * Unlike SetAlarmState, this saves the change at once, through the preferences that
     * MainActivity hands out.
     */
    public void DisableAlarm(int AlarmID) {
        AlarmListItem alarm = getAlarmItem(AlarmID);
        alarm.setAlarmState(false);
        // save Alarm Data
        SaveAlarmsData(MainActivity.getSharedPref());

        sortAlarmArray();
    }

    public void DeleteAlarm(int AlarmID, QuranManager qm) {
        // size is read only once; the break right after remove keeps the loop from indexing past
        // the shortened list.
        for (int i = 0, size = AlarmArray.size(); i < size; i++) {
            AlarmListItem item = AlarmArray.get(i);
            if (item.getAlarmID() == AlarmID) {
                // The PendingIntent is cancelled before the item leaves the list, using the alarm
                // ID as the request code.
                CancelAlarm(AlarmID);
                AlarmArray.remove(item);

                // save Alarm Data
                SaveAlarmsData(MainActivity.getSharedPref());


                break;
            }
        }
        sortAlarmArray();

        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by ID; it returns the first match, or null when no item has that ID, so
     * callers must check for null.
     */
    public AlarmListItem getAlarmItem(int AlarmID) {
        // check if AlarmID is valid
        AlarmListItem item, alarmItem = null;
        for (int i = 0, size = AlarmArray.size(); i < size; i++) {
            item = AlarmArray.get(i);
            if (item.getAlarmID() == AlarmID) {
                alarmItem = item;
                break;
            }
        }
        return alarmItem;
    }

    /**
     * Old keys are cleared first, because a shorter list would otherwise leave stale entries at
     * higher indexes. Then the count, the ID counter and each item under its current list index
     * are written, so the saved order is the sorted order.
     */
    public void SaveAlarmsData(SharedPreferences pref) {

        SharedPreferences.Editor editor;
        int i, size;

        size = AlarmArray.size();
        removeAllAlarmPrefs();
        editor = pref.edit();
        editor.putInt("AlarmSize", size);
        editor.putInt("AlarmID", AlarmID);
        editor.apply();
        for (i = 0; i < size; i++) {
            SaveOneItem(AlarmArray.get(i), i, pref);
        }
    }

    // before saving we should clear all Keys
    private void removeAllAlarmPrefs() {
        SharedPreferences sharedPreferences = MainActivity.getSharedPref();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count saved last time limits which indexed key sets are removed; the "AlarmID"
        // counter key is left to be overwritten.
        int old_size= sharedPreferences.getInt("AlarmSize", 0);
        editor.remove("AlarmSize");
        for (int i = 0; i < old_size; i++) {
            editor.remove("AlarmID" + i);
            editor.remove("AlarmMainText" + i);
            editor.remove("AlarmSubText" + i);
            editor.remove("AlarmHour" + i);
            editor.remove("AlarmMin" + i);
            editor.remove("AlarmState" + i);
            editor.remove("NumberOfAyas" + i);
            editor.remove("isEveryday" + i);
            editor.remove("isEventBased" + i);
            editor.remove("volume" + i);
            editor.remove("maxvolume" + i);
            editor.remove("selectionpart" + i);
            editor.remove("startaya" + i);
            editor.remove("startsora" + i);
            editor.remove("myEvent" + i);
            editor.remove("myAdverb" + i);
            editor.remove("myEventMin" + i);

            editor.apply();
        }

    }

    /**
     * Rebuilds the list from the keys SaveAlarmsData writes. The stored main and sub text are not
     * read; the display text is rebuilt from hour and minute instead.
     */
    public void RestoreAlarmsData(SharedPreferences pref) {

        int i, size;
        QuranManager qm;

        size = pref.getInt("AlarmSize", 0);
        // A single QuranManager, created without a context, is refilled for each saved index and
        // passed to every restored item.
        qm = new QuranManager(null);

        if (AlarmArray.size() > 0) // there are alarms already on !!
        {
            AlarmArray.clear();
            adapter.clear();
            AlarmID = 0;
        }
        // The field takes the saved counter so later AddAlarm calls continue past the restored
        // IDs; the loop's local AlarmID hides it.
        AlarmID = pref.getInt("AlarmID", 0);
        for (i = 0; i < size; i++) {
            int AlarmID = pref.getInt("AlarmID"+i, 0);
            // qm data to be stored with
            qm.setAlarmHour(pref.getInt("AlarmHour" + i, 0));
            qm.setAlarmMin(pref.getInt("AlarmMin" + i, 0));
            qm.setAlarmState(pref.getBoolean("AlarmState" + i, false));
            qm.setEveryDay(pref.getBoolean("isEveryday" + i, false));
            qm.setEventBased(pref.getBoolean("isEventBased" + i, false));
            qm.setNumberOfAyas(pref.getInt("NumberOfAyas" + i, 0));
            qm.setVolume(pref.getInt("volume" + i, 0), pref.getInt("maxvolume" + i, 0));
            qm.setSelectionPart(pref.getInt("selectionpart" + i, 0));
            qm.setAya1(pref.getInt("startaya" + i, 0));
            qm.setSora1(pref.getInt("startsora" + i, 0));
            // Enums are stored by ordinal, so this depends on Events and Advrb keeping their
            // constant order; a missing key gives ordinal 0, which is FAJR for events.
            qm.setMyEvent(Events.values()[pref.getInt("myEvent" + i, 0)]);
            qm.setMyAdverb(Advrb.values()[pref.getInt("myAdverb" + i, 0)]);
            qm.setMyEventMin(pref.getInt("myEventMin" + i, 0));

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, qm.getAlarmHour());
            cal.set(Calendar.MINUTE, qm.getAlarmMin());
            // Calendar.HOUR runs from 0 to 11; for example, AlarmHour 0 and minute 30 give HOUR 0,
            // shown as "12:30 am".
            int Hour = cal.get(Calendar.HOUR);
            Hour = (Hour == 0 ? 12 : Hour);
            String Main = String.format("%2d:%02d %s", Hour, cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");
            AlarmArray.add(new AlarmListItem(AlarmID, Main, "alarm title", qm));

        }

        // The restored list is not sorted again here; it keeps the saved order.
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes one alarm under keys ending in its list index i, the same keys that
     * removeAllAlarmPrefs clears and RestoreAlarmsData reads.
     */
    private void SaveOneItem(AlarmListItem item, int i, SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AlarmID" + i, item.getAlarmID());
        editor.putString("AlarmMainText" + i, item.getMainText());
        editor.putString("AlarmSubText" + i, item.getSubText());
        editor.putInt("AlarmHour" + i, item.getAlarmHour());
        editor.putInt("AlarmMin" + i, item.getAlarmMinute());
        editor.putBoolean("AlarmState" + i, item.isAlarmOn());
        editor.putInt("NumberOfAyas" + i, item.getNumberOfAyas());
        editor.putBoolean("isEveryday" + i, item.isEveryday());
        editor.putBoolean("isEventBased" + i, item.isEventBased());
        editor.putInt("volume" + i, item.getVolume());
        editor.putInt("maxvolume" + i, item.getMaxVolume());
        editor.putInt("selectionpart" + i, item.getSelectionPart());
        editor.putInt("startaya" + i, item.getStartAya());
        editor.putInt("startsora" + i, item.getStartSora());
        editor.putInt("myEvent" + i, item.getMyEvent().ordinal());
        editor.putInt("myAdverb" + i, item.getMyAdverb().ordinal());
        editor.putInt("myEventMin" + i, item.getMyEventMin());
        editor.apply();
    }

    /**
     * Copies the new settings into the existing item, keeping its ID, and rebuilds its text; it
     * does not save or reschedule.
     */
    public void EditAlarm(int AlarmID, QuranManager qm) {

        AlarmListItem item = getAlarmItem(AlarmID);
        if (item == null)
            return;


        item.CopyQuranManagerData(qm);

        // build the 12-hour display text
        int Hour;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, qm.getAlarmHour());
        cal.set(Calendar.MINUTE, qm.getAlarmMin());
        Hour = cal.get(Calendar.HOUR);
        Hour = Hour == 0 ? 12 : Hour;

        item.setMainText(String.format("%2d:%02d %s", Hour, cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm"));
        item.setSubText("alarm title");

        sortAlarmArray();

        adapter.notifyDataSetChanged();
    }

    public int getAlarmsCount() {
        return AlarmArray.size();
    }

    /**
     * Collections.sort is stable, so alarms that compare equal keep their relative order.
     */
    private void sortAlarmArray() {

        Collections.sort(AlarmArray, new Comparator<AlarmListItem>() {

            @Override
            public int compare(AlarmListItem lhs, AlarmListItem rhs) {
                return isItem1MoreRecent(lhs, rhs);
            }
        });

        adapter.notifyDataSetChanged();
    }

    // first alarm in list is the most recent one
    public AlarmListItem getRecentAlarmItem() {

        sortAlarmArray();

        // avoid disabled alarms
        for (int i = 0; i < AlarmArray.size(); i++) {
            AlarmListItem alarmListItem = AlarmArray.get(i);
            if (alarmListItem.isAlarmOn())
                return alarmListItem;
        }

        return null;
    }

    // enabled alarms come first, then earlier times
    public int isItem1MoreRecent(AlarmListItem item1, AlarmListItem item2) {

        if (item1.isAlarmOn() == true && item2.isAlarmOn() == false)
            return -1;
        if (item1.isAlarmOn() == false && item2.isAlarmOn() == true)
            return 1;

        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.HOUR_OF_DAY, item1.getAlarmHour());
        cal1.set(Calendar.MINUTE, item1.getAlarmMinute());
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        long timeinm1 = cal1.getTimeInMillis();

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.HOUR_OF_DAY, item2.getAlarmHour());
        cal2.set(Calendar.MINUTE, item2.getAlarmMinute());
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        long timeinm2 = cal2.getTimeInMillis();

        return Long.compare(timeinm1, timeinm2);
    }

    // cancel the pending intent of the alarm with this ID
    void CancelAlarm(int AlarmID) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getBroadcast(
                context, AlarmID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();
    }

    public int getAlarmID() {
        return AlarmID;
    }

    public AlarmListAdpater getAdapter() {
        return adapter;
    }

    public String getAlarmSetID() {
        return AlarmSetID;
    }
}
