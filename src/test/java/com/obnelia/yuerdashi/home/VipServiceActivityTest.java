/*
 * Robolectric tests for the VIP pages, which are WebViews whose links use a custom scheme handled
 * by the WebViewClient. Setup resets the PayTask stub and stubs the order, order-pay and Alipay
 * endpoints. pageLoaded fakes the start and finish callbacks of a page load, and tapLink feeds a
 * link to shouldOverrideUrlLoading. Tests follow a list link to the goods page, then buy there and
 * pay, and also cover login gating, a refusal, the phone dialog and the error hint.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The VIP service pages: a web list whose links open a goods page, where the goods are bought. */
public class VipServiceActivityTest extends AppTest {

    /**
     * Placeholder pages. Only the loaded URL and its cookie are checked, and nothing is fetched.
     */
    private static final String LIST_URL = "http://m.parenting.example/vip/list";
    private static final String GOODS_URL = "http://m.parenting.example/vip/goods?id=12";

    @Before
    public void answers() {
        PayTask.testSetResult(null);
        PayTask.testSetAccount(true);
        server.answer(pathOf(UserInterface.SUBMIT_CHILD_VIP_ORDER), "{\"status\":1,\"data\":{\"orderId\":93}}");
        // consultType 14 and the goods title fill the common pay page.
        server.answer(pathOf(UserInterface.GET_ORDER_PAY), "{\"status\":1,\"data\":{\"orderId\":93,\"orderState\":1,\"consultType\":14,"
                + "\"goodsTitle\":\"儿童会员年卡\",\"goodsPrice\":365}}");
        server.answer(pathOf(UserInterface.PAY_BY_ALI), "{\"status\":1,\"data\":{\"partner\":\"p1\",\"seller\":\"s1\","
                + "\"outTradeNo\":\"T93\",\"subject\":\"会员\",\"body\":\"会员\",\"totalFee\":\"365\",\"notifyUrl\":\"http://n.example/\"}}");
    }

    @Test
    public void aServiceFromTheListIsOpenedBoughtAndLeftUnpaid() {
        logIn(5);
        VipServiceActivity list = start(VipServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VipServiceActivity.class).putExtra("url", LIST_URL));
        WebView listPage = (WebView) list.findViewById(R.id.webView);
        assertEquals(LIST_URL, shadowOf(listPage).getLastLoadedUrl());
        // After logIn(5) the page URL gets a cookie carrying that user's token.
        assertEquals("token=tk5", CookieManager.getInstance().getCookie(LIST_URL));
        assertEquals("VIP服务", text(list, R.id.tv_title));
        // The page stays hidden until its load finishes, so pageLoaded must run before the
        // visibility check.
        pageLoaded(listPage);
        assertEquals(View.VISIBLE, listPage.getVisibility());

        // the page's link to a service names its id and its page
        assertTrue(tapLink(listPage, "parentingmaster4user://vipList/12?a=1&b=2&c=3&url=" + java.net.URLEncoder.encode(GOODS_URL)));
        // The vipList link carries the id 12 in its path and an encoded goods URL in its url
        // parameter, which becomes the goods page's loaded URL.
        VipServiceDetailsActivity goods = next(list, VipServiceDetailsActivity.class);
        WebView goodsPage = (WebView) goods.findViewById(R.id.webView);
        assertEquals(GOODS_URL, shadowOf(goodsPage).getLastLoadedUrl());
        assertEquals("商品详情", text(goods, R.id.tv_title));
        pageLoaded(goodsPage);

        // A buyGoods link submits an order for the id in its path, 12 here.
        assertTrue(tapLink(goodsPage, "parentingmaster4user://buyGoods/12"));
        // The order is submitted asynchronously, so the test waits for the pay page to be started.
        idleUntil(() -> shadowOf(goods).peekNextStartedActivity() != null);
        assertEquals("12", lastParams(pathOf(UserInterface.SUBMIT_CHILD_VIP_ORDER)).get("id"));
        CommonPayActivity pay = next(goods, CommonPayActivity.class);
        idleUntil(() -> pay.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("93", lastParams(pathOf(UserInterface.GET_ORDER_PAY)).get("orderId"));
        // The pay page shows the title from GET_ORDER_PAY for order 93.
        assertEquals("儿童会员年卡", text(pay, R.id.tv_goods));

        click(pay, R.id.ll_alipay);
        click(pay, R.id.btn_submit);
        // Polls until pay info containing T93 reaches PayTask.
        idleUntil(() -> PayTask.testLastPayInfo() != null && PayTask.testLastPayInfo().contains("T93"));
        idle(300);
        // With PayTask's result set to null, the pay page stays open and starts nothing.
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void buyingNeedsLoginAndShowsARefusal() {
        AccountUtils.logout(RuntimeEnvironment.getApplication());
        VipServiceDetailsActivity goods = openGoods();
        WebView page = (WebView) goods.findViewById(R.id.webView);
        int before = server.requests(pathOf(UserInterface.SUBMIT_CHILD_VIP_ORDER)).size();
        // Logged out, a buy link opens login and submits nothing.
        tapLink(page, "parentingmaster4user://buyGoods/12");
        next(goods, LoginActivity.class);
        assertEquals(before, server.requests(pathOf(UserInterface.SUBMIT_CHILD_VIP_ORDER)).size());

        logIn(5);
        // The refusal is stubbed after logging in, so the second tap reaches the server and gets
        // it.
        server.answer(pathOf(UserInterface.SUBMIT_CHILD_VIP_ORDER), "{\"status\":0,\"message\":\"该服务已下架\"}");
        tapLink(page, "parentingmaster4user://buyGoods/12");
        idleUntil(() -> "该服务已下架".equals(niftyMessage()));
        assertNull(shadowOf(goods).getNextStartedActivity());
    }

    @Test
    public void theServicePhoneIsCalledAndAFailedPageOffersRetry() {
        VipServiceDetailsActivity goods = openGoods();
        WebView page = (WebView) goods.findViewById(R.id.webView);
        // The number comes from the path and workTime from the query, URL-encoded.
        assertTrue(tapLink(page, "parentingmaster4user://contactCS/4008001234?workTime=9%3A00-18%3A00"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the number and the decoded working hours on a second line.
        assertEquals("4008001234\n（上班时间：9:00-18:00）", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming opens the dialer with the number, not a direct call.
        Intent dial = shadowOf(goods).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Error reported between start and finish, the order WebView uses. After the finish the
        // page stays hidden and the hint view shows.
        client.onPageStarted(page, GOODS_URL, null);
        client.onReceivedError(page, -2, "offline", GOODS_URL);
        client.onPageFinished(page, GOODS_URL);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, goods.findViewById(R.id.ll_hint_view).getVisibility());
    }

    private static VipServiceDetailsActivity openGoods() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipServiceDetailsActivity.class);
        intent.putExtra("id", 12);
        intent.putExtra("url", GOODS_URL);
        VipServiceDetailsActivity goods = start(VipServiceDetailsActivity.class, intent);
        // Fakes the goods page's load so it is ready for links.
        pageLoaded((WebView) goods.findViewById(R.id.webView));
        return goods;
    }

    /** The web page finished loading, as the WebView reports it. */
    private static void pageLoaded(WebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Replays the callbacks for the URL the view last loaded.
        String url = shadowOf(page).getLastLoadedUrl();
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        idle(100);
    }

    /** The user taps a link in the page: the WebView asks its client first. */
    private static boolean tapLink(WebView page, String url) {
        // True means the client took the link itself and the WebView does not navigate to it.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle(100);
        return handled;
    }
}
