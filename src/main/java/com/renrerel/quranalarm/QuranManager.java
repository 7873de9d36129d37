/*
 * Carries one alarm's settings as plain fields, plus two aya positions: the start (sora1, aya1)
 * and the current one that playback steps through. Setting either start field also moves the
 * current position, so the start must be set, through setInitialAya or the setters, before reading
 * the current aya and stepping with setNextAya. The two static tables index soras from 1: names by
 * sora number, lengths by sora minus one.
 */
package com.renrerel.quranalarm;

import android.content.Context;

import java.util.Random;

/**
 * One alarm's settings, and the aya it reads from. Hours are 24-hour. The selection part is 0 for
 * any aya, 1 the start of a sora, 2 its middle, 3 its end, or sora * 1000 + aya for a manual
 * choice.
 */
public class QuranManager {

    // position 0 is a header, so that a spinner position is a sora number
    public static final String[] soraNames = {"Sora",
            "1. Al-Fatiha", "2. Al-Baqara", "3. Al Imran", "4. An-Nisa", "5. Al-Maida", "6. Al-Anam",
            "7. Al-Araf", "8. Al-Anfal", "9. At-Tawba", "10. Yunus", "11. Hud", "12. Yusuf",
            "13. Ar-Rad", "14. Ibrahim", "15. Al-Hijr", "16. An-Nahl", "17. Al-Isra", "18. Al-Kahf",
            "19. Maryam", "20. Ta-Ha", "21. Al-Anbiya", "22. Al-Hajj", "23. Al-Muminun", "24. An-Nur",
            "25. Al-Furqan", "26. Ash-Shuara", "27. An-Naml", "28. Al-Qasas", "29. Al-Ankabut",
            "30. Ar-Rum", "31. Luqman", "32. As-Sajda", "33. Al-Ahzab", "34. Saba", "35. Fatir",
            "36. Ya-Sin", "37. As-Saffat", "38. Sad", "39. Az-Zumar", "40. Ghafir", "41. Fussilat",
            "42. Ash-Shura", "43. Az-Zukhruf", "44. Ad-Dukhan", "45. Al-Jathiya", "46. Al-Ahqaf",
            "47. Muhammad", "48. Al-Fath", "49. Al-Hujurat", "50. Qaf", "51. Adh-Dhariyat",
            "52. At-Tur", "53. An-Najm", "54. Al-Qamar", "55. Ar-Rahman", "56. Al-Waqia",
            "57. Al-Hadid", "58. Al-Mujadila", "59. Al-Hashr", "60. Al-Mumtahana", "61. As-Saff",
            "62. Al-Jumua", "63. Al-Munafiqun", "64. At-Taghabun", "65. At-Talaq", "66. At-Tahrim",
            "67. Al-Mulk", "68. Al-Qalam", "69. Al-Haqqa", "70. Al-Maarij", "71. Nuh", "72. Al-Jinn",
            "73. Al-Muzzammil", "74. Al-Muddaththir", "75. Al-Qiyama", "76. Al-Insan",
            "77. Al-Mursalat", "78. An-Naba", "79. An-Naziat", "80. Abasa", "81. At-Takwir",
            "82. Al-Infitar", "83. Al-Mutaffifin", "84. Al-Inshiqaq", "85. Al-Buruj", "86. At-Tariq",
            "87. Al-Ala", "88. Al-Ghashiya", "89. Al-Fajr", "90. Al-Balad", "91. Ash-Shams",
            "92. Al-Lail", "93. Ad-Duha", "94. Ash-Sharh", "95. At-Tin", "96. Al-Alaq", "97. Al-Qadr",
            "98. Al-Bayyina", "99. Az-Zalzala", "100. Al-Adiyat", "101. Al-Qaria", "102. At-Takathur",
            "103. Al-Asr", "104. Al-Humaza", "105. Al-Fil", "106. Quraish", "107. Al-Maun",
            "108. Al-Kawthar", "109. Al-Kafirun", "110. An-Nasr", "111. Al-Masad", "112. Al-Ikhlas",
            "113. Al-Falaq", "114. An-Nas"};

    // the number of ayas of each sora, read as soraLengths[sora - 1]
    public static final int[] soraLengths = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111,
            43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73,
            54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96,
            29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46,
            42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9,
            5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    /**
     * The generator is shared by all instances, so every random pick draws from one sequence.
     */
    private static final Random random = new Random();

    private int alarmHour, alarmMin;
    private boolean alarmState, everyDay, eventBased, isBasmala = true;
    private Events myEvent = Events.FAJR;
    private Advrb myAdverb = Advrb.BEFORE;
    private int myEventMin;
    /**
     * A new alarm reads five ayas until it is told otherwise.
     */
    private int numberOfAyas = 5;
    private int volume, maxVolume;
    private int selectionPart;
    /**
     * Both the start and the current position begin at sora 1, aya 1.
     */
    private int sora1 = 1, aya1 = 1;
    private int currentSora = 1, currentAya = 1;

    /**
     * The context is neither stored nor read, which is why callers pass null.
     */
    public QuranManager(Context context) {
    }

    /**
     * Picks the first aya from the selection part; the current aya starts there.
     */
    public void setInitialAya() {
        // Values 0 to 3 name a part. Anything larger is read as sora * 1000 + aya, so 36001 gives
        // sora 36, aya 1. A negative value falls through to a random aya.
        if (selectionPart > 3) {
            setSora1(selectionPart / 1000);
            setAya1(selectionPart % 1000);
            return;
        }
        // nextInt(114) + 1 gives a sora from 1 to 114.
        setSora1(random.nextInt(soraLengths.length) + 1);
        int length = soraLengths[sora1 - 1];
        switch (selectionPart) {
            case 1: setAya1(1); break;
            // The middle is rounded up: a 7-aya sora gives 4, and a 286-aya sora gives 143.
            case 2: setAya1((length + 1) / 2); break;
            // The start is chosen so the read ends on the sora's last aya. For example, five ayas
            // in a 7-aya sora start at 3. A sora shorter than the count starts at 1, and
            // setNextAya carries the read into the next sora.
            case 3: setAya1(Math.max(1, length - numberOfAyas + 1)); break;
            // Picks any aya from 1 to the sora's length.
            default: setAya1(random.nextInt(length) + 1);
        }
    }

    // the aya after the current one: past a sora's end to the next sora, past sora 114 to sora 1
    public void setNextAya() {
        // The aya is incremented first, then compared with the current sora's length. For example,
        // 2:286 becomes 3:1, and 114:6 wraps to 1:1, because 114 % 114 + 1 = 1.
        if (++currentAya > soraLengths[currentSora - 1]) {
            currentAya = 1;
            currentSora = currentSora % soraLengths.length + 1;
        }
    }

    public int getCurrentSora() { return currentSora; }
    public int getCurrentAya() { return currentAya; }

    public int getSora1() { return sora1; }
    /**
     * Also moves the current sora, so reading restarts from the new start.
     */
    public void setSora1(int sora1) { this.sora1 = sora1; currentSora = sora1; }
    public int getAya1() { return aya1; }
    public void setAya1(int aya1) { this.aya1 = aya1; currentAya = aya1; }

    public int getAlarmHour() { return alarmHour; }
    public void setAlarmHour(int alarmHour) { this.alarmHour = alarmHour; }
    public int getAlarmMin() { return alarmMin; }
    public void setAlarmMin(int alarmMin) { this.alarmMin = alarmMin; }
    public boolean getAlarmState() { return alarmState; }
    public void setAlarmState(boolean alarmState) { this.alarmState = alarmState; }
    public boolean isEveryDay() { return everyDay; }
    public void setEveryDay(boolean everyDay) { this.everyDay = everyDay; }
    public boolean isEventBased() { return eventBased; }
    public void setEventBased(boolean eventBased) { this.eventBased = eventBased; }
    public Events getMyEvent() { return myEvent; }
    public void setMyEvent(Events myEvent) { this.myEvent = myEvent; }
    public Advrb getMyAdverb() { return myAdverb; }
    public void setMyAdverb(Advrb myAdverb) { this.myAdverb = myAdverb; }
    public int getMyEventMin() { return myEventMin; }
    public void setMyEventMin(int myEventMin) { this.myEventMin = myEventMin; }
    public int getNumberOfAyas() { return numberOfAyas; }
    public void setNumberOfAyas(int numberOfAyas) { this.numberOfAyas = numberOfAyas; }
    public int getVolume() { return volume; }
    public int getMaxVolume() { return maxVolume; }
    /**
     * The two values are stored as a pair, the way AlarmListItem copies them.
     */
    public void setVolume(int volume, int maxVolume) { this.volume = volume; this.maxVolume = maxVolume; }
    public int getSelectionPart() { return selectionPart; }
    public void setSelectionPart(int selectionPart) { this.selectionPart = selectionPart; }
    public void setIsBasmala(boolean isBasmala) { this.isBasmala = isBasmala; }
}
