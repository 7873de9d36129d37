/*
 * Plain JUnit tests of QuranManager's start choice and stepping, built with a null Context.
 * initial sets a selection part and an aya count, then checks that the current position starts at
 * the chosen start within soras 1 to 114.
 */
package com.renrerel.quranalarm;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuranManagerTest {

    private static QuranManager initial(int part, int ayas) {
        QuranManager qm = new QuranManager(null);
        qm.setSelectionPart(part);
        qm.setNumberOfAyas(ayas);
        qm.setInitialAya();
        assertEquals(qm.getSora1(), qm.getCurrentSora());
        assertEquals(qm.getAya1(), qm.getCurrentAya());
        assertTrue(qm.getSora1() >= 1 && qm.getSora1() <= 114);
        return qm;
    }

    @Test
    public void eachSelectionPartLandsInItsPlace() {
        assertEquals(115, QuranManager.soraNames.length);
        // Runs many rounds so each part's rule is checked across many soras.
        for (int i = 0; i < 300; i++) {
            QuranManager any = initial(0, 5);
            assertTrue(any.getAya1() >= 1 && any.getAya1() <= QuranManager.soraLengths[any.getSora1() - 1]);
            assertEquals(1, initial(1, 5).getAya1());
            QuranManager middle = initial(2, 5);
            // The middle aya rounds up: a length of 7 gives 4, and 286 gives 143.
            assertEquals((QuranManager.soraLengths[middle.getSora1() - 1] + 1) / 2, middle.getAya1());
            QuranManager end = initial(3, 10);
            int length = QuranManager.soraLengths[end.getSora1() - 1];
            // The start leaves room for the ten ayas: a length of 286 gives 277, so ayas 277 to
            // 286 are covered. A sora shorter than ten starts at 1.
            assertEquals(length < 10 ? 1 : length - 9, end.getAya1());
        }
        QuranManager manual = initial(2255, 5);
        assertEquals(2, manual.getSora1());
        assertEquals(255, manual.getAya1());
    }

    @Test
    public void nextAyaStepsPastASorasEndAndPastSora114() {
        // 1007 starts at sora 1, aya 7. One step moves the current position to 2:1 while the start
        // stays at 1:7.
        QuranManager qm = initial(1007, 5);
        qm.setNextAya();
        assertEquals(2, qm.getCurrentSora());
        assertEquals(1, qm.getCurrentAya());
        assertEquals(1, qm.getSora1());
        assertEquals(7, qm.getAya1());

        qm = initial(114006, 5);
        // After sora 114 the current position wraps to 1:1.
        qm.setNextAya();
        assertEquals(1, qm.getCurrentSora());
        assertEquals(1, qm.getCurrentAya());
    }
}
