/*
 * Covers the profile screen: what it shows from the saved account and the user-info answer, a
 * nickname change through its own screen, and an avatar change by gallery pick or camera shot,
 * then crop, then upload. reset saves an account with a name, phone, stage 3 and a NIM id, and
 * scripts a user-info answer in which only QQ is bound. open builds the profile and waits for its
 * user-info request. The avatar tests drive activity results by hand through the shadow activity:
 * each intent started for a result is read back and answered with receiveResult, pick or shot
 * first, then crop.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile: bound accounts, a new nickname, and a new avatar from the gallery or the camera. */
public class ProfileActivityTest extends AppTest {

    /**
     * NICK_NAME ends with a slash, so it is scripted and read back with exactly that path.
     */
    private static final String USER_INFO = "/v3/auth/getUserInfo";
    private static final String NICK_NAME = "/v3/auth/updateusername/";
    private static final String UPLOAD = "/v3/ChildCareUser/Headportrait";

    @Before
    public void reset() {
        // The dialog flag and the NIM client are static, so they are cleared to keep a dialog or
        // login from one test out of the next.
        EnvUtil.isShowDialog = false;
        NIMClient.reset();
        // Only isQQBind is true, and both the icon checks and the bind row's extra depend on that.
        server.answer(USER_INFO, "{\"status\":1,\"message\":\"\",\"data\":{\"isWeChatBind\":false,"
                + "\"isQQBind\":true,\"isSinaBind\":false}}");
        Account account = new Account();
        account.setUserId(7);
        account.setToken("tk7");
        account.setUserName("小明妈妈");
        account.setPhone("13800000007");
        account.setGestationStage(3);
        account.setImId("im7");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    @Test
    public void theProfileShowsTheAccountAndANewNicknameIsKept() {
        server.answer(NICK_NAME, "{\"status\":1,\"message\":\"修改成功\",\"data\":{\"username\":\"豆豆妈\"}}");
        ActivityController<ProfileActivity> controller = open();
        ProfileActivity profile = controller.get();

        assertEquals("个人资料", text(profile, R.id.tv_big_title));
        assertEquals("小明妈妈", text(profile, R.id.tv_nickname));
        assertEquals("13800000007", text(profile, R.id.tv_phone));
        // Gestation stage 3 from the saved account is shown as the in-parenting label.
        assertEquals("育儿中", text(profile, R.id.tv_stage));
        // drawnResourceId reads which image resource each bind icon got, so the bound QQ icon can
        // be told apart from the two unbound ones.
        assertEquals(R.mipmap.ic_qq_binded, drawnResourceId(profile, R.id.iv_qq));
        assertEquals(R.mipmap.ic_wechat_unbind, drawnResourceId(profile, R.id.iv_wechat));
        assertEquals(R.mipmap.ic_weibo_unbind, drawnResourceId(profile, R.id.iv_weibo));

        click(profile, R.id.ll_step);
        Intent stage = shadowOf(profile).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        // jump_flag 2 is the value StageActivityTest uses for a stage screen opened from the
        // profile, where the back button is shown.
        assertEquals(2, stage.getIntExtra("jump_flag", 0));

        click(profile, R.id.ll_nickname);
        SetNicknameActivity nickname = next(profile, SetNicknameActivity.class);
        // The nickname screen opens with the current name already filled in.
        assertEquals("小明妈妈", text(nickname, R.id.et_import_nickname));
        type(nickname, R.id.et_import_nickname, "豆豆妈");
        click(nickname, R.id.btn_text);
        // The nickname screen closes only after the server accepts the name.
        idleUntil(nickname::isFinishing);

        Map<String, String> sent = lastParams(NICK_NAME);
        assertEquals("豆豆妈", sent.get("username"));
        assertEquals("tk7", sent.get("token"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("豆豆妈", AccountUtils.getLoginAccount(profile).getUserName());
        // A pause and resume makes the profile read the saved nickname again.
        controller.pause().resume();
        assertEquals("豆豆妈", text(profile, R.id.tv_nickname));
        // back from the nickname, the bind row still hands on the bound QQ account
        click(profile, R.id.rl_bind);
        // The bind row passes the bind flags from the user-info answer on to the screen it starts.
        assertTrue(shadowOf(profile).getNextStartedActivity().getBooleanExtra("isQQBind", false));
    }

    @Test
    public void aPictureFromTheGalleryOrCameraIsCroppedAndUploadedAsTheAvatar() {
        server.answer(UPLOAD, "{\"status\":1,\"message\":\"上传成功\",\"data\":{\"avatar\":\"http://img.example/a7.png\"}}");
        // The NIM client is logged in as im7 so the test can check afterwards that the uploaded
        // avatar address was also written to that user's NIM profile.
        NIMClient.getService(AuthService.class).login(new LoginInfo("im7", "imtk7"));
        ProfileActivity profile = open().get();
        ShadowActivity shadow = shadowOf(profile);

        click(profile, R.id.ll_avatar);
        // Item 1 is the gallery choice and item 0 the camera; chooseItem asserts the gallery label
        // sits at index 1, so a reordered list fails there.
        chooseItem(1); // 从相册选择
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        // The picked image has to be readable through the content resolver, so a PNG stream is
        // registered for the returned URI before the result arrives.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A gallery result leads straight to a crop request, and cropRequest checks its fixed
        // output file and size.
        Intent crop = cropRequest(shadow);

        // The crop result carries the bitmap in its data extra, which the profile then uploads.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        idleUntil(() -> "上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, String> sent = lastParams(UPLOAD);
        assertEquals("tk7", sent.get("token"));
        // The image is sent as Base64 under the parameter headerIamge, and decoding it must give a
        // non-empty byte array.
        assertTrue(Base64.decode(sent.get("headerIamge"), Base64.DEFAULT).length > 0);
        assertEquals("http://img.example/a7.png", AccountUtils.getLoginAccount(profile).getHeadIcon());
        assertEquals("http://img.example/a7.png",
                NIMClient.getService(UserService.class).getUserInfo("im7").getAvatar());
        // The progress bar is hidden again once the answer has been handled.
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());

        // A camera shot takes the same way to the cropper.
        click(profile, R.id.ll_avatar);
        chooseItem(0); // 拍照
        Intent shot = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera returns its bitmap in the data extra instead of a URI, yet it leads to the
        // same crop request.
        shadow.receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        cropRequest(shadow);
    }

    @Test
    public void anEmptyOrRefusedNicknameKeepsTheScreen() {
        server.answer(NICK_NAME, "{\"status\":0,\"message\":\"昵称已被使用\"}");
        ProfileActivity profile = open().get();
        click(profile, R.id.ll_nickname);
        SetNicknameActivity nickname = next(profile, SetNicknameActivity.class);
        // The count is taken after the nickname screen opens, so only requests caused by the
        // clicks below are compared.
        int before = server.requests(NICK_NAME).size();

        // A name of only spaces is refused as empty and nothing is sent.
        type(nickname, R.id.et_import_nickname, "   ");
        click(nickname, R.id.btn_text);
        assertEquals("输入昵称不能为空", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals(before, server.requests(NICK_NAME).size());

        type(nickname, R.id.et_import_nickname, "豆豆妈");
        click(nickname, R.id.btn_text);
        // A refusal keeps the screen open, hides its progress bar and leaves the saved name
        // unchanged.
        idleUntil(() -> "昵称已被使用".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(nickname.isFinishing());
        assertEquals(View.GONE, nickname.findViewById(R.id.progressbar).getVisibility());
        assertEquals("小明妈妈", AccountUtils.getLoginAccount(nickname).getUserName());
    }

    @Test
    public void aFailedLoadOrUploadSaysSoAndAnExpiredLoginLogsOut() {
        server.answer(USER_INFO, "{\"status\":0,\"message\":\"读取失败\"}");
        server.answer(UPLOAD, "{\"status\":0,\"message\":\"图片格式不正确\"}");
        ProfileActivity profile = open().get();
        idleUntil(() -> "读取失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a failed load the hint asks the user to tap to retry and the bind row is not
        // clickable.
        assertEquals("加载失败，点击重试", text(profile, R.id.tv_hint));
        assertFalse(profile.findViewById(R.id.rl_bind).isClickable());

        ShadowActivity shadow = shadowOf(profile);
        click(profile, R.id.ll_avatar);
        // Uploading is still possible after a failed load; the camera path is used here because it
        // needs no content-resolver stream.
        chooseItem(0);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture()));
        shadow.receiveResult(cropRequest(shadow), Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        idleUntil(() -> "图片格式不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused upload leaves the saved head icon unset.
        assertEquals("", AccountUtils.getLoginAccount(profile).getHeadIcon());

        // This is scripted after the first profile is open, so only the second opening gets the
        // expired-login status.
        server.answer(USER_INFO, "{\"status\":-1,\"message\":\"登录已过期，请重新登录\"}");
        ProfileActivity expired = open().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
        assertEquals("登录已过期，请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message)).getText().toString());
        assertFalse(AccountUtils.isLogin(expired));
    }

    private static ActivityController<ProfileActivity> open() {
        // Counts the user-info requests first and waits for a new one, so the controller is
        // returned only after the profile has asked for its data; the extra idle gives the answer
        // time to be applied.
        int before = server.requests(USER_INFO).size();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
        idleUntil(() -> server.requests(USER_INFO).size() > before);
        idle(300);
        return controller;
    }

    /** Taps one line of the "更换头像" list. */
    private static void chooseItem(int which) {
        // The avatar row opens an AlertDialog, and its list view is reached through the dialog's
        // shadow.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView items = (ListView) shadowOf(dialog).getView();
        assertEquals("从相册选择", items.getAdapter().getItem(1).toString());
        // A null view is enough here, because the dialog's item listener is given the position.
        items.performItemClick(null, which, which);
    }

    /**
     * Reads the next intent started for a result and checks that it is a crop into a fixed file
     * URI, 150 pixels wide, returning the data inline; the intent is returned so the caller can
     * answer it.
     */
    private static Intent cropRequest(ShadowActivity shadow) {
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file", crop.getData().getScheme());
        assertTrue(crop.getData().getPath().endsWith("/com.obnelia.avater/avater.png"));
        assertEquals(150, crop.getIntExtra("outputX", 0));
        assertTrue(crop.getBooleanExtra("return-data", false));
        return crop;
    }

    private static Bitmap picture() {
        // A solid 150 by 150 bitmap, the same size the crop asks for.
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    /**
     * PNG bytes of picture(), used as the stream behind the gallery URI.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
