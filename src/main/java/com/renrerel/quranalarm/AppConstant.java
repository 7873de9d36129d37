package com.renrerel.quranalarm;

/**
 * NotificationReceiver matches these action strings to decide what a notification button does.
 */
public class AppConstant {
	
	/**
	 * Action for cancelling the notification.
	 */
	public static final String CANCEL_ACTION = "CANCEL_ACTION";

	/**
	 * Action for snooze.
	 */
	public static final String SNOOZE_ACTION = "SNOOZE_ACTION";

	/**
	 * Action for stop.
	 */
	public static final String STOP_ACTION = "STOP_ACTION";

	
}
