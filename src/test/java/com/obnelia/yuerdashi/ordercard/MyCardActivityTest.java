/*
 * Tests the card wallet. The list loads the current cards with type 1, page 0. Adding a card goes
 * from the wallet to a number screen and then a password screen, each handing its result back
 * through receiveResult. The wallet then reloads without adding a second expired-cards footer. A
 * card row opens its details, and booking from there opens the expert. The second test checks that
 * a refused number or password clears the grid input. The third opens the rules page and the
 * expired list, which asks for type 2.
 */
package com.obnelia.yuerdashi.ordercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The card wallet: the user's cards, adding one by number and password, a card's details, the expired ones. */
public class MyCardActivityTest extends AppTest {

    /**
     * Card list path, read with type 1 for current cards and type 2 for expired ones.
     */
    private static final String CARDS = pathOf(UserInterface.MY_RESERVED_CARD);
    /**
     * Path that checks a card number before the password step.
     */
    private static final String VALIDATE = pathOf(UserInterface.VALIDATE_CARD_NUM);
    /**
     * Path that adds a card by number and password.
     */
    private static final String ADD = pathOf(UserInterface.ADD_CARD);
    /**
     * Path that supplies a card's details screen.
     */
    private static final String DETAIL = pathOf(UserInterface.CARD_DETAIL);
    /**
     * Card 41, with money 50 shown as ￥50.00 and its name and number joined into the row title.
     */
    private static final String CARD_1 = "{\"cardId\":41,\"cardType\":2,\"cardName\":\"王医生见面卡\",\"cardNum\":\"880001\","
            + "\"cardMoney\":50,\"cardDesc\":\"仅限王医生\",\"cardExpiry\":\"2099-12-31\"}";
    private static final String CARD_2 = "{\"cardId\":42,\"cardType\":1,\"cardName\":\"现金卡\",\"cardNum\":\"880002\","
            + "\"cardMoney\":100,\"cardDesc\":\"全场通用\",\"cardExpiry\":\"2099-12-31\"}";

    @Test
    public void aCardIsAddedByNumberAndPasswordAndACardOpensItsDetails() {
        // isHasExpire true in the reply, which the wallet reads along with the rows.
        server.answer(CARDS, cards(true, CARD_1));
        server.answer(VALIDATE, "{\"status\":1,\"message\":\"\"}");
        server.answer(ADD, "{\"status\":1,\"message\":\"\"}");
        MyCardActivity wallet = start(MyCardActivity.class, new Intent());
        ListView list = (ListView) wallet.findViewById(R.id.lv_reserved_card);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The first load asks for current cards (type 1) from page 0.
        assertEquals("1", lastParams(CARDS).get("type"));
        assertEquals("0", lastParams(CARDS).get("page"));
        assertEquals("我的预约卡", text(wallet.findViewById(R.id.tv_title)));
        // The row title is the card name and number joined by a full-width colon.
        assertEquals("王医生见面卡：880001", text(row(list, 0).findViewById(R.id.tv_reserved_card_title)));
        assertEquals("￥50.00", text(row(list, 0).findViewById(R.id.tv_reserved_card_price)));

        // Remembered so the reload below can be checked for a duplicated expired-cards footer.
        int footers = list.getFooterViewsCount();
        // add a card: its number, then its password
        wallet.findViewById(R.id.tv_add_card).performClick();
        // Kept to hand the add screen's result back to the wallet later.
        Intent addAsked = shadowOf(wallet).peekNextStartedActivity();
        AddOrderCardActivity add = next(wallet, AddOrderCardActivity.class);
        assertEquals("添加预约卡", text(add.findViewById(R.id.tv_title)));
        // Six digits make the number screen check the card on its own, without a submit tap, and
        // then open the password screen.
        typeGrid(add, R.id.gpv_card_num, "880002");
        idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals("880002", lastParams(VALIDATE).get("cardNum"));
        // Kept to hand the password screen's result back to the number screen.
        Intent validateAsked = shadowOf(add).peekNextStartedActivity();
        OrderCardValidateActivity validate = next(add, OrderCardValidateActivity.class);
        typeGrid(validate, R.id.gpv_card_password, "123456");
        // Six password digits send the add request on their own, and a success shows 充值成功 in the
        // hint.
        idleUntil(() -> "充值成功".equals(text(validate.findViewById(R.id.tv_hint))));
        Map<String, String> sent = lastParams(ADD);
        assertEquals("880002", sent.get("cardNum"));
        // As in the institution card payment, six digits 123456 go out as this 32-hex-digit value,
        // not as typed.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", sent.get("cardPwd"));
        // The password screen finishes only some time after its success hint, so the test idles
        // before checking.
        idle(2000);
        assertTrue(validate.isFinishing());
        // The number screen gets the password screen's own result code and must finish after the
        // success.
        shadowOf(add).receiveResult(validateAsked, shadowOf(validate).getResultCode(), null);
        assertTrue(add.isFinishing());

        // back in the wallet, the list is read again
        server.answer(CARDS, cards(true, CARD_1 + "," + CARD_2));
        // Handing the add screen's result to the wallet makes it load the list again, now with two
        // cards.
        shadowOf(wallet).receiveResult(addAsked, shadowOf(add).getResultCode(), null);
        // The adapter also counts the header and footer rows, so a count above 3 shows that the
        // second card has arrived.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 3);
        idle(100);
        // the expired-cards entry stays a single row
        assertEquals(footers, list.getFooterViewsCount());
        assertEquals("现金卡：880002", text(row(list, 1).findViewById(R.id.tv_reserved_card_title)));

        // a card's details, and booking with it
        server.answer(DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"cardId\":41,\"cardName\":\"王医生见面卡\",\"cardMoney\":50,"
                + "\"multiId\":11,\"multiName\":\"王医生\",\"position\":\"主任医师\",\"isExpert\":true,\"cardDesc\":\"仅限王医生\","
                + "\"cardExpiry\":\"2099-12-31\",\"cardDetail\":\"可抵扣见面咨询费\"}}");
        // The position is offset by the header count so that row 0 maps to the first card.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        OrderCardDetailActivity detail = next(wallet, OrderCardDetailActivity.class);
        idleUntil(() -> "王医生".equals(text(detail.findViewById(R.id.tv_name))));
        // The details screen asks for the tapped card's id.
        assertEquals("41", lastParams(DETAIL).get("cardId"));
        assertEquals("￥50.00", text(detail.findViewById(R.id.tv_card_money)));
        assertEquals("可抵扣见面咨询费", text(detail.findViewById(R.id.tv_use_detail)));
        click(detail, R.id.btn_book);
        // The card's multiId 11 becomes the expert screen's "id" extra.
        assertEquals(11, next(detail, ExpertDetailActivity.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void aWrongNumberOrPasswordIsClearedForAnotherTry() {
        // A refusal of the card number, whose message appears in a dialog.
        server.answer(VALIDATE, "{\"status\":0,\"message\":\"卡号不存在\"}");
        AddOrderCardActivity add = start(AddOrderCardActivity.class, new Intent());
        typeGrid(add, R.id.gpv_card_num, "999999");
        // The dialog opens after the reply, so the test waits until it is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("卡号不存在", text(refused.findViewById(R.id.nifty_message)));
        // Confirming the dialog clears the digits so the number can be typed again.
        refused.findViewById(R.id.nifty_button1).performClick();
        idle(100);
        assertEquals("", gridInput(add, R.id.gpv_card_num).getText().toString());

        server.answer(ADD, "{\"status\":0,\"message\":\"密码错误\"}");
        // Opens the password screen directly, with the card number as the "num" extra.
        OrderCardValidateActivity validate = start(OrderCardValidateActivity.class, new Intent().putExtra("num", "880002"));
        typeGrid(validate, R.id.gpv_card_password, "000000");
        idleUntil(() -> "密码错误".equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message))));
        // A refused password is cleared too, and the screen stays open for another try.
        assertEquals("", gridInput(validate, R.id.gpv_card_password).getText().toString());
        assertFalse(validate.isFinishing());
        // Closing without a successful add finishes the screen with RESULT_CANCELED.
        click(validate, R.id.iv_close);
        assertTrue(validate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(validate).getResultCode());
    }

    @Test
    public void theRulesAndTheExpiredCardsOpenFromTheWallet() {
        server.answer(CARDS, cards(true, CARD_1));
        MyCardActivity wallet = start(MyCardActivity.class, new Intent());
        ListView list = (ListView) wallet.findViewById(R.id.lv_reserved_card);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("使用规则", text(wallet.findViewById(R.id.tv_right)));
        click(wallet, R.id.tv_right);
        BaseWebViewActivity rules = next(wallet, BaseWebViewActivity.class);
        // The rules page opens with UserInterface.REGULATION as its url.
        assertEquals(UserInterface.REGULATION, rules.getIntent().getStringExtra("url"));

        // An empty list reply, used for the expired cards.
        server.answer(CARDS, cards(false, ""));
        wallet.findViewById(R.id.tv_expire).performClick();
        PastReservedCardActivity past = next(wallet, PastReservedCardActivity.class);
        // An empty expired list shows 暂无预约卡 in the hint view.
        idleUntil(() -> "暂无预约卡".equals(text(past.findViewById(R.id.tv_hint))));
        assertEquals("2", lastParams(CARDS).get("type"));
    }

    /**
     * Builds a single-page list reply (page 0 of totalPage 1) whose list holds the given
     * comma-joined card objects; an empty string gives an empty list.
     */
    private static String cards(boolean hasExpired, String rows) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"isHasExpire\":" + hasExpired
                + ",\"list\":[" + rows + "]}}";
    }

    /** The user types into the grid, which keeps its digits in a hidden field. */
    private static void typeGrid(Activity screen, int id, String digits) {
        // Setting the hidden field's text takes the place of typing the digits one by one.
        gridInput(screen, id).setText(digits);
        // The short idle lets work started by the new text, such as a request, get going before
        // the caller waits.
        idle(100);
    }

    private static EditText gridInput(Activity screen, int id) {
        // The grid's first child is taken to be its hidden EditText; the cast throws
        // ClassCastException if it is not.
        return (EditText) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
    }
}
