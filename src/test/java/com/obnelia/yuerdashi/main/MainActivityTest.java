/*
 * Tests MainActivity's bottom tabs: their titles, which page of the content frame is visible after
 * each tap, which tab is selected, and the red point that marks unread chats. open starts the
 * activity with the isFrist extra and idles. onlyShownPage walks the content frame's children and
 * requires exactly one of them to be visible. HomeFragment's static city and NIMClient are reset
 * before each test because tests here set both.
 */
package com.obnelia.yuerdashi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.home.HomeFragment;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    private static final String PERSON_DATA = "/v3/ChildCareUser/GetPersonData";

    @Before
    public void reset() {
        HomeFragment.mPositionCity = null;
        NIMClient.reset();
    }

    @Test
    public void theHomeTabShowsTheCityAndATapOnATabShowsItsPage() {
        // A city placed in HomeFragment's static field before start is what the home page shows in
        // tv_city.
        SortModel city = new SortModel();
        city.setcId(3);
        city.setCityName("上海市");
        HomeFragment.mPositionCity = city;
        MainActivity main = open();

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
        String[] titles = {"首页", "微课", "找大师", "消息", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals("上海市", ((TextView) onlyShownPage(main).findViewById(R.id.tv_city)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // One view id per tab, in tab order, that the tab's page is expected to contain.
        int[] pageViews = {R.id.tv_city, R.id.tv_search, R.id.left_listview, R.id.tabindicator, R.id.tv_username};
        // Walking from the last tab down to the first makes every tap change the selection,
        // including the final return to the home tab, which starts selected.
        for (int i = titles.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            idle(100);
            assertNotNull(titles[i], onlyShownPage(main).findViewById(pageViews[i]));
            for (int j = 0; j < titles.length; j++) {
                // Only the tapped tab may be selected: for tab i every other j must read false.
                assertEquals(titles[j], i == j, tabs.getChildAt(j).isSelected());
            }
        }
    }

    @Test
    public void unreadChatsPutTheRedPointOnTheTabs() {
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        account.setImId("im7");
        account.setImToken("imtk7");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        // Two unread messages in one P2P chat, for a logged-in account with IM credentials, should
        // light the red point.
        NIMClient.setUnreadCount("expert1", SessionTypeEnum.P2P, 2);
        // Answered with success so the fifth tab's person-data request has a reply.
        server.answer(PERSON_DATA, "{\"status\":1,\"message\":\"\",\"data\":{\"orderNum\":1,\"courseNum\":2,\"cardNum\":3}}");

        MainActivity main = open();
        View redPoint = main.findViewById(R.id.iv_red_point);
        // The point is hidden right after start and is only expected to show after the fifth tab,
        // index 4, is tapped.
        assertEquals(View.GONE, redPoint.getVisibility());

        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(4).performClick();
        idleUntil(() -> redPoint.getVisibility() == View.VISIBLE);
    }

    private static MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isFrist", true);
        MainActivity main = start(MainActivity.class, intent);
        idle(100);
        return main;
    }

    /** The one page of the tabs that is showing. */
    private static View onlyShownPage(MainActivity main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.fl_content);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                // A second visible child fails the test, so a page left visible after a switch is
                // caught.
                assertTrue("two pages showing", shown == null);
                shown = content.getChildAt(i);
            }
        }
        assertNotNull("no page showing", shown);
        return shown;
    }
}
