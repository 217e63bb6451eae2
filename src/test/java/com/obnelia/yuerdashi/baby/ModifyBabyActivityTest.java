package com.obnelia.yuerdashi.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.lib.WheelView;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My babies: the list, adding one (with a photo), editing, deleting, and picking one for an order. */
public class ModifyBabyActivityTest extends AppTest {

    private static final String LIST = "/v3/ChildCareUser/GetBabyList";
    private static final String ADD = "/v3/ChildCareUser/AddBaby";
    private static final String EDIT = "/v3/ChildCareUser/EditBaby";
    private static final String DELETE = "/v3/ChildCareUser/DeleteBaby";
    private static final String MING = "{\"babyId\":1,\"babyName\":\"小明\",\"gender\":1,\"birthday\":\"2015-03-08\",\"babyIcon\":\"\"}";
    private static final String HONG = "{\"babyId\":2,\"babyName\":\"小红\",\"gender\":2,\"birthday\":\"2017-06-01\",\"babyIcon\":\"\"}";
    private static final String GANG = "{\"babyId\":3,\"babyName\":\"小刚\",\"gender\":1,\"birthday\":\"2019-05-20\",\"babyIcon\":\"\"}";

    /**
     * Runs before each test, so every screen started finds a logged-in account and the two-baby
     * list answer. A test that adds, edits or deletes gives its own answer for that path.
     */
    @Before
    public void loggedIn() {
        logIn(7);
        server.answer(LIST, babies(MING, HONG));
    }

    /**
     * The form under the grid starts filled with the first baby. Cell 2, right after the two
     * babies, starts the add screen.
     */
    @Test
    public void addedBabyWithAPhotoJoinsMyBabies() {
        ModifyBabyActivity babies = open();
        assertEquals("小明", text(babies, R.id.et_baby_name));
        assertEquals("2015-03-08", text(babies, R.id.tv_birthday));

        tapCell(babies, 2);
        AddBabyActivity add = next(babies, AddBabyActivity.class);
        assertEquals("添加宝宝", text(add, R.id.tv_title));
        click(add, R.id.iv_head);
        tapChoice("从相册中选择");
        // The gallery choice only asks for an intent. The test plays the gallery by serving PNG
        // bytes for a content Uri and returning that Uri as the result data.
        Intent gallery = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/5");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo, () -> png());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        type(add, R.id.et_baby_name, "小刚");
        click(add, R.id.iv_boy);
        click(add, R.id.tv_birthday);
        pickDay(add, 2019, Calendar.MAY, 20);
        assertEquals("2019-05-20", text(add, R.id.tv_birthday));

        // The answer lists all three babies, and the account's baby count of 3 is checked below
        // against these entries.
        server.answer(ADD, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[" + MING + "," + HONG + "," + GANG + "]}}");
        click(add, R.id.tv_right);
        idleUntil(add::isFinishing);
        Map<String, String> sent = lastParams(ADD);
        assertEquals("小刚", sent.get("babyName"));
        assertEquals("1", sent.get("gender"));
        assertEquals("2019-05-20", sent.get("birthday"));
        assertFalse(sent.get("babyIcon").isEmpty());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, AccountUtils.getLoginAccount(add).getBabyCount());

        // Hands the add screen's result to the list screen as the system would. Cell 2 then holds
        // the new baby instead of the add cell.
        shadowOf(babies).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("小刚", cellName(babies, 2));
    }

    @Test
    public void editedBabyIsSavedAndADeletedOneLeavesTheList() throws Exception {
        ModifyBabyActivity babies = open();
        // Choosing cell 1 fills the form with that baby. tv_right then switches the screen to
        // editing, turning tv_left into the save button.
        tapCell(babies, 1);
        assertEquals("小红", text(babies, R.id.et_baby_name));

        click(babies, R.id.tv_right);
        assertEquals("保存", text(babies, R.id.tv_left));
        // Tapping the chosen baby again while editing takes a new photo.
        tapCell(babies, 1);
        tapChoice("拍照");
        Intent camera = shadowOf(babies).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera choice names a file in EXTRA_OUTPUT. The test writes a PNG there before
        // sending RESULT_OK with no data. Files.copy without options needs that file not to exist
        // yet.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(png(), new File(output.getPath()).toPath());
        shadowOf(babies).receiveResult(camera, Activity.RESULT_OK, null);
        type(babies, R.id.et_baby_name, "红红");
        click(babies, R.id.iv_boy);
        // The answer turns HONG into 红红 with gender 1, matching what was typed and tapped.
        server.answer(EDIT, "{\"status\":1,\"message\":\"修改成功\",\"data\":{\"list\":[" + MING + ","
                + HONG.replace("小红", "红红").replace("\"gender\":2", "\"gender\":1") + "]}}");
        click(babies, R.id.tv_left);
        idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = lastParams(EDIT);
        assertEquals("2", sent.get("babyId"));
        assertEquals("红红", sent.get("babyName"));
        assertEquals("1", sent.get("gender"));
        assertEquals("2017-06-01", sent.get("birthday"));
        // The new photo goes as image data, not as a path on the phone.
        String icon = sent.get("babyIcon");
        assertFalse(icon, icon.isEmpty() || icon.startsWith("file:"));
        assertEquals("红红", cellName(babies, 1));
        assertEquals(View.GONE, babies.findViewById(R.id.btn_del).getVisibility());

        // After a save, btn_del is hidden. Reaching it takes another cell tap and tv_right; it
        // then asks in a NiftyDialog that names the baby, and nifty_button1 confirms.
        tapCell(babies, 1);
        click(babies, R.id.tv_right);
        click(babies, R.id.btn_del);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除宝宝红红吗？", ((TextView) confirm.findViewById(R.id.nifty_message)).getText().toString());
        server.answer(DELETE, "{\"status\":1,\"message\":\"删除成功\",\"data\":{\"list\":[" + MING + "]}}");
        confirm.findViewById(R.id.nifty_button1).performClick();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", lastParams(DELETE).get("babyId"));
        // Two cells remain: the one baby left and the add cell. The form falls back to the first
        // baby, and the account's count follows the one-entry answer.
        assertEquals(2, grid(babies).getAdapter().getCount());
        assertEquals("小明", text(babies, R.id.et_baby_name));
        assertEquals(1, AccountUtils.getLoginAccount(babies).getBabyCount());
    }

    /**
     * A refused name shows a toast and keeps the screen editing with the typed text in place.
     * Tapping tv_right again cancels, hides tv_left and restores the stored name, which the cell
     * never lost.
     */
    @Test
    public void aWrongNameKeepsEditingAndCancelBringsBackTheOldName() {
        ModifyBabyActivity babies = open();
        tapCell(babies, 1);
        click(babies, R.id.tv_right);
        type(babies, R.id.et_baby_name, "Tom Lee");
        click(babies, R.id.tv_left);
        assertEquals("请填写正确的宝宝昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, babies.findViewById(R.id.tv_left).getVisibility());
        assertEquals("Tom Lee", text(babies, R.id.et_baby_name));

        click(babies, R.id.tv_right);
        assertEquals(View.GONE, babies.findViewById(R.id.tv_left).getVisibility());
        assertEquals("小红", text(babies, R.id.et_baby_name));
        assertEquals("小红", cellName(babies, 1));
    }

    @Test
    public void pickedBabyGoesBackToTheOrderForm() {
        SelectBabyActivity select = start(SelectBabyActivity.class, new Intent());
        idleUntil(() -> grid(select).getAdapter().getCount() == 2);
        assertEquals("小明", text(select, R.id.et_baby_name));

        tapCell(select, 1);
        assertEquals("2017-06-01", text(select, R.id.tv_birthday));
        // Here tv_right confirms the choice. The screen finishes with RESULT_OK and puts the
        // baby's id, name and birthday in the extras.
        click(select, R.id.tv_right);
        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(2, picked.getIntExtra("babyId", 0));
        assertEquals("小红", picked.getStringExtra("babyName"));
        assertEquals("2017-06-01", picked.getStringExtra("birthday"));
    }

    @Test
    public void addFormChecksAndARefusalKeepTheForm() {
        AddBabyActivity add = start(AddBabyActivity.class, new Intent());
        // The number of ADD requests so far. It shows at the end that none of the form's refusals
        // sent anything.
        int sent = server.requests(ADD).size();
        // Each step types a name and taps save. The toasts follow the order of the checks: empty
        // name, refused name, then missing gender.
        String[][] steps = {{"", "请填写宝宝昵称"}, {"Tom Lee", "请填写正确的宝宝昵称"}, {"小刚", "请选择宝宝性别"}};
        for (String[] step : steps) {
            type(add, R.id.et_baby_name, step[0]);
            click(add, R.id.tv_right);
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        click(add, R.id.iv_girl);
        click(add, R.id.tv_right);
        assertEquals("请选择宝宝出生日期", ShadowToast.getTextOfLatestToast());
        click(add, R.id.tv_birthday);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        // This is the first of the current month one year on, which is always after today. The
        // picker refuses it and leaves tv_birthday empty.
        pickDay(add, next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1);
        assertEquals("出生日期不能晚于今天", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.tv_birthday));
        assertEquals(sent, server.requests(ADD).size());

        click(add, R.id.tv_birthday);
        pickDay(add, 2020, Calendar.JANUARY, 1);
        // The server refuses with status 0. Its message is shown as a toast, the form stays open,
        // and the gender sent is 2 from iv_girl.
        server.answer(ADD, "{\"status\":0,\"message\":\"宝宝数量已达上限\"}");
        click(add, R.id.tv_right);
        idleUntil(() -> "宝宝数量已达上限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", lastParams(ADD).get("gender"));
        assertFalse(add.isFinishing());
    }

    /**
     * Waits for ll_container to show and for three cells: the two answered babies plus the add
     * cell.
     */
    private static ModifyBabyActivity open() {
        ModifyBabyActivity babies = start(ModifyBabyActivity.class, new Intent());
        idleUntil(() -> babies.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE
                && grid(babies).getAdapter().getCount() == 3);
        return babies;
    }

    private static String babies(String... babies) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[" + String.join(",", babies) + "]}}";
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.gv_baby);
    }

    /**
     * Builds a fresh cell view from the adapter and passes the position as the id too. This way
     * the grid's click listener runs without waiting for layout.
     */
    private static void tapCell(Activity screen, int position) {
        GridView grid = grid(screen);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Reads the name from a cell view the adapter makes fresh, so it reflects the adapter's
     * current data whether or not the cell is on screen.
     */
    private static String cellName(Activity screen, int position) {
        GridView grid = grid(screen);
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_username)).getText().toString();
    }

    /** Turns the date picker's wheels to this day and confirms. */
    private static void pickDay(Activity screen, int year, int month, int day) {
        ((WheelView) screen.findViewById(R.id.year)).setCurrentItem(year - 1900);
        ((WheelView) screen.findViewById(R.id.month)).setCurrentItem(month);
        ((WheelView) screen.findViewById(R.id.day)).setCurrentItem(day - 1);
        // The wheels are set by index. The year wheel counts from 1900, so 2019 is item 119. The
        // month uses Calendar's zero-based numbering, so MAY is item 4, and day 20 is item 19.
        click(screen, R.id.btnSubmit);
    }

    /** Taps the item with this text in the choice list of the dialog on screen. */
    private static void tapChoice(String item) {
        // The choice list is the first ListView in the latest dialog's window. Items are compared
        // to the text with equals, the first match is tapped, and an absent text fails the test.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + item);
    }

    /**
     * An 8 by 8 bitmap written as PNG. It is returned as a new stream on each call, because a
     * stream can be read through only once.
     */
    private static ByteArrayInputStream png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
