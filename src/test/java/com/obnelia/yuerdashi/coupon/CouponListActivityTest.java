/*
 * Drives CouponListActivity against the fake server from AppTest, answering the coupon-list path
 * with canned JSON. It then checks both the rows drawn and the parameters sent. Each test first
 * logs in user 51, so requests carry that user's token. The second test covers an empty list, then
 * a status of -1, which shows the server's message in a dialog and ends the login.
 */
package com.obnelia.yuerdashi.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The user's coupons, and what the screen shows when there are none or the server can't be reached. */
public class CouponListActivityTest extends AppTest {

    /**
     * The fake server matches answers on this path, so each answer must be registered before the
     * activity that requests it starts.
     */
    private static final String COUPONS = "/v3/ChildCareUser/ListCoupon";

    @Before
    public void logIn() {
        // The first test expects the token "tk51" to come from this login.
        logIn(51);
    }

    @Test
    public void myCouponsAreListed() {
        server.answer(COUPONS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"couponId\":1,\"title\":\"专家咨询券\",\"couponValue\":20.0,\"moneyOff\":\"满100可用\","
                + "\"moneyTips\":\"¥20\",\"useLimits\":\"限图文咨询\",\"endTime\":\"2030-01-31\"},"
                + "{\"couponId\":2,\"title\":\"新人券\",\"couponValue\":10.0,\"moneyTips\":\"¥10\","
                + "\"endTime\":\"2030-02-28\"}]}}");
        CouponListActivity coupons = start(CouponListActivity.class, new Intent());
        ListView list = coupons.findViewById(R.id.listview);
        // Waits for at least three children because child 0 is not a coupon row; the two coupons
        // sit at children 1 and 2.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() >= 3);

        Map<String, String> sent = lastParams(COUPONS);
        // The request must ask for type "1" and carry the logged-in user's token.
        assertEquals("1", sent.get("type"));
        assertEquals("tk51", sent.get("token"));
        assertEquals("优惠券", text(coupons.findViewById(R.id.tv_big_title)));
        View first = list.getChildAt(1);
        assertEquals("专家咨询券", text(first.findViewById(R.id.tv_coupon_name)));
        assertEquals("满100可用", text(first.findViewById(R.id.tv_coupon_moneyOff)));
        assertEquals("¥20", text(first.findViewById(R.id.tv_coupon_money)));
        assertEquals("限图文咨询", text(first.findViewById(R.id.tv_coupon_useLimits)));
        assertEquals("有效期至：2030-01-31", text(first.findViewById(R.id.tv_coupon_expiry)));
        // A coupon without a money-off rule or a use limit shows neither line.
        View second = list.getChildAt(2);
        assertEquals("新人券", text(second.findViewById(R.id.tv_coupon_name)));
        // Missing fields hide their lines with GONE rather than showing empty text.
        assertEquals(View.GONE, second.findViewById(R.id.tv_coupon_moneyOff).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_coupon_useLimits).getVisibility());
    }

    @Test
    public void noCouponsSaysSoAndAnExpiredLoginLogsOut() {
        EnvUtil.isShowDialog = false;
        server.answer(COUPONS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[]}}");
        CouponListActivity coupons = start(CouponListActivity.class, new Intent());
        TextView hint = coupons.findViewById(R.id.tv_hint);
        // The response arrives asynchronously, so the test waits for the hint text; an empty list
        // shows it and hides the list.
        idleUntil(() -> "暂无优惠券".equals(text(hint)));
        assertEquals(View.GONE, coupons.findViewById(R.id.listview).getVisibility());

        // A status of -1 is answered with the message shown verbatim in the dialog and the account
        // logged out, as the next two assertions check.
        server.answer(COUPONS, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        CouponListActivity expired = start(CouponListActivity.class, new Intent());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("登录已过期，请重新登录", text(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message)));
        assertFalse(AccountUtils.isLogin(expired));
    }
}
