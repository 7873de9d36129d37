/*
 * Binds each AlarmListItem to an alarm_list_item row and routes the row's controls to the
 * AlarmSetManager that MainActivity holds statically, so every change goes through that one shared
 * manager. Switching an alarm on hands it to MainActivity.setAlarm with a fresh copy of its data.
 * Switching it off marks it off, cancels its broadcast and saves every alarm to the shared
 * preferences. A tap packs the alarm's values into extras in 12-hour form and opens
 * SetAlarmActivity for a result.
 */
package com.renrerel.quranalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows AlarmSetManager's own list: a tap on a row edits the alarm, its switch turns it on or off
 * and its button deletes it.
 */
public class AlarmListAdpater extends ArrayAdapter<AlarmListItem> {

    public AlarmListAdpater(Context context, int resource, ArrayList<AlarmListItem> alarms) {
        super(context, resource, alarms);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every listener is set again below, so no handler
        // from the item it showed before survives.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.alarm_list_item, parent, false);
        AlarmListItem item = getItem(position);
        // The lambdas below capture this ID, so each handler acts on the alarm the row was bound
        // to in this call.
        int alarmID = item.getAlarmID();
        ((TextView) row.findViewById(R.id.alarmMainText)).setText(item.getMainText());
        ((TextView) row.findViewById(R.id.alarmSubText)).setText(item.getSubText());

        row.setOnClickListener(v -> editAlarm(item));

        Switch onOff = row.findViewById(R.id.alarmSwitch);
        // The listener is detached before setChecked so that drawing a recycled row does not fire
        // the old handler and switch the previous item's alarm on or off.
        onOff.setOnCheckedChangeListener(null);
        onOff.setChecked(item.isAlarmOn());
        onOff.setOnCheckedChangeListener((button, isOn) -> {
            AlarmSetManager manager = MainActivity.getAlarmSetManager();
            if (isOn) {
                // Switching on goes through MainActivity.setAlarm with a fresh copy of the item's
                // data; the off branch below does its own state change, cancel and save.
                MainActivity.setAlarm(getContext(), alarmID, item.getQuranManager());
            } else {
                // The state is set first so that the save records the alarm as off. The broadcast
                // is then cancelled, and every alarm is written to the shared preferences.
                manager.SetAlarmState(alarmID, false);
                manager.CancelAlarm(alarmID);
                manager.SaveAlarmsData(MainActivity.getSharedPref());
            }
        });

        // The alarm is deleted by its captured ID, not by row position, so the click still reaches
        // the right alarm if the list order changes after the row was drawn.
        row.findViewById(R.id.alarmDelete).setOnClickListener(
                v -> MainActivity.getAlarmSetManager().DeleteAlarm(alarmID, null));
        return row;
    }

    // opens the form with the alarm's values; MainActivity's EDIT_ALARM_REQUEST result rewrites it
    private void editAlarm(AlarmListItem item) {
        Intent intent = new Intent(getContext(), SetAlarmActivity.class);
        // The form takes an hour from 1 to 12 and a 0/1 am-pm flag. For example, hour 0 becomes 12
        // am, 12 becomes 12 pm, and 13 becomes 1 pm.
        int hour = item.getAlarmHour() % 12;
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AlarmHour, hour == 0 ? 12 : hour);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AlarmAmPm, item.getAlarmHour() < 12 ? 0 : 1);
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AlarmMin, item.getAlarmMinute());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_ALARMID, item.getAlarmID());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_ISEVENTBASED, item.isEventBased());
        // The enums travel as ordinals, so the order of the Events and Advrb constants must stay
        // fixed.
        intent.putExtra(MainActivity.EXTRA_MESSAGE_EVENT_EVNT, item.getMyEvent().ordinal());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_EVENT_ADV, item.getMyAdverb().ordinal());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_EVENT_MIN, item.getMyEventMin());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_AyasToRead, item.getNumberOfAyas());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_SelectionPart, item.getSelectionPart());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_IsEveryday, item.isEveryday());
        intent.putExtra(MainActivity.EXTRA_MESSAGE_Volume, item.getVolume());
        ((Activity) getContext()).startActivityForResult(intent, MainActivity.EDIT_ALARM_REQUEST);
    }
}
