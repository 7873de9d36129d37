package com.renrerel.quranalarm;

/**
 * Ordinals are saved in preferences and are positions in timeadv_array, so add new constants only
 * at the end.
 */
public enum Advrb {
    BEFORE, // 0
    AFTER // 1
}
