/*
 * Tests the launch flow. On first run LauncherActivity forwards to GuideActivity, whose enter
 * button leads to MainActivity; a later run forwards straight to MainActivity. Along the way it
 * checks the city list built into AreaSearchActivity's static fields and the located city in
 * HomeFragment.mPositionCity from a faked LocationClient fix. It also checks that a saved account
 * lacking IM credentials gets them fetched. These results live in static fields, so reset clears
 * each of them before every test.
 */
package com.obnelia.yuerdashi.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.obnelia.yuerdashi.AppTest;
import com.netease.nimlib.sdk.NIMClient;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.home.AreaSearchActivity;
import com.obnelia.yuerdashi.home.HomeFragment;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherActivityTest extends AppTest {

    @Before
    public void reset() {
        AreaSearchActivity.mSourceStatic = null;
        AreaSearchActivity.citypinyinString = null;
        HomeFragment.mPositionCity = null;
        // Clears any fix left by the location test, so the other tests run with no located city.
        LocationClient.testSetLocation(null);
        NIMClient.reset();
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenAndALaterRunGoesStraightToIt() {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        // Nothing starts straight away; the forward to the guide appears only after idling.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        idle(100);
        GuideActivity guide = next(launcher, GuideActivity.class);
        assertTrue(launcher.isFinishing());
        TextView enter = (TextView) guide.findViewById(R.id.tv_enter);
        assertEquals("立即体验", enter.getText().toString());
        enter.performClick();
        MainActivity main = next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals("选择城市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());

        // the city list is built from the asset on a background thread: the three groups, then the cities
        waitForCityList();
        List<String> names = new ArrayList<String>();
        for (SortModel city : AreaSearchActivity.mSourceStatic) {
            names.add(city.getCityName());
        }
        // The list begins with group rows, the located-city group at index 0 and the hot-city
        // group with 4 cities at index 2, followed by cities. With no fix, mPositionCity stays
        // null.
        assertEquals(AreaSearchActivity.LOCATION_CITY, AreaSearchActivity.mSourceStatic.get(0).getSortLetters());
        assertTrue(names.contains("广州市"));
        assertEquals(AreaSearchActivity.HOT_CITY, AreaSearchActivity.mSourceStatic.get(2).getSortLetters());
        assertEquals(4, AreaSearchActivity.mSourceStatic.get(2).getItemList().size());
        assertNull(HomeFragment.mPositionCity);

        // The second start in the same test skips the guide and goes directly to MainActivity, so
        // the launcher must remember that the first run happened.
        LauncherActivity again = start(LauncherActivity.class, null);
        idle(100);
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void theLocatedCityBecomesTheCurrentCityOfTheHomeTab() {
        // Fix for 广州市; the located city is expected to become the list entry whose cId is 2.
        BDLocation fix = new BDLocation();
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setCity("广州市");
        LocationClient.testSetLocation(fix);

        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(100);
        // mPositionCity is checked only once the city list is complete.
        waitForCityList();
        assertEquals(2, HomeFragment.mPositionCity.getcId());
        assertEquals("广州市", HomeFragment.mPositionCity.getCityName());

        GuideActivity guide = next(launcher, GuideActivity.class);
        guide.findViewById(R.id.tv_enter).performClick();
        MainActivity main = next(guide, MainActivity.class);
        assertEquals("广州市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void aUserLoggedInWithoutAnImAccountGetsOneFromTheServerAtLaunch() {
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        // The IM-credentials endpoint answers with imId im7 and imToken imtk7. The earlier request
        // count is read first so that only the request made by this launch is counted.
        server.answer("/v3/auth/getneteaseinfo", "{\"status\":1,\"message\":\"\",\"data\":{\"imId\":\"im7\",\"imToken\":\"imtk7\"}}");
        int asked = server.requests("/v3/auth/getneteaseinfo").size();

        LauncherActivity launcher = start(LauncherActivity.class, null);
        idle(100);
        // Once IM login with the fetched id is seen, the saved account must hold the new IM token
        // and still keep its own app token tk7.
        idleUntil(() -> "im7".equals(NIMClient.getLoginAccount()));
        assertEquals(asked + 1, server.requests("/v3/auth/getneteaseinfo").size());
        assertEquals("imtk7", AccountUtils.getLoginAccount(launcher).getImToken());
        assertEquals("tk7", AccountUtils.getLoginAccount(launcher).getToken());
    }

    private static void waitForCityList() {
        // The list counts as complete when it holds 15 entries and the pinyin string is set; the
        // final idle runs any work posted after that.
        idleUntil(() -> AreaSearchActivity.citypinyinString != null && AreaSearchActivity.mSourceStatic != null
                && AreaSearchActivity.mSourceStatic.size() == 15);
        idle(100);
    }
}
