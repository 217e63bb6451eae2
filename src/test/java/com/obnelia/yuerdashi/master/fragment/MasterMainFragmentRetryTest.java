/*
 * Tests the find-master tab with FindMaster unanswered. The no-network hint appears, and choosing
 * stage row 3 still fails but sends stepid 5. After an answer is registered, a tap on the hint
 * view resends stepid 5 and shows the returned disease.
 */
package com.obnelia.yuerdashi.master.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The "找大师" tab when the server can't be reached: a tap on the hint retries the chosen stage. */
public class MasterMainFragmentRetryTest extends AppTest {

    private static final String FIND = "/v3/ChildCareUser/FindMaster";

    @Test
    public void aTapOnTheNoNetworkHintReloadsTheChosenStage() {
        // Logged out, the tab shows the combined stage list, where row 3 is sent as stepid 5.
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        MainActivity main = start(MainActivity.class, new Intent().putExtra("isFrist", true));
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(2).performClick();
        idle(100);
        TextView hint = (TextView) main.findViewById(R.id.tv_hint);
        idleUntil(() -> "网络不给力，点击重新加载".equals(hint.getText().toString()) && hint.isShown());

        ListView stages = (ListView) main.findViewById(R.id.left_listview);
        // Request counts are taken before each action so each wait needs a new request, not an
        // earlier one.
        int before = server.requests(FIND).size();
        stages.performItemClick(stages.getChildAt(3), 3, 3);   // 新生儿, still unreachable
        idleUntil(() -> server.requests(FIND).size() > before && hint.isShown()
                && "网络不给力，点击重新加载".equals(hint.getText().toString()));
        assertEquals("5", lastParams(FIND).get("stepid"));

        server.answer(FIND, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"subjectName\":\"辅食\","
                + "\"diseaseType\":5,\"diseaseList\":[{\"diseaseId\":21,\"diseaseName\":\"过敏\"}]}]}}");
        int retries = server.requests(FIND).size();
        // The retry must reuse the stage chosen last, so stepid stays 5 instead of returning to
        // the first stage.
        click(main, R.id.ll_hint_view);
        View page = main.getWindow().getDecorView();
        idleUntil(() -> server.requests(FIND).size() > retries && findText(page, "过敏") != null);
        assertEquals("5", lastParams(FIND).get("stepid"));
    }
}
