/*
 * Ordinals of these constants are stored in preferences, so their order must stay fixed.
 */
package com.renrerel.quranalarm;

public enum  Events {
    FAJR, // 0
    SHROUQ, // 1
    THUHR, // 2
    ASR, // 3
    MAGHRIB, // 4
    ISHA, // 5
    THIRD, // 6
    HALF // 7
}
