/*
 * Tests the member screen's QR scan. scan grants the camera permission, taps the scan button,
 * feeds QRCodeScanActivity a synthetic NV21 frame encoding the given text, and hands the scanner's
 * result back to MemberManageActivity. A JSON code of type 1 or 3 leads to a QRCODE lookup and a
 * dialog whose buttons post to AUTH. Type 2 opens CommonPayActivity for that order, and plain text
 * gets a toast. loggedIn answers the family list empty, and its request count shows the list
 * reloading after a confirmation.
 */
package com.obnelia.yuerdashi.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.zxing.camera.QRCodeScanActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code from the member screen: confirm a member's identity, or pay an order. */
public class MemberManageActivityScanTest extends AppTest {

    private static final String LIST = "/v3/ChildCareUser/GetFamilyMemberList";
    private static final String QRCODE = "/api/getQRCodeInfo";
    private static final String AUTH = "/v3/ChildCareUser/TmrIdentityAuth";
    private static final String ORDER_PAY = "/v3/ChildCareUser/GetTradeDetailForPay";
    /** The preview size of Robolectric's camera. */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    @Before
    public void loggedIn() {
        logIn(7);
        server.answer(LIST, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":[]}}");
    }

    @Test
    public void scannedMemberCodeIsConfirmedByTheUser() {
        server.answer(QRCODE, "{\"status\":1,\"message\":\"\",\"data\":{\"title\":\"身份确认\",\"name\":\"张三\","
                + "\"gender\":1,\"content\":\"申请查看您的体温记录\",\"memberId\":31}}");
        server.answer(AUTH, "{\"status\":1,\"message\":\"已确认\",\"data\":{}}");
        MemberManageActivity manage = start(MemberManageActivity.class, new Intent());
        // Counted after start, so the final wait passes only on a reload caused by the
        // confirmation.
        int loads = server.requests(LIST).size();

        scan(manage, "{\"type\":1,\"id\":30}");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("1", lastParams(QRCODE).get("type"));
        assertEquals("30", lastParams(QRCODE).get("id"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message joins name, gender and content; gender 1 shows as 男.
        assertEquals("张三，男，申请查看您的体温记录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("身份确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("身份错误", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "已确认".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming sends the memberId from the lookup answer, 31, not the scanned id 30, with
        // type 1.
        assertEquals("31", lastParams(AUTH).get("memberid"));
        assertEquals("1", lastParams(AUTH).get("type"));
        idleUntil(() -> server.requests(LIST).size() > loads);
    }

    @Test
    public void scannedOrderCodeOpensItsPayment() {
        MemberManageActivity manage = start(MemberManageActivity.class, new Intent());
        scan(manage, "{\"type\":2,\"id\":501}");

        CommonPayActivity pay = next(manage, CommonPayActivity.class);
        // The pay screen requests its order with the scanned id 501 as orderId.
        idleUntil(() -> !server.requests(ORDER_PAY).isEmpty());
        assertEquals("501", lastParams(ORDER_PAY).get("orderId"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void unknownCodesRefusedInfoAndRejectedIdentity() {
        MemberManageActivity manage = start(MemberManageActivity.class, new Intent());
        // Text that is not this JSON form is answered with the unsupported-code toast, which the
        // test checks without waiting.
        scan(manage, "http://other.example/page");
        assertEquals("暂不支持该二维码", ShadowToast.getTextOfLatestToast());

        // On status 0 the server's message is shown as the toast.
        server.answer(QRCODE, "{\"status\":0,\"message\":\"二维码已过期\"}");
        scan(manage, "{\"type\":1,\"id\":30}");
        idleUntil(() -> "二维码已过期".equals(ShadowToast.getTextOfLatestToast()));

        server.answer(QRCODE, "{\"status\":1,\"message\":\"\",\"data\":{\"title\":\"身份确认\",\"name\":\"李四\","
                + "\"gender\":2,\"content\":\"\",\"memberId\":32}}");
        server.answer(AUTH, "{\"status\":1,\"message\":\"已拒绝\",\"data\":{}}");
        scan(manage, "{\"type\":3,\"id\":40}");
        // The wait also checks the message text, so it passes only for the dialog about member 李四.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString().startsWith("李四，女"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("32", lastParams(AUTH).get("memberid"));
        assertEquals("0", lastParams(AUTH).get("type"));
    }

    /**
     * The user taps the scan button and holds a QR code with this text before the camera: the
     * camera, once its surface is there, hands the scanner a preview frame (NV21) showing the code,
     * and the scanner hands its text back.
     */
    private static void scan(MemberManageActivity manage, String text) {
        // Clears the last dialog, so waits on getLatestAlertDialog see only one opened by this
        // scan.
        ShadowAlertDialog.reset();
        // Granted before the tap so the scan button can go straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(manage, R.id.img_right);
        QRCodeScanActivity scanner = next(manage, QRCodeScanActivity.class);
        // Called by hand to play the preview surface appearing before any frame arrives.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.sv_preview)).getHolder());
        // The camera argument is null, so the scanner must decode from the bytes alone; it is then
        // expected to finish with its result.
        scanner.onPreviewFrame(frame(text, PREVIEW_WIDTH, PREVIEW_HEIGHT), null);
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result code and intent to the member screen, as returning from
        // the scanner would.
        shadowOf(manage).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle(100);
    }

    private static byte[] frame(String text, int width, int height) {
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        // NV21 holds a full-size Y plane and a quarter-size interleaved VU plane: 640×480 gives
        // 307200 + 153600 = 460800 bytes. Filling everything with 128 leaves chroma neutral, so
        // the frame is grey-scale.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the Y plane is written, at y*width+x: set modules get dark luma 16 and
                // unset ones light luma 235.
                nv21[y * width + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
            }
        }
        return nv21;
    }
}
