package com.renrerel.quranalarm;

/**
 * Shared keys and media-player state codes. The class is abstract, so it is not instantiated
 * directly.
 */
public abstract class MyConstants {

    // key for TIME_PICKER
    public static final String TIME_PICKER = "time_picker";
    // key for hour
    public static final String HOUR        = "time_hour";
    // key for minute
    public static final String MINUTE      = "time_minute";

    // The mediaplayer is stopped at this state
    public static final int STOPPED_STATE = 0;
    // The mediaplayer is paused at this state
    public static final int PAUSE_STATE = 1;
    // The mediaplayer is playing at this state
    public static final int PLAYING_STATE = 2;
}
