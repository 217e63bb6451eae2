/*
 * Tests the find-master tab and MasterMainActivity: the stage list on the left, the topics and
 * diseases fetched from FindMaster for the chosen stage, and what a failed answer shows. Each
 * request's stepid is read back through lastParams. reset logs out and registers TOPICS as the
 * default answer, and tests override it with server.answer before the screen asks.
 */
package com.obnelia.yuerdashi.master.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.master.activity.MasterDetailsActivity;
import com.obnelia.yuerdashi.master.activity.MasterMainActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The "找大师" tab: family stages on the left, their topics and diseases on the right. */
public class MasterMainFragmentTest extends AppTest {

    private static final String FIND = "/v3/ChildCareUser/FindMaster";
    /**
     * One topic with seven diseases, more than three rows of two, so the seventh, id 17, starts
     * folded away.
     */
    private static final String TOPICS = "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"subjectName\":\"新生儿护理\","
            + "\"diseaseType\":4,\"diseaseList\":[{\"diseaseId\":11,\"diseaseName\":\"黄疸\"},"
            + "{\"diseaseId\":12,\"diseaseName\":\"湿疹\"},{\"diseaseId\":13,\"diseaseName\":\"腹泻\"},"
            + "{\"diseaseId\":14,\"diseaseName\":\"便秘\"},{\"diseaseId\":15,\"diseaseName\":\"发热\"},"
            + "{\"diseaseId\":16,\"diseaseName\":\"咳嗽\"},{\"diseaseId\":17,\"diseaseName\":\"吐奶\"}]}]}}";

    @Before
    public void reset() {
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        server.answer(FIND, TOPICS);
    }

    @Test
    public void aStageShowsItsTopicsAndADiseaseOpensItsDetails() {
        server.answer(FIND, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"subjectName\":\"备孕调理\","
                + "\"diseaseType\":1,\"diseaseList\":[{\"diseaseId\":1,\"diseaseName\":\"叶酸\"}]}]}}");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("isFrist", true));
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(2).performClick();
        idle(100);
        View page = main.findViewById(R.id.left_listview).getRootView();
        ListView stages = (ListView) main.findViewById(R.id.left_listview);
        assertEquals(7, stages.getCount());   // not logged in: mother and baby stages together
        idleUntil(() -> findText(page, "叶酸") != null);
        // The first stage loads on open and sends stepid 1.
        assertEquals("1", lastParams(FIND).get("stepid"));

        server.answer(FIND, TOPICS);
        // Row 3 of the logged-out list is sent as stepid 5, so list positions and stepids differ.
        stages.performItemClick(stages.getChildAt(3), 3, 3);   // 新生儿
        idleUntil(() -> findText(page, "黄疸") != null);
        assertEquals("5", lastParams(FIND).get("stepid"));
        assertNotNull(findText(page, "新生儿护理"));
        assertNull(findText(page, "吐奶"));   // more than three rows of two: the rest folds away
        // Tapping the expand label reveals the folded rows; the idle lets the list lay out again
        // before 吐奶 is looked up.
        findText(page, "展开").performClick();
        idle(100);
        findText(page, "吐奶").performClick();

        MasterDetailsActivity details = next(main, MasterDetailsActivity.class);
        // The details screen gets the disease's id 17 and its topic's diseaseType 4 from the
        // answer.
        assertEquals(17, details.getIntent().getIntExtra("id", -1));
        assertEquals(4, details.getIntent().getIntExtra("diseaseType", -1));
    }

    @Test
    public void aLoggedInStageShowsOneMenuThatTheHeaderSwitches() {
        Account account = new Account();
        account.setUserId(8);
        account.setToken("tk8");
        // With gestation stage 3 the screen is expected to show the 宝妈妈 menu: 4 stages, loading
        // stepid 5.
        account.setGestationStage(3);
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
        MasterMainActivity master = start(MasterMainActivity.class, new Intent());
        idle(100);
        ListView stages = (ListView) master.findViewById(R.id.left_listview);
        assertEquals(4, stages.getCount());
        assertEquals("宝妈妈", text(master, R.id.type_name));
        assertEquals("5", lastParams(FIND).get("stepid"));

        int before = server.requests(FIND).size();
        // The header switches to the other menu, which has 3 stages and loads stepid 1.
        click(master, R.id.type_ll);
        idleUntil(() -> server.requests(FIND).size() > before);
        assertEquals("孕妈妈", text(master, R.id.type_name));
        assertEquals(3, stages.getCount());
        assertEquals("1", lastParams(FIND).get("stepid"));
    }

    @Test
    public void aFailedAnswerShowsNoData() {
        // status 0 with no data: the hint reads 暂无数据, the hint view shows and the list is hidden.
        server.answer(FIND, "{\"status\":0,\"message\":\"\"}");
        MasterMainActivity master = start(MasterMainActivity.class, new Intent());
        idleUntil(() -> "暂无数据".equals(text(master, R.id.tv_hint)));
        assertEquals(View.VISIBLE, master.findViewById(R.id.ll_hint_view).getVisibility());
        assertEquals(View.GONE, master.findViewById(R.id.listview).getVisibility());
    }
}
