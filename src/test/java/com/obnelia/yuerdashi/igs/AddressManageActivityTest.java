/*
 * Exercises the shipping-address list and its edit form against stubbed list, add, edit and delete
 * endpoints. The list screen either returns a picked address to its caller (the id plus area and
 * street joined) or opens the edit form. The form opens the region screen for province, city and
 * area and returns to the list when its request succeeds. The tests cover adding with a region,
 * picking, editing and deleting, the order of the form's checks, and the one-to-five address
 * limit. tap comes from IGSServiceListActivityTest and skips disabled rows; list builds the list
 * answers.
 */
package com.obnelia.yuerdashi.igs;

import static com.obnelia.yuerdashi.igs.IGSServiceListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses for a talent-test order: pick one, add one (with the region screen), edit, delete. */
public class AddressManageActivityTest extends AppTest {

    private static final String LIST = "/v3/ChildCareUser/GetShippingAddressList";
    private static final String ADD = "/v3/ChildCareUser/AddShippingAddress";
    private static final String UPDATE = "/v3/ChildCareUser/EditShippingAddress";
    private static final String DELETE = "/v3/ChildCareUser/DeleteShippingAddress";
    /**
     * Default address. Its row shows the default tag, and its id is 1.
     */
    private static final String HOME = "{\"id\":1,\"name\":\"张三\",\"phone\":\"13800000001\",\"area\":\"北京市北京市朝阳区\","
            + "\"address\":\"朝阳路1号\",\"isdefault\":true}";
    /**
     * Non-default address with id 2. Its row hides the default tag, and an edit keeps isdefault
     * false.
     */
    private static final String WORK = "{\"id\":2,\"name\":\"张三\",\"phone\":\"13800000001\",\"area\":\"上海市上海市黄浦区\","
            + "\"address\":\"南京路3号\",\"isdefault\":false}";

    @Before
    public void answers() {
        logIn(7);
        // Every test starts from these two rows unless it answers the list endpoint again.
        server.answer(LIST, list(HOME, WORK));
    }

    @Test
    public void aNewAddressWithItsRegionBecomesTheOrdersAddress() {
        AddressManageActivity manage = open(2);
        assertEquals("张三", text(adapterRow(manage, 0), R.id.tv_name));
        // The address line is the area followed directly by the street, with no separator.
        assertEquals("上海市上海市黄浦区南京路3号", text(adapterRow(manage, 1), R.id.tv_address));
        assertEquals(View.GONE, adapterRow(manage, 1).findViewById(R.id.tv_default).getVisibility());

        click(manage, R.id.btn_add_address);
        AddressEditActivity edit = next(manage, AddressEditActivity.class);
        type(edit, R.id.et_name, "李四");
        type(edit, R.id.et_phone, "13900000002");
        click(edit, R.id.tv_region);
        RegionListActivity region = next(edit, RegionListActivity.class);
        // Within the region screen, a tap moves one level down and a back press moves one level
        // up, and the title changes with each level. The activity finishes only once an area is
        // picked.
        tap(region, 3);
        assertEquals("选择城市", text(region, R.id.tv_title));
        region.onBackPressed();
        assertEquals("选择省", text(region, R.id.tv_title));
        tap(region, 3);
        tap(region, 1);
        // tv_choice builds up the path picked so far: after a province and a city it holds both
        // names.
        assertEquals("广东省深圳市", text(region, R.id.tv_choice));
        tap(region, 1);
        assertTrue(region.isFinishing());
        // Hands the region screen's result to the form, which then shows the full region.
        returnResult(region, edit);
        assertEquals("广东省深圳市南山区", text(edit, R.id.tv_region));
        type(edit, R.id.et_address, "科技园8号");
        // Turns on the default toggle, which is why isdefault is sent as true.
        click(edit, R.id.ll_choice);

        // The id in this answer becomes the shippingAddressId the list screen returns.
        server.answer(ADD, "{\"status\":1,\"message\":\"\",\"data\":{\"id\":9}}");
        click(edit, R.id.btn_add_address);
        idleUntil(edit::isFinishing);
        Map<String, String> sent = lastParams(ADD);
        assertEquals("李四", sent.get("name"));
        assertEquals("13900000002", sent.get("phone"));
        assertEquals("广东省深圳市南山区", sent.get("area"));
        assertEquals("科技园8号", sent.get("address"));
        assertEquals("true", sent.get("isdefault"));

        // After a successful add, the list screen does not reload. It finishes with RESULT_OK and
        // the new address, just as if that address had been picked.
        returnResult(edit, manage);
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        Intent chosen = shadowOf(manage).getResultIntent();
        assertEquals(9, chosen.getIntExtra("shippingAddressId", -1));
        assertEquals("广东省深圳市南山区科技园8号", chosen.getStringExtra("shippingAddress"));
    }

    @Test
    public void anAddressIsPickedEditedOrDeleted() {
        AddressManageActivity manage = open(-1);
        // Tapping row 1 (WORK) finishes the list with that row's id 2 and its full address text.
        tap(manage, 1);
        assertTrue(manage.isFinishing());
        assertEquals(2, shadowOf(manage).getResultIntent().getIntExtra("shippingAddressId", -1));
        assertEquals("上海市上海市黄浦区南京路3号", shadowOf(manage).getResultIntent().getStringExtra("shippingAddress"));

        // A new list screen is opened because the first one has already finished.
        AddressManageActivity again = open(-1);
        adapterRow(again, 1).findViewById(R.id.iv_edit).performClick();
        AddressEditActivity edit = next(again, AddressEditActivity.class);
        assertEquals("南京路3号", text(edit, R.id.et_address));
        type(edit, R.id.et_address, "南京路5号");
        server.answer(UPDATE, "{\"status\":1,\"message\":\"\",\"data\":{}}");
        click(edit, R.id.btn_add_address);
        idleUntil(edit::isFinishing);
        assertEquals("2", lastParams(UPDATE).get("id"));
        assertEquals("南京路5号", lastParams(UPDATE).get("address"));
        // The edit form keeps the address's default flag, so WORK is still sent as false.
        assertEquals("false", lastParams(UPDATE).get("isdefault"));

        AddressManageActivity third = open(-1);
        adapterRow(third, 1).findViewById(R.id.iv_edit).performClick();
        AddressEditActivity doomed = next(third, AddressEditActivity.class);
        server.answer(DELETE, "{\"status\":1,\"message\":\"\",\"data\":{}}");
        // The list is answered again before the delete, so the reload that follows has only HOME
        // in it.
        server.answer(LIST, list(HOME));
        // tv_right is the delete action of the form opened for an existing address.
        click(doomed, R.id.tv_right);
        idleUntil(doomed::isFinishing);
        assertEquals("2", lastParams(DELETE).get("id"));
        returnResult(doomed, third);
        // After a delete, the list screen reloads and stays open, unlike after an add.
        idleUntil(() -> third.findViewById(R.id.listview).getVisibility() == View.VISIBLE
                && ((android.widget.ListView) third.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        assertFalse(third.isFinishing());
    }

    @Test
    public void theFormChecksComeInOrderAndTheListKeepsOneToFiveAddresses() {
        server.answer(LIST, list());
        AddressManageActivity empty = start(AddressManageActivity.class, new Intent());
        // With no addresses, the hint gives the allowed range.
        idleUntil(() -> "请添加1~5个收货地址".equals(text(empty, R.id.tv_hint)));
        click(empty, R.id.btn_add_address);
        AddressEditActivity first = next(empty, AddressEditActivity.class);
        // For the first address, the default toggle and the delete action are hidden.
        assertEquals(View.GONE, first.findViewById(R.id.ll_choice).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_right).getVisibility());

        int adds = server.requests(ADD).size();
        // Each step fills one more field, presses add, and expects the toast for the first check
        // that still fails. Name comes first, then phone, region and address. A phone of
        // 12345678901 still gets the phone toast, so the format is checked, not only whether the
        // field is filled.
        String[][] steps = {{"", "请输入名字"}, {"name", "请输入正确的电话号码"}, {"badPhone", "请输入正确的电话号码"},
                {"phone", "请选择地区"}, {"region", "请输入地址"}};
        for (String[] step : steps) {
            switch (step[0]) {
                case "name": type(first, R.id.et_name, "王五"); break;
                case "badPhone": type(first, R.id.et_phone, "12345678901"); break;
                case "phone": type(first, R.id.et_phone, "13700000003"); break;
                case "region": pickRegion(first, 0, 0, 0); break;
                default: break;
            }
            click(first, R.id.btn_add_address);
            // step[0] is the assertion message, so a failure names the step.
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        // No invalid step reached the server.
        assertEquals(adds, server.requests(ADD).size());

        type(first, R.id.et_address, "王府井1号");
        // A refused add shows the server's message as a toast and leaves the form open.
        server.answer(ADD, "{\"status\":0,\"message\":\"地址已满\"}");
        click(first, R.id.btn_add_address);
        idleUntil(() -> "地址已满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.isFinishing());
        // Even with the toggle hidden, the first address is sent as the default.
        assertEquals("true", lastParams(ADD).get("isdefault"));

        // Five rows, repeats allowed, hide the add button.
        server.answer(LIST, list(HOME, WORK, HOME, WORK, HOME));
        AddressManageActivity full = open(-1);
        assertEquals(View.GONE, full.findViewById(R.id.btn_add_address).getVisibility());
    }

    /**
     * The list view turns visible only when loading is done. chosenId is passed as the
     * shippingAddressId extra.
     */
    private static AddressManageActivity open(int chosenId) {
        AddressManageActivity manage = start(AddressManageActivity.class, new Intent().putExtra("shippingAddressId", chosenId));
        idleUntil(() -> manage.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        return manage;
    }

    /** Opens the region screen from the form and taps a province, a city and an area. */
    private static void pickRegion(AddressEditActivity edit, int province, int city, int area) {
        click(edit, R.id.tv_region);
        RegionListActivity region = next(edit, RegionListActivity.class);
        tap(region, province);
        tap(region, city);
        tap(region, area);
        // Hands the region screen's result to the form, just as the first test does by hand.
        returnResult(region, edit);
    }

    /**
     * Wraps the given address objects as data.list in a success answer. With no arguments, the
     * list is empty.
     */
    private static String list(String... addresses) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[" + String.join(",", addresses) + "]}}";
    }
}
