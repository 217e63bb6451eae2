/*
 * Tests the invite screen reached from the main screen's fifth tab. logIn saves an account with
 * user id 7 and name 小明妈妈, and the share content is expected to carry that name and id. openInvite
 * taps through the main screen and returns the InviteActivity it started. One test checks the
 * share content in the intent and reads the QR code in the dialog back into the invite link with
 * ZXing. The other checks that both WeChat targets only toast when WeChat is absent and that back
 * closes the screen.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.extras.sns.model.SnsShareContent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends from the personal centre: the share picker and the QR code of the invite link. */
public class InviteActivityTest extends AppTest {

    /**
     * The id=7 in the link is the user id saved in logIn.
     */
    private static final String INVITE_URL = "http://www.parenting.example/Invitepatients/userreg.html?id=7";

    @Before
    public void logIn() {
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @Test
    public void theInviteShowsAQRCodeOfTheInviteLink() throws Exception {
        InviteActivity invite = openInvite();
        SnsShareContent content = (SnsShareContent) invite.getIntent().getSerializableExtra("SnsShareContent");
        assertEquals("育儿大师，让育儿简单", content.getTitle());
        assertEquals("小明妈妈邀请您用一款育儿软件：育儿大师，赠送10元优惠券", content.getContent());
        assertEquals(INVITE_URL, content.getWapUrl());

        click(invite, R.id.tv_qr_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView qr = (ImageView) dialog.findViewById(R.id.nifty_qrcode);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The QR bitmap is expected to be 400 px wide.
        assertEquals(400, bitmap.getWidth());
        // Decoding the pixels shows that the code holds exactly the invite link, not merely that
        // an image is shown.
        assertEquals(INVITE_URL, decode(bitmap));

        // Tapping the code closes the dialog; tapping the outside view then finishes the invite
        // screen.
        qr.performClick();
        assertFalse(dialog.isShowing());
        click(invite, R.id.outside_view);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void withoutWeChatTheShareSaysSoAndBackCloses() {
        InviteActivity invite = openInvite();
        click(invite, R.id.tv_wechat);
        assertEquals("您没有安装最新版本微信，请先下载并安装再使用分享功能！", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the second assertion sees a toast from the moments
        // button, not the one left by the first tap.
        ShadowToast.reset();
        click(invite, R.id.tv_wechat_moments);
        assertEquals("您没有安装最新版本微信，请先下载并安装再使用分享功能！", ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());
        invite.onBackPressed();
        assertTrue(invite.isFinishing());
    }

    /** Opens the "我的" tab of the main screen and taps "邀请好友". */
    private static InviteActivity openInvite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isFrist", true);
        MainActivity main = start(MainActivity.class, intent);
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(4).performClick();
        // A short idle gives the tab switch time to show its page before the content frame is
        // searched.
        idle(100);
        ViewGroup content = (ViewGroup) main.findViewById(R.id.fl_content);
        View page = null;
        // The loop keeps the last visible child of the content frame, taken as the page of the
        // chosen tab. If no child is visible, page stays null and the next line throws.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                page = content.getChildAt(i);
            }
        }
        page.findViewById(R.id.ll_invite).performClick();
        return next(main, InviteActivity.class);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Reads the pixels row by row, with the stride equal to the width. RGBLuminanceSource
        // converts them to luminance, HybridBinarizer turns that into black and white, and
        // QRCodeReader returns the text or throws if no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
