/*
 * Tests the service package list and ordering from it. A package is picked from a tab, and then
 * either an expert is chosen from the expert list or, when an expert id is passed in, the order is
 * posted at once. A successful order opens the payment screen with the returned orderId. The first
 * test comes from the home's parent tab, and the second opens the list directly with an expert and
 * covers tab switching, a broken answer and a missing login. tap is shared with the address tests
 * and clicks a list row only when that row is enabled.
 */
package com.obnelia.yuerdashi.igs;

import static com.obnelia.yuerdashi.igs.IGSHomeActivityTest.ORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a service package, then an expert, and ordering it. */
public class IGSServiceListActivityTest extends AppTest {

    static final String SERVICES = "/v3/ChildCareUser/GetTalentServiceList";
    static final String EXPERTS = "/v3/ChildCareUser/GetTalentExpertList";

    @Before
    public void answers() {
        logIn(7);
        server.answer(IGSHomeActivityTest.HOME, IGSHomeActivityTest.HOME_DATA);
        // Each package has its own type, level and consultType, and these are copied into the
        // expert request and the order. The parent package's price, 299.5, checks the price
        // formatting.
        server.answer(SERVICES, "{\"status\":1,\"message\":\"\",\"data\":{"
                + "\"childServiceList\":[{\"type\":2,\"level\":1,\"consultType\":6,\"name\":\"八大原智\",\"consultName\":\"见面解读\",\"price\":199}],"
                + "\"parentServiceList\":[{\"type\":3,\"level\":2,\"consultType\":7,\"name\":\"家长天赋解读\",\"consultName\":\"电话解读\",\"price\":299.5}]}}");
        server.answer(EXPERTS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":1,\"totalPage\":1,\"list\":["
                + "{\"expertId\":41,\"expertName\":\"王老师\",\"position\":\"解读师\",\"intro\":\"十年经验\",\"distance\":\"1.2km\",\"address\":\"朝阳路1号\"}]}}");
        // orderId 601 is expected in the payment screen's intent.
        server.answer(ORDER, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":601}}");
    }

    @Test
    public void aPackageChosenFromTheHomeIsOrderedWithTheExpertPickedNext() {
        IGSHomeActivity home = IGSHomeActivityTest.openHome();
        click(home, R.id.tv_parent_tab);
        click(home, R.id.btn_choice);
        IGSServiceListActivity services = next(home, IGSServiceListActivity.class);
        IGSHomeActivityTest.loaded(services);
        // The tab picked on the home stays selected on the service list.
        assertTrue(services.findViewById(R.id.tv_parent_tab).isSelected());
        View row = adapterRow(services, 0);
        assertEquals("家长天赋解读", ((TextView) row.findViewById(R.id.tv_igs_name)).getText().toString());
        assertEquals("电话解读", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
        // Prices are shown with two decimals, so 299.5 appears as ￥299.50.
        assertEquals("￥299.50", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("选择专家", text(services, R.id.btn_buy));
        // With no expert given, the button asks for one and stays disabled until a package is
        // picked.
        assertFalse(services.findViewById(R.id.btn_buy).isEnabled());

        tap(services, 0);
        click(services, R.id.btn_buy);
        IGSExpertListActivity2 experts = next(services, IGSExpertListActivity2.class);
        idleUntil(() -> experts.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        Map<String, String> asked = lastParams(EXPERTS);
        assertEquals("3", asked.get("type"));
        assertEquals("2", asked.get("level"));
        assertEquals("7", asked.get("consultType"));
        // The expert list starts at page 0 and sends the picked package's type, level and
        // consultType.
        assertEquals("0", asked.get("page"));
        View expert = adapterRow(experts, 0);
        assertEquals("王老师", ((TextView) expert.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("选择专家，立即下单", ((TextView) expert.findViewById(R.id.tv_choose)).getText().toString());

        expert.findViewById(R.id.tv_choose).performClick();
        idleUntil(() -> shadowOf(experts).peekNextStartedActivity() != null);
        Map<String, String> order = lastParams(ORDER);
        // The order joins the chosen expert's id to the package fields, shows a success toast and
        // opens payment.
        assertEquals("41", order.get("expertId"));
        assertEquals("2", order.get("level"));
        assertEquals("3", order.get("detectionIGSType"));
        assertEquals("7", order.get("consultType"));
        assertEquals("提交预约订单成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(601, next(experts, IGSPayActivity.class).getIntent().getIntExtra("orderId", -1));
    }

    @Test
    public void withItsExpertGivenAPackageIsOrderedAtOnceAndOnlyAPickedRowCounts() {
        // With an expert id given, the children tab is selected first and the button orders
        // straight away.
        IGSServiceListActivity services = open(new Intent().putExtra("id", 41));
        assertTrue(services.findViewById(R.id.tv_children_tab).isSelected());
        assertEquals("立即下单", text(services, R.id.btn_buy));

        // Switching tabs drops the pick; the hint under the rows is no package.
        tap(services, 0);
        assertTrue(services.findViewById(R.id.btn_buy).isEnabled());
        click(services, R.id.tv_parent_tab);
        assertFalse(services.findViewById(R.id.btn_buy).isEnabled());
        tap(services, 1);
        // The parent tab has a single package, so index 1 is not a package row and the button
        // stays disabled.
        assertFalse(services.findViewById(R.id.btn_buy).isEnabled());

        tap(services, 0);
        click(services, R.id.btn_buy);
        idleUntil(() -> shadowOf(services).peekNextStartedActivity() != null);
        Map<String, String> order = lastParams(ORDER);
        // The expert id comes from the intent's "id" extra.
        assertEquals("41", order.get("expertId"));
        assertEquals("3", order.get("detectionIGSType"));
        assertEquals(601, next(services, IGSPayActivity.class).getIntent().getIntExtra("orderId", -1));

        // An answer that is not JSON shows the default failure text in the dialog.
        server.answer(ORDER, "<html>502 Bad Gateway</html>");
        click(services, R.id.btn_buy);
        idleUntil(() -> "提交预约订单失败,稍候重试！".equals(niftyMessage()));

        AccountUtils.logout(RuntimeEnvironment.getApplication());
        int orders = server.requests(ORDER).size();
        click(services, R.id.btn_buy);
        next(services, LoginActivity.class);
        // Once logged out, buying opens the login screen and posts no order.
        assertEquals(orders, server.requests(ORDER).size());
    }

    private static IGSServiceListActivity open(Intent intent) {
        IGSServiceListActivity services = start(IGSServiceListActivity.class, intent);
        IGSHomeActivityTest.loaded(services);
        return services;
    }

    /** Taps the row at this index (after any header rows) as a finger does: only enabled rows react. */
    static void tap(Activity screen, int index) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Header rows are counted in list positions, so with one header, index 0 becomes position
        // 1.
        int position = list.getHeaderViewsCount() + index;
        // performItemClick would fire even for a disabled row, so the adapter is checked first,
        // just as a touch would be ignored.
        if (list.getAdapter().isEnabled(position)) {
            // A fresh row view is built for the click, together with the adapter's id for that
            // position.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        }
    }
}
