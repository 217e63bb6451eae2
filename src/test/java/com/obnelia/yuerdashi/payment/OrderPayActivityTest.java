/*
 * Drives order payment through the details screen, the pay screen and the coupon and cash-card
 * pickers, against the test server. Each picker is opened from OrderPayActivity. Its intent is
 * peeked first so that the picker's result code and intent can be fed back with receiveResult,
 * which is how the pay screen learns the chosen coupon or card. The totals shown are checked after
 * each change, and submit is checked for which payment request it sends or withholds. The @Before
 * answer sets an unpaid order of 50 for every test, and open starts the pay screen on it.
 */
package com.obnelia.yuerdashi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.home.ExpertAddressListActivity;
import com.obnelia.yuerdashi.order.CommonOrderDetailsActivity;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying a consult order from its details, with a coupon or a cash card taken off the price. */
public class OrderPayActivityTest extends AppTest {

    /**
     * Request paths the test server answers and counts, one per endpoint.
     */
    private static final String DETAILS = pathOf(UserInterface.GET_ORDER_DETAILS);
    private static final String PAY_INFO = pathOf(UserInterface.GET_ORDER_PAY);
    private static final String WECHAT = pathOf(UserInterface.PAY_BY_WECHAT);
    private static final String ALI = pathOf(UserInterface.PAY_BY_ALI);
    private static final String COUPONS = pathOf(UserInterface.LIST_COUPON);
    private static final String CARDS = pathOf(UserInterface.MY_RESERVED_CARD);
    /** An unpaid picture consult of 50 with a coupon to choose and a usable card; %s is more fields. */
    private static final String ORDER = "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":901,\"orderState\":1,"
            + "\"consultType\":3,\"expertName\":\"李医生\",\"position\":\"主任医师\",\"goodsTitle\":\"图文咨询\","
            + "\"goodsPrice\":50,\"couponId\":-8888,\"isUsableCard\":true,\"cardId\":0%s}}";

    /**
     * Runs before each test: logs in, clears the recorded alert dialogs so getLatestAlertDialog
     * sees only this test's, and answers pay info with the plain order.
     */
    @Before
    public void logIn() {
        logIn(8);
        ShadowAlertDialog.reset();
        server.answer(PAY_INFO, String.format(ORDER, ""));
    }

    @Test
    public void anUnpaidConsultIsOpenedFromItsDetailsAndAlipayIsNotThere() {
        server.answer(DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":901,\"orderState\":1,\"orderStateText\":\"待付款\","
                + "\"consultType\":3,\"multiTitle\":\"李医生\",\"goodsTitle\":\"图文咨询\",\"goodsPrice\":50}}");
        CommonOrderDetailsActivity details = start(CommonOrderDetailsActivity.class, new Intent().putExtra("orderId", 901));
        // The button bar appears once the details answer is applied.
        idleUntil(() -> details.findViewById(R.id.rl_button_bar).getVisibility() == View.VISIBLE);
        assertEquals("付款", text(details.findViewById(R.id.btn_right)));
        click(details, R.id.btn_right);
        // The intent is peeked, not taken, so next can still start the pay screen and the intent
        // can be matched when the result comes back.
        Intent asked = shadowOf(details).peekNextStartedActivity();
        // The details screen starts payment with from_flag 1.
        assertEquals(1, asked.getIntExtra("from_flag", -1));
        OrderPayActivity pay = next(details, OrderPayActivity.class);
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        // Pay info is requested with the order id from the details.
        assertEquals("901", lastParams(PAY_INFO).get("orderId"));
        assertEquals("支付订单", text(pay.findViewById(R.id.tv_title)));
        assertEquals("李医生 主任医师", text(pay.findViewById(R.id.tv_goods)));
        assertEquals("图文咨询", text(pay.findViewById(R.id.tv_time)));
        assertEquals("￥50.00", text(pay.findViewById(R.id.tv_price)));
        // With the plain order a coupon is offered but none is chosen, so nothing is taken off: 50
        // - 0 = 50.
        assertEquals("可用", text(pay.findViewById(R.id.tv_coupon_money)));
        assertEquals("实付款:￥50.00", text(pay.findViewById(R.id.tv_total_price)));

        // no Alipay account on the phone: nothing is asked of the server
        int before = server.requests(ALI).size();
        click(pay, R.id.ll_alipay);
        // With Alipay chosen and not installed, submit stops at the toast before any request.
        click(pay, R.id.btn_submit);
        assertEquals("您还没有安装该应用，请先安装", ShadowToast.getTextOfLatestToast());
        // The wait gives any late request time to show before the count is compared.
        idle(300);
        assertEquals(before, server.requests(ALI).size());
        assertFalse(pay.isFinishing());

        // back on the details, the order is still waiting for payment
        pay.onBackPressed();
        // Back sets RESULT_CANCELED; passing that to the details as its result shows the details
        // keep the unpaid state.
        shadowOf(details).receiveResult(asked, shadowOf(pay).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("待付款", text(details.findViewById(R.id.tv_status)));
    }

    @Test
    public void aCouponThatCoversThePriceStillAsksForTheOrderAndItStaysUnpaid() {
        server.answer(COUPONS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"couponId\":31,\"title\":\"新人券\",\"couponValue\":10,\"moneyOff\":\"满30可用\",\"endTime\":\"2099-12-31\"},"
                + "{\"couponId\":32,\"title\":\"咨询券\",\"couponValue\":50,\"moneyOff\":\"无门槛\",\"endTime\":\"2099-12-31\"}]}}");
        server.answer(WECHAT, "{\"status\":1,\"message\":\"\",\"data\":{\"partnerId\":\"p1\",\"prepayId\":\"wx901\"}}");
        OrderPayActivity pay = open();

        click(pay, R.id.ll_coupon);
        Intent asked = shadowOf(pay).peekNextStartedActivity();
        CouponSelectActivity coupons = next(pay, CouponSelectActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The coupon list is asked for with this order's consult type and id, and type 1.
        Map<String, String> sent = lastParams(COUPONS);
        assertEquals("3", sent.get("consultType"));
        assertEquals("901", sent.get("orderId"));
        assertEquals("1", sent.get("type"));
        // Row 1 is the 50 coupon without a threshold, the one that covers the whole price.
        assertEquals("咨询券", text(row(list, 1).findViewById(R.id.tv_coupon_name)));
        assertEquals("有效期至：2099-12-31", text(row(list, 1).findViewById(R.id.tv_coupon_expiry)));
        tapRow(list, 1);
        assertTrue(coupons.isFinishing());
        // The picker's result is handed to the pay screen as the system would on return.
        shadowOf(pay).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());

        // A 50 coupon on a 50 price leaves 50 - 50 = 0, and the payment-type rows are hidden.
        assertEquals("-￥50.00", text(pay.findViewById(R.id.tv_coupon_money)));
        assertEquals("-￥50.00", text(pay.findViewById(R.id.tv_coupon_discount_price)));
        assertEquals("实付款:￥0.00", text(pay.findViewById(R.id.tv_total_price)));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_payment_type).getVisibility());

        // nothing left to pay: the order is asked for although WeChat is not installed, and WeChat
        // can't take it, so the page stays unpaid
        click(pay, R.id.btn_submit);
        // Waits for the request itself, then idles so its answer is handled before the page is
        // checked.
        idleUntil(() -> !server.requests(WECHAT).isEmpty());
        idle(300);
        Map<String, String> order = lastParams(WECHAT);
        assertEquals("901", order.get("orderId"));
        // dcid carries the chosen coupon id; cardId is 0, as in the order answer.
        assertEquals("32", order.get("dcid"));
        assertEquals("0", order.get("cardId"));
        assertFalse(pay.isFinishing());
        // No activity is started after the answer, so the page is left as it was.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void theChosenCouponCanBeDroppedAndAnOrderWithoutCouponsSaysSo() {
        // Coupon 31 is already chosen with 10 off, so the total starts at 50 - 10 = 40.
        server.answer(PAY_INFO, String.format(ORDER, ",\"couponMoney\":10").replace("-8888", "31"));
        server.answer(COUPONS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"couponId\":31,\"title\":\"新人券\",\"couponValue\":10,\"endTime\":\"2099-12-31\"}]}}");
        OrderPayActivity pay = open();
        assertEquals("实付款:￥40.00", text(pay.findViewById(R.id.tv_total_price)));
        click(pay, R.id.ll_coupon);
        Intent asked = shadowOf(pay).peekNextStartedActivity();
        CouponSelectActivity coupons = next(pay, CouponSelectActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The coupon chosen before shows its check mark; tapping it asks to drop it rather than
        // choosing it again.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_choice).getVisibility());
        tapRow(list, 0);
        AlertDialog drop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定不使用优惠券？", text(drop.findViewById(R.id.message)));
        // Confirming returns a result with no coupon, so the row reads 可用 again and the total is
        // back to 50.
        drop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(coupons.isFinishing());
        shadowOf(pay).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("可用", text(pay.findViewById(R.id.tv_coupon_money)));
        assertEquals("实付款:￥50.00", text(pay.findViewById(R.id.tv_total_price)));

        // With couponId 0, the coupon row refuses with a toast and starts nothing.
        server.answer(PAY_INFO, String.format(ORDER, "").replace("-8888", "0"));
        OrderPayActivity none = open();
        click(none, R.id.ll_coupon);
        assertEquals("该订单不能使用优惠券", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void aCashCardIsTakenOffTheRestAndCanBeDropped() {
        server.answer(CARDS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"cardId\":41,\"cardName\":\"现金卡\",\"cardNum\":\"8801\",\"cardMoney\":80,\"cardDesc\":\"全场通用\","
                + "\"cardExpiry\":\"2099-12-31\"}]}}");
        OrderPayActivity pay = open();
        assertEquals("可用", text(pay.findViewById(R.id.tv_cash_card_money)));
        click(pay, R.id.ll_cash_card);
        Intent asked = shadowOf(pay).peekNextStartedActivity();
        MyReservedCardListActivity cards = next(pay, MyReservedCardListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.lv_reserved_card);
        // The wait needs a child beyond the header views, not only a visible list.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > list.getHeaderViewsCount());
        // Cards are requested for this order with type 1.
        assertEquals("901", lastParams(CARDS).get("orderId"));
        assertEquals("1", lastParams(CARDS).get("type"));
        // The title joins cardName and cardNum with a colon.
        assertEquals("现金卡:8801", text(row(list, 0).findViewById(R.id.tv_reserved_card_title)));
        assertEquals("￥80.00", text(row(list, 0).findViewById(R.id.tv_reserved_card_price)));
        tapRow(list, 0);
        assertTrue(cards.isFinishing());
        shadowOf(pay).receiveResult(asked, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        // the card is worth more than the price: it takes off only the 50 due
        assertEquals("-￥50.00", text(pay.findViewById(R.id.tv_cash_card_money)));
        // With 50 of the card used, nothing is left: 50 - 50 = 0.
        assertEquals("实付款:￥0.00", text(pay.findViewById(R.id.tv_total_price)));

        // the picked card, tapped again, is dropped after a question
        click(pay, R.id.ll_cash_card);
        MyReservedCardListActivity again = next(pay, MyReservedCardListActivity.class);
        ListView list2 = (ListView) again.findViewById(R.id.lv_reserved_card);
        idleUntil(() -> list2.getVisibility() == View.VISIBLE && list2.getChildCount() > list2.getHeaderViewsCount());
        // The card chosen before is marked in the new list.
        assertEquals(View.VISIBLE, row(list2, 0).findViewById(R.id.img_pitch_on).getVisibility());
        tapRow(list2, 0);
        Dialog drop = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消使用此现金卡？", text(drop.findViewById(R.id.nifty_message)));
        drop.findViewById(R.id.nifty_button1).performClick();
        assertTrue(again.isFinishing());
        // Dropping returns cardId -8888 instead of a card id, and with it the pay screen goes back
        // to the full 50.
        assertEquals(-8888, shadowOf(again).getResultIntent().getIntExtra("cardId", 0));
        shadowOf(pay).receiveResult(asked, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals("实付款:￥50.00", text(pay.findViewById(R.id.tv_total_price)));
    }

    @Test
    public void anOverdueOrderIsNotPaidAndAnOrderNoLongerWaitingGoesToItsDetails() {
        server.answer(PAY_INFO, String.format(ORDER, ",\"isOverdue\":true"));
        OrderPayActivity overdue = open();
        // The count is taken before submit, so any request made by submit would show as a
        // difference.
        int asked = server.requests(WECHAT).size();
        click(overdue, R.id.btn_submit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An overdue order stops at this dialog, and no WeChat request follows.
        assertEquals("订单已过期", text(dialog.findViewById(R.id.message)));
        idle(100);
        assertEquals(asked, server.requests(WECHAT).size());

        // opened from a push or the booking form (no from_flag): the details replace it
        server.answer(PAY_INFO, String.format(ORDER, "").replace("\"orderState\":1", "\"orderState\":2"));
        // With no from_flag, the pay screen finishes itself and starts the details for the same
        // order.
        OrderPayActivity paid = start(OrderPayActivity.class, new Intent().putExtra("orderId", 901));
        idleUntil(paid::isFinishing);
        assertEquals(901, next(paid, CommonOrderDetailsActivity.class).getIntent().getIntExtra("orderId", -1));
        // opened from a list or the details: it just reports back
        OrderPayActivity fromList = start(OrderPayActivity.class, new Intent().putExtra("orderId", 901).putExtra("from_flag", 2));
        idleUntil(fromList::isFinishing);
        // With from_flag 2, it finishes with RESULT_OK and starts nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(fromList).getResultCode());
        assertNull(shadowOf(fromList).getNextStartedActivity());
    }

    @Test
    public void aRemovedSlotIsRebookedAndThePayScreenShowsTheNewTime() {
        // Consult type 1 with a consult time and a 50 coupon; the time line shows consultTime
        // instead of the goods title.
        server.answer(PAY_INFO, String.format(ORDER, ",\"couponMoney\":50,\"consultTime\":\"2099-01-01 10:00\"")
                .replace("\"consultType\":3", "\"consultType\":1").replace("-8888", "32"));
        // Status 3 from WeChat is the answer that leads the pay screen to the removed-slot dialog.
        server.answer(WECHAT, "{\"status\":3,\"message\":\"排班已删除\"}");
        OrderPayActivity pay = open();
        assertEquals("2099-01-01 10:00", text(pay.findViewById(R.id.tv_time)));
        click(pay, R.id.btn_submit);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉！专家已删除此时间段的排班", text(again.findViewById(R.id.message)));
        // Confirming sends the user back to the time screen with isAgain true.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent asked = shadowOf(pay).getNextStartedActivity();
        assertEquals(ExpertAddressListActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("isAgain", false));

        // the time screen changed the order: back on the pay screen the order is read again
        server.answer(PAY_INFO, String.format(ORDER, ",\"couponMoney\":50,\"consultTime\":\"2099-03-02 09:15\"")
                .replace("\"consultType\":3", "\"consultType\":1").replace("-8888", "32"));
        // The new pay info answer is set before the result, since the screen requests it again on
        // return.
        shadowOf(pay).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("time", "2099-03-02 09:15"));
        idleUntil(() -> "2099-03-02 09:15".equals(text(pay.findViewById(R.id.tv_time))));
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheCardsStillShown() {
        server.answer(CARDS, cardPage(0, 41));
        // The card list can be opened on its own with just an order id.
        MyReservedCardListActivity cards = start(MyReservedCardListActivity.class, new Intent().putExtra("orderId", 901));
        PullToRefreshListView list = (PullToRefreshListView) cards.findViewById(R.id.lv_reserved_card);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(CARDS, cardPage(1, 42));
        loadMore(list);
        assertEquals("1", lastParams(CARDS).get("page"));

        // After a failed refresh the list stays shown and load-more goes on at page 2, so the page
        // counter was not reset.
        failedRefresh(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.answer(CARDS, cardPage(2, 43));
        loadMore(list);
        assertEquals("2", lastParams(CARDS).get("page"));
    }

    @Test
    public void aRefreshWithNoCardsLeftDropsTheCardsShown() {
        server.answer(CARDS, cardPage(0, 41));
        MyReservedCardListActivity cards = start(MyReservedCardListActivity.class,
                new Intent().putExtra("orderId", 901).putExtra("cardId", 41));
        PullToRefreshListView list = (PullToRefreshListView) cards.findViewById(R.id.lv_reserved_card);
        // Waits for the one card of page 0.
        idleUntil(() -> rowCount(list, R.id.tv_reserved_card_title) == 1);

        // An empty first page on refresh removes the card shown earlier, so the rows drop from 1
        // to 0.
        server.answer(CARDS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[]}}");
        list.refresh();
        idle(100);
        assertEquals(0, rowCount(list, R.id.tv_reserved_card_title));
    }

    /** Page of three of the cash cards, with one card of this id. */
    private static String cardPage(int page, int cardId) {
        // Builds one card per page with cardNum 88 followed by the id, e.g. 41 gives 8841;
        // totalPage 3 lets load-more run to page 2.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"cardId\":" + cardId + ",\"cardName\":\"现金卡\",\"cardNum\":\"88" + cardId + "\",\"cardMoney\":80,"
                + "\"cardDesc\":\"全场通用\",\"cardExpiry\":\"2099-12-31\"}]}}";
    }

    /**
     * Starts the pay screen with from_flag 2, as from a list, and waits for the bottom bar that
     * appears once pay info is shown.
     */
    private static OrderPayActivity open() {
        OrderPayActivity pay = start(OrderPayActivity.class, new Intent().putExtra("orderId", 901).putExtra("from_flag", 2));
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        return pay;
    }
}
