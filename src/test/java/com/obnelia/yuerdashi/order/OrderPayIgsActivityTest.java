/*
 * Runs the talent-test payment screen against canned server replies. The order details reply fills
 * the screen. The test then tries to submit with a printed report but no chosen delivery address.
 * It switches to institution-card payment and checks the card dialog's input check and the request
 * that dialog sends. The card endpoint answers with a refusal, so the screen must show the
 * server's message in an alert and stay open.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying for a talent test: a printed report needs an address, and an institution card pays instead of the bank. */
public class OrderPayIgsActivityTest extends AppTest {

    /**
     * Card payment path, used both for the canned refusal and for reading back the parameters the
     * screen sent.
     */
    private static final String CARD = pathOf(UserInterface.PAY_BY_CARD_PAYMENT);

    @Test
    public void aPrintedReportNeedsAnAddressAndTheInstitutionCardNeedsItsNumberAndPassword() {
        // The details carry addressID 3, which the card request later repeats. With this reply the
        // coupon row reads 可用.
        server.answer(OrderPayActivityTest.DETAILS, "{\"status\":1,\"message\":\"\",\"data\":{\"orderId\":801,\"orderState\":1,"
                + "\"IGSOrderState\":1,\"consultType\":7,\"cost\":\"300\",\"orderInfo\":\"天赋测评（电话）\",\"couponId\":-8888,"
                + "\"addressID\":3,\"expert\":{\"expertId\":21,\"expertName\":\"赵老师\"}}}");
        // A reply with status 2 and a message is expected to end in an alert showing that message,
        // not in a finished screen.
        server.answer(CARD, "{\"status\":2,\"message\":\"机构卡余额不足\"}");
        OrderPayIgsActivity pay = start(OrderPayIgsActivity.class,
                new Intent().putExtra("orderId", "801").putExtra("ConsultType", 7));
        // The scroll view turns visible only once the details have loaded, so the asserts below
        // run after the reply.
        idleUntil(() -> pay.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("801", lastParams(OrderPayActivityTest.DETAILS).get("orderId"));
        assertEquals("天赋测评（电话）", text(pay.findViewById(R.id.tv_expert_type)));
        assertEquals("可用", text(pay.findViewById(R.id.tv_coupon_money)));

        ((CompoundButton) pay.findViewById(R.id.switchCompat)).setChecked(true);
        // With the report switch on and no address picked, submit stops at this toast before any
        // card dialog appears.
        click(pay, R.id.btn_submit);
        assertEquals("请选择收货信息", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) pay.findViewById(R.id.switchCompat)).setChecked(false);

        // the institution card pays the whole price: no coupon or card applies
        click(pay, R.id.ll_cardpay);
        // Choosing the institution card hides the discount row, because the card pays the whole
        // price.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_discount).getVisibility());
        click(pay, R.id.btn_submit);
        Dialog card = ShadowDialog.getLatestDialog();
        // Confirming with an empty number and password is refused by a toast, without a request.
        card.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入正确的机构卡卡号和密码", ShadowToast.getTextOfLatestToast());
        ((TextView) card.findViewById(R.id.et_card)).setText("JG0001");
        ((TextView) card.findViewById(R.id.et_pwd)).setText(" 123456 ");
        card.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("机构卡余额不足", org.robolectric.Shadows.shadowOf(refused).getMessage().toString());
        Map<String, String> sent = lastParams(CARD);
        assertEquals("801", sent.get("orderId"));
        assertEquals("JG0001", sent.get("institutionsCardNumber"));
        // The password is not sent as typed, spaces included; the request carries this
        // 32-hex-digit value instead.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", sent.get("institutionsCardPassword"));
        assertEquals("3", sent.get("addressID"));
        // printReport is 0 because the switch was turned off again before paying, while addressID
        // still comes from the order details.
        assertEquals("0", sent.get("printReport"));
        // A refused card payment leaves the screen open for another try.
        assertFalse(pay.isFinishing());
    }
}
