/*
 * Tests for the city picker. Before each test, the launcher builds the shared city list, with no
 * location fix, until it holds its 15 entries. Each test then drives the picker by typing filters,
 * touching the side bar and tapping rows or group buttons. The static fields in AreaSearchActivity
 * and HomeFragment are shared between the launcher, the picker, the home screen and these tests.
 * The chosen home city is read back from HomeFragment.mPositionCity, and recent cities are read
 * from a preference holding Gson JSON.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.launcher.LauncherActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.sortlistview.SideBar;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AreaSearchActivityTest extends AppTest {

    /** Builds the city list as the app's start does (no location fix). */
    @Before
    public void launch() {
        // These static fields outlive a single test, so they are cleared first; otherwise the wait
        // below could pass at once on a list left by an earlier test.
        AreaSearchActivity.mSourceStatic = null;
        AreaSearchActivity.citypinyinString = null;
        HomeFragment.mPositionCity = null;
        // With no location fix, the location group offers to locate again, which the third test
        // checks.
        LocationClient.testSetLocation(null);
        start(LauncherActivity.class, null);
        idle(100);
        // The list holds 15 entries: three group rows (location, recent, hot) plus the twelve
        // cities whose letters the second test lists.
        idleUntil(() -> AreaSearchActivity.citypinyinString != null && AreaSearchActivity.mSourceStatic != null
                && AreaSearchActivity.mSourceStatic.size() == 15);
        idle(100);
    }

    @Test
    public void searchByNameOrPinyinAndTapACityMakesItTheHomeCityAndARecentOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = start(MainActivity.class, intent);
        TextView cityText = (TextView) main.findViewById(R.id.tv_city);
        assertEquals("选择城市", cityText.getText().toString());

        cityText.performClick();
        AreaSearchActivity area = next(main, AreaSearchActivity.class);
        idle(100);
        ListView list = (ListView) area.findViewById(R.id.country_lvcountry);
        // "州" matches by name, so both cities whose names contain it remain, in list order.
        type(area, R.id.filter_edit, "州");
        assertEquals(Arrays.asList("广州市", "杭州市"), rows(list));
        // "guang" matches only through pinyin, which leaves just one row.
        type(area, R.id.filter_edit, "guang");
        assertEquals(Arrays.asList("广州市"), rows(list));
        // Tapping a city row closes the picker and sets the city on the home screen and in the
        // recent list.
        tapRow(list, 0);

        assertTrue(area.isFinishing());
        assertEquals("广州市", HomeFragment.mPositionCity.getCityName());
        assertEquals("广州市", cityText.getText().toString());
        assertEquals(Arrays.asList("广州市"), recentCities());

        // next time the city is among the recent cities; a hot city chosen from its group goes first
        cityText.performClick();
        area = next(main, AreaSearchActivity.class);
        idle(100);
        list = (ListView) area.findViewById(R.id.country_lvcountry);
        // The recent group now holds the one city picked above.
        assertEquals(Arrays.asList("广州市"), groupCities(list, AreaSearchActivity.LATELY_CITY));
        tapGroupCity(list, AreaSearchActivity.HOT_CITY, "深圳市");

        assertTrue(area.isFinishing());
        assertEquals("深圳市", cityText.getText().toString());
        // 4 is the id the city list carries for this city.
        assertEquals(4, HomeFragment.mPositionCity.getcId());
        // The newest pick is stored first, ahead of the earlier one.
        assertEquals(Arrays.asList("深圳市", "广州市"), recentCities());
    }

    @Test
    public void theListIsSortedByPinyinLetterAndTheSideBarJumpsToALetter() {
        List<String> letters = new ArrayList<String>();
        for (SortModel model : AreaSearchActivity.mSourceStatic) {
            letters.add(model.getSortLetters());
        }
        // Group rows carry their title constant as their sort letter and come first. Cities follow
        // in letter order, with a letter repeated once for each city under it.
        assertEquals(Arrays.asList(AreaSearchActivity.LOCATION_CITY, AreaSearchActivity.LATELY_CITY, AreaSearchActivity.HOT_CITY,
                "B", "C", "C", "C", "G", "H", "N", "S", "S", "W", "X", "X"), letters);

        AreaSearchActivity area = start(AreaSearchActivity.class, null);
        idle(100);
        SideBar sideBar = (SideBar) area.findViewById(R.id.sidrbar);
        ListView list = (ListView) area.findViewById(R.id.country_lvcountry);
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        // SideBar.b lists each city letter once, between the "↑" and "#" entries.
        assertArrayEquals(new String[] {"↑", "B", "C", "G", "H", "N", "S", "W", "X", "#"}, SideBar.b);

        // "G" is at index 3, so the touch lands in the middle of the fourth slot.
        touch(sideBar, Arrays.asList(SideBar.b).indexOf("G"), MotionEvent.ACTION_DOWN);
        idle(100);
        assertEquals("G", ((TextView) area.findViewById(R.id.dialog)).getText().toString());
        // The list scrolls so that the first city under the touched letter is the top visible row.
        assertEquals("广州市", ((SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition())).getCityName());
        // A move onto another letter jumps again without lifting the finger.
        touch(sideBar, Arrays.asList(SideBar.b).indexOf("C"), MotionEvent.ACTION_MOVE);
        idle(100);
        assertEquals("成都市", ((SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition())).getCityName());
        // Lifting the finger hides the letter bubble.
        touch(sideBar, 0, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, area.findViewById(R.id.dialog).getVisibility());
    }

    @Test
    public void noMatchShowsNoDataAndAnEmptyQueryOrACityListNotYetBuiltAreHandled() {
        AreaSearchActivity area = start(AreaSearchActivity.class, null);
        idle(100);
        ListView list = (ListView) area.findViewById(R.id.country_lvcountry);
        // with no fix the location group offers to locate again
        assertEquals(Arrays.asList("重新定位"), groupCities(list, AreaSearchActivity.LOCATION_CITY));

        // A query matching no city hides the list and the side bar and shows the no-data hint.
        type(area, R.id.filter_edit, "zz");
        assertEquals(View.GONE, area.findViewById(R.id.list_layout).getVisibility());
        assertEquals("暂无数据", ((TextView) area.findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(View.GONE, area.findViewById(R.id.sidrbar).getVisibility());

        // Clearing the query restores all 15 entries and the side bar.
        area.findViewById(R.id.iv_search_clear).performClick();
        idle(100);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, area.findViewById(R.id.sidrbar).getVisibility());
        // a group's title row is no city
        tapRow(list, 0);
        assertFalse(area.isFinishing());

        // An empty list before the picker starts stands for a list the launcher has not built yet,
        // and it gives the same no-data state.
        AreaSearchActivity.mSourceStatic = new ArrayList<SortModel>();
        AreaSearchActivity empty = start(AreaSearchActivity.class, null);
        idle(100);
        assertEquals(View.GONE, empty.findViewById(R.id.list_layout).getVisibility());
        assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.tv_hint)).getText().toString());
    }

    /** The city names in the rows of the list as it shows them. */
    private static List<String> rows(ListView list) {
        // Idling first lets the filter finish. Every adapter item is read, including rows off
        // screen.
        idle(100);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortModel) list.getAdapter().getItem(i)).getCityName());
        }
        return names;
    }

    /** The city buttons shown in the group row with this title. */
    private static List<String> groupCities(ListView list, String title) {
        // Only grid children that have been laid out are read, so the group row must be on screen.
        GridView grid = groupGrid(list, title);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the grid child whose text matches, then idles. It fails with the city and group named
     * if no child matches.
     */
    private static void tapGroupCity(ListView list, String title, String city) {
        GridView grid = groupGrid(list, title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (city.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError(city + " not in " + title);
    }

    /**
     * Searches only the list's child views that are currently laid out. Rows without a group title
     * view are skipped through the null check.
     */
    private static GridView groupGrid(ListView list, String title) {
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = (TextView) row.findViewById(R.id.sort_group_title);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                return (GridView) row.findViewById(R.id.sort_group_grid);
            }
        }
        throw new AssertionError("no group " + title);
    }

    private static List<String> recentCities() {
        // The recent cities are stored as a JSON array of SortModel under this preference file and
        // key, newest first.
        String json = PreferencesUtils.getPreference(RuntimeEnvironment.getApplication(), "LatelyCityList", "latelyListKey", "");
        List<String> names = new ArrayList<String>();
        for (SortModel city : new Gson().fromJson(json, SortModel[].class)) {
            names.add(city.getCityName());
        }
        return names;
    }

    /** A finger on the side bar at the middle of the letter with this index. */
    private static void touch(SideBar sideBar, int letter, int action) {
        // The y position is the middle of the letter's slot. For a height of 1000 with 10 letters,
        // index 3 gives 1000 × 3.5 / 10 = 350.
        float y = sideBar.getHeight() * (letter + 0.5f) / SideBar.b.length;
        long now = SystemClock.uptimeMillis();
        // The same time is used for down and event time, and x is the horizontal centre of the
        // bar.
        MotionEvent event = MotionEvent.obtain(now, now, action, sideBar.getWidth() / 2f, y, 0);
        sideBar.dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }
}
