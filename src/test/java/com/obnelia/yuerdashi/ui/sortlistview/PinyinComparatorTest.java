/*
 * Sorts a long list of SortModel entries with PinyinComparator and checks the order that comes
 * out: the three special city groups from AreaSearchActivity first and in a fixed order, then the
 * letters A to Z, with # last.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import static org.junit.Assert.assertEquals;

import com.obnelia.yuerdashi.home.AreaSearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Uses plain JUnit only; the comparator needs no Android runtime.
 */
public class PinyinComparatorTest {

    private static SortModel model(String letters) {
        SortModel model = new SortModel();
        model.setSortLetters(letters);
        return model;
    }

    /** A full city list (longer than the sort's small-list path) keeps the three groups first, in order. */
    @Test
    public void groupsStayFirstAndCitiesFollowByLetterInALongList() {
        List<SortModel> list = new ArrayList<SortModel>();
        // Sixty letters counting down from Z: i=0 gives Z, i=25 gives A, i=26 gives Z again. Since
        // 60 = 2×26 + 8, the letters Z to S appear three times and the rest twice.
        for (int i = 0; i < 60; i++) {
            list.add(model(String.valueOf((char) ('Z' - i % 26))));
        }
        // Added last, yet the sort must still leave it at the end.
        list.add(model("#"));
        // The groups go in at scattered positions, in an order unlike the expected one, so the
        // sort has to move each of them; the list ends at 64 entries.
        list.add(7, model(AreaSearchActivity.LOCATION_CITY));
        list.add(30, model(AreaSearchActivity.LATELY_CITY));
        list.add(50, model(AreaSearchActivity.HOT_CITY));

        Collections.sort(list, new PinyinComparator());

        assertEquals(AreaSearchActivity.LOCATION_CITY, list.get(0).getSortLetters());
        assertEquals(AreaSearchActivity.LATELY_CITY, list.get(1).getSortLetters());
        assertEquals(AreaSearchActivity.HOT_CITY, list.get(2).getSortLetters());
        // Index 3 is the first letter, because the groups take indices 0 to 2.
        assertEquals("A", list.get(3).getSortLetters());
        assertEquals("Z", list.get(list.size() - 2).getSortLetters());
        assertEquals("#", list.get(list.size() - 1).getSortLetters());
    }
}
