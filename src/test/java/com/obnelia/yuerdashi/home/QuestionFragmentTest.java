/*
 * Robolectric tests for the three-level topic menu in QuestionFragment: disease types, their
 * subjects and their diseases. The fragment is hosted in a bare FragmentActivity, since it needs
 * an activity to live in. Tests read row labels through names, tap rows, and check the title and
 * the ids carried to MasterSimpleExpertListActivity, along with the list request it then makes.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.master.activity.MasterSimpleExpertListActivity;
import com.obnelia.yuerdashi.service.LocationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Asking by topic: a disease type, its subject and a disease lead to the experts for it. */
public class QuestionFragmentTest extends AppTest {

    /** Hosts the topic menu the way a tab of the main screen would. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A generated id is needed because the fragment transaction attaches to a container by
            // id.
            root.setId(View.generateViewId());
            setContentView(root);
            getSupportFragmentManager().beginTransaction().add(root.getId(), new QuestionFragment()).commit();
        }
    }

    @Test
    public void aDiseaseOfASubjectListsItsExperts() {
        // Resets the static location result before the expert list is requested.
        LocationService.result = null;
        server.answer(pathOf(UserInterface.GET_EXPERT_INFO_LIST), "{\"status\":1,\"data\":{\"page\":1,\"totalPage\":1,"
                + "\"doctorNum\":2,\"list\":[{\"expertId\":9,\"expertName\":\"王医生\",\"isExpert\":true},"
                + "{\"expertId\":10,\"expertName\":\"李老师\",\"isExpert\":false}]}}");
        Host tab = openMenu();
        ListView types = (ListView) tab.findViewById(R.id.lv_one_level);
        ListView subjects = (ListView) tab.findViewById(R.id.lv_two_level);
        ListView diseases = (ListView) tab.findViewById(R.id.lv_three_level);
        assertEquals(Arrays.asList("常见疾病", "生长发育", "皮肤问题", "心理行为", "营养喂养"), names(types));
        assertEquals(Arrays.asList("呼吸系统", "消化系统", "耳鼻喉"), names(subjects));
        assertEquals(Arrays.asList("感冒发热", "咳嗽", "肺炎"), names(diseases));
        // The count of 28 shown in the menu does not come from the stubbed reply, whose doctorNum
        // is 2. That 2 shows up only on the list page.
        assertEquals("28位专家", ((TextView) diseases.getChildAt(0).findViewById(R.id.tv_doctor_num)).getText().toString());

        tapRow(subjects, 1);
        // Subject 1 swaps in its own diseases, replacing the first subject's three.
        assertEquals(Arrays.asList("腹泻", "便秘"), names(diseases));
        tapRow(diseases, 1);
        MasterSimpleExpertListActivity experts = next(tab, MasterSimpleExpertListActivity.class);
        idleUntil(() -> experts.findViewById(R.id.listview).getVisibility() == View.VISIBLE);

        assertEquals("便秘", ((TextView) experts.findViewById(R.id.tv_title)).getText().toString());
        Map<String, String> sent = lastParams(pathOf(UserInterface.GET_EXPERT_INFO_LIST));
        // Type 1 with subject 1 and disease 1 (the second disease) is sent as diseaseType 1,
        // departmentId 1 and diseaseId 112.
        assertEquals("1", sent.get("diseaseType"));
        assertEquals("1", sent.get("departmentId"));
        assertEquals("112", sent.get("diseaseId"));
        assertEquals("为你推荐2位专家", ((TextView) experts.findViewById(R.id.doctornum_tv)).getText().toString());
    }

    @Test
    public void aTypeWithoutSubjectsGoesStraightToItsDiseases() {
        Host tab = openMenu();
        ListView types = (ListView) tab.findViewById(R.id.lv_one_level);
        ListView diseases = (ListView) tab.findViewById(R.id.lv_three_level);
        // Type 4 has no subjects, so the subject list is hidden and its diseases fill the third
        // list.
        tapRow(types, 4);
        assertEquals(View.GONE, tab.findViewById(R.id.lv_two_level).getVisibility());
        assertEquals(Arrays.asList("母乳喂养", "辅食添加", "挑食厌食"), names(diseases));

        tapRow(diseases, 1);
        // Only the intent extras are checked here. The list screen's request is covered by the
        // first test.
        Intent intent = next(tab, MasterSimpleExpertListActivity.class).getIntent();
        assertEquals("辅食添加", intent.getStringExtra("title"));
        assertEquals(5, intent.getIntExtra("diseaseType", -1));
        assertEquals(8, intent.getIntExtra("departmentId", -1));
        assertEquals(502, intent.getIntExtra("diseaseId", -1));
    }

    private static Host openMenu() {
        Host tab = Robolectric.buildActivity(Host.class).setup().get();
        // Extra idle lets the fragment fill its three lists before they are read.
        idle(200);
        return tab;
    }

    private static List<String> names(ListView list) {
        // Idles first, since a tap refills the list asynchronously.
        idle(100);
        List<String> names = new ArrayList<String>();
        // Reads laid-out children only, so rows scrolled out of view would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
