/*
 * Holds a row's ID and its two display texts; every other value sits in a private QuranManager
 * that the getters read through. One static routine copies the same settings in both directions:
 * into the private instance when the item is built or refreshed, and out into a new instance for
 * getQuranManager. An item therefore never shares a QuranManager with its caller.
 */
package com.renrerel.quranalarm;

/**
 * One row of the alarm list. It keeps its own copy of the alarm's data, since the caller may reuse
 * the QuranManager it was built from.
 */
public class AlarmListItem {

    private final int alarmID;
    private String mainText;
    private String subText;
    /**
     * The field is final, so its data changes only through copy. It is built with a null context
     * because the QuranManager constructor does not read one.
     */
    private final QuranManager data = new QuranManager(null);

    public AlarmListItem(int alarmID, String mainText, String subText, QuranManager qm) {
        this.alarmID = alarmID;
        this.mainText = mainText;
        this.subText = subText;
        // A null qm leaves QuranManager's defaults in place: five ayas, starting at sora 1, aya 1,
        // with the alarm off.
        if (qm != null)
            CopyQuranManagerData(qm);
    }

    /**
     * Overwrites the stored settings in place; the ID and the two texts stay as they are.
     */
    public void CopyQuranManagerData(QuranManager qm) {
        copy(qm, data);
    }

    // a new copy of the alarm's data, for setAlarm, whose download thread moves its current aya on
    public QuranManager getQuranManager() {
        QuranManager qm = new QuranManager(null);
        copy(data, qm);
        return qm;
    }

    /**
     * The current aya is not copied directly. setSora1 and setAya1 reset it to the start aya, so
     * every copy begins reading at aya1.
     */
    private static void copy(QuranManager from, QuranManager to) {
        to.setAlarmHour(from.getAlarmHour());
        to.setAlarmMin(from.getAlarmMin());
        to.setAlarmState(from.getAlarmState());
        to.setEveryDay(from.isEveryDay());
        to.setEventBased(from.isEventBased());
        to.setNumberOfAyas(from.getNumberOfAyas());
        // Volume and its maximum are set together, since setVolume takes both values.
        to.setVolume(from.getVolume(), from.getMaxVolume());
        to.setSelectionPart(from.getSelectionPart());
        to.setSora1(from.getSora1());
        to.setAya1(from.getAya1());
        to.setMyEvent(from.getMyEvent());
        to.setMyAdverb(from.getMyAdverb());
        to.setMyEventMin(from.getMyEventMin());
    }

    public int getAlarmID() { return alarmID; }
    public String getMainText() { return mainText; }
    public void setMainText(String mainText) { this.mainText = mainText; }
    public String getSubText() { return subText; }
    public void setSubText(String subText) { this.subText = subText; }
    /**
     * The on/off state lives in the copied data, so setAlarmState and the row's switch read and
     * write the same field.
     */
    public boolean isAlarmOn() { return data.getAlarmState(); }
    public void setAlarmState(boolean state) { data.setAlarmState(state); }
    public int getAlarmHour() { return data.getAlarmHour(); }
    public int getAlarmMinute() { return data.getAlarmMin(); }
    public int getNumberOfAyas() { return data.getNumberOfAyas(); }
    public boolean isEveryday() { return data.isEveryDay(); }
    public boolean isEventBased() { return data.isEventBased(); }
    public int getVolume() { return data.getVolume(); }
    public int getMaxVolume() { return data.getMaxVolume(); }
    public int getSelectionPart() { return data.getSelectionPart(); }
    public int getStartSora() { return data.getSora1(); }
    public int getStartAya() { return data.getAya1(); }
    public Events getMyEvent() { return data.getMyEvent(); }
    public Advrb getMyAdverb() { return data.getMyAdverb(); }
    public int getMyEventMin() { return data.getMyEventMin(); }
}
