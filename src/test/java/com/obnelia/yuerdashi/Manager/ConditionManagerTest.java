package com.obnelia.yuerdashi.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Department;
import com.obnelia.yuerdashi.utils.AppInitUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The filter lists are read from the file the preload saved, else from the bundled asset. */
public class ConditionManagerTest extends AppTest {

    private static final String FILTERS = "/v3/ChildCareUser/GetV3ExpertFilters";

    /** The app's own preload at start may ask for the filters again: let it find no reply from an earlier test. */
    @After
    public void forgetTheReply() {
        server.answer(FILTERS, "");
    }

    @Test
    public void thePreloadedFileComesFirst() {
        server.answer(FILTERS, "{\"status\":1,\"message\":\"\",\"data\":{\"departmentList\":["
                + "{\"departmentId\":42,\"departmentName\":\"新生儿科\",\"departmentIcon\":\"http://resource.parenting.example/d/42.png\"}]}}");
        Context app = RuntimeEnvironment.getApplication();
        preload(app);

        idleUntil(() -> departments(app).size() == 1);
        Department only = departments(app).get(0);
        assertEquals(42, only.getDepartmentId());
        assertEquals("新生儿科", only.getDepartmentName());
        assertEquals("http://resource.parenting.example/d/42.png", only.getDepartmentIcon());
    }

    @Test
    public void theAssetServesWhenThereIsNoFileOrTheSavedReplyWasRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Department> bundled = departments(app);
        assertTrue(bundled.size() > 2);
        assertEquals(0, bundled.get(0).getDepartmentId());
        assertEquals("全部科室", bundled.get(0).getDepartmentName());
        assertEquals("儿科", bundled.get(1).getDepartmentName());

        server.answer(FILTERS, "{\"status\":0,\"message\":\"服务繁忙\",\"data\":{\"departmentList\":["
                + "{\"departmentId\":99,\"departmentName\":\"不该出现\"}]}}");
        int asked = server.requests(FILTERS).size();
        preload(app);
        idleUntil(() -> server.requests(FILTERS).size() > asked && saved(app).contains("服务繁忙"));

        List<Department> read = departments(app);
        assertEquals(bundled.size(), read.size());
        assertEquals("全部科室", read.get(0).getDepartmentName());
        assertTrue(ConditionManager.getConditionData(app, "no_such.data", "departmentList", Department.class).isEmpty());
    }

    /** Saves the filters reply to the files dir, as the start of the app does. */
    private static void preload(Context app) {
        InternalConfigUtil.loadDataSaveToLocal(app, UserInterface.GET_EXPERT_FILTERS, null, AppInitUtil.EXPERT_CONDITION_ITEM);
    }

    private static List<Department> departments(Context app) {
        return ConditionManager.getConditionData(app, AppInitUtil.EXPERT_CONDITION_ITEM, "departmentList", Department.class);
    }

    private static String saved(Context app) {
        try {
            return InternalConfigUtil.getStringByFile(app, AppInitUtil.EXPERT_CONDITION_ITEM);
        } catch (Exception e) {
            return "";
        }
    }
}
