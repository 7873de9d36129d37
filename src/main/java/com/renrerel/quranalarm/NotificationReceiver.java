/*
 * Handles notification action broadcasts against AlarmReceiver's shared media player: stop halts
 * playback and clears all notifications, snooze only shows a toast.
 */
package com.renrerel.quranalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no player, every action is ignored.
		if (AlarmReceiver.mediaPlayer == null)
			return;

		String action = intent.getAction();
        // Calling equals on the constant also handles a null action.
        if (AppConstant.SNOOZE_ACTION.equals(action)) {
            Toast.makeText(context, "SNOOZE CALLED", Toast.LENGTH_SHORT).show();
        }
		else if (AppConstant.STOP_ACTION.equals(action)) {
			AlarmReceiver.mediaPlayer.stop();
			AlarmReceiver.AlarmNotificationManager.cancelAll();
		}
		else if(AppConstant.CANCEL_ACTION.equals(action))
		{
			// nothing to do
		}
	}

}
