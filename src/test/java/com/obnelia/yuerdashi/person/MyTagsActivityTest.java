/*
 * Tests the interest-tag screens against canned answers: the my-tags list, its edit screen, and
 * the screen that picks from all tags grouped by title. Grids are compared through tags(), which
 * joins the names they show, and the saved choice is read from the labelStrId parameter of the
 * save request. In the edit screen, tapping a tag moves it to the end of the other grid, and
 * saving sends the owned grid in order. On the choose screen, picks are sent in the order they
 * were made, while select-all sends every tag in list order. With nothing chosen there is a toast
 * and no save request.
 */
package com.obnelia.yuerdashi.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Interest tags: my tags and editing them, and choosing tags from all of them. */
public class MyTagsActivityTest extends AppTest {

    private static final String MY_TAGS = "/v3/ChildCareUser/GetMyLabels";
    private static final String ALL_TAGS = "/v3/ChildCareUser/GetAllLabels";
    private static final String SAVE = "/v3/ChildCareUser/SaveMyLabels";

    @Before
    public void logIn() {
        // The token tk81 expected on the my-tags request comes from this login.
        logIn(81);
    }

    @Test
    public void myTagsAreShownAndEdited() {
        server.answer(MY_TAGS, "{\"status\":1,\"message\":\"\",\"data\":{"
                + "\"hasList\":[{\"labelId\":3,\"labelName\":\"早教\"},{\"labelId\":7,\"labelName\":\"营养\"}],"
                + "\"canList\":[{\"labelId\":9,\"labelName\":\"睡眠\"}]}}");
        server.answer(SAVE, "{\"status\":1,\"message\":\"保存成功\"}");
        MyTagsActivity mine = start(MyTagsActivity.class, new Intent());
        GridView owned = mine.findViewById(R.id.gv_added_tag);
        GridView others = mine.findViewById(R.id.gv_add_tag);
        // hasList fills the owned grid and canList the other grid, each in the order the server
        // sent.
        idleUntil(() -> tags(owned).equals("早教,营养") && tags(others).equals("睡眠"));
        assertEquals("tk81", lastParams(MY_TAGS).get("token"));

        assertEquals("编辑", text(mine, R.id.tv_right));
        click(mine, R.id.tv_right);
        EditTagsActivity edit = next(mine, EditTagsActivity.class);
        GridView editOwned = edit.findViewById(R.id.gv_added_tag);
        GridView editOthers = edit.findViewById(R.id.gv_add_tag);
        idleUntil(() -> tags(editOwned).equals("早教,营养") && tags(editOthers).equals("睡眠"));

        // Tapping 营养 (position 1) moves it out of the owned grid to the end of the other one, and
        // 睡眠 then moves the other way.
        tap(editOwned, 1);
        idleUntil(() -> tags(editOwned).equals("早教") && tags(editOthers).equals("睡眠,营养"));
        tap(editOthers, 0);
        idleUntil(() -> tags(editOwned).equals("早教,睡眠") && tags(editOthers).equals("营养"));
        assertEquals("完成", text(edit, R.id.tv_right));
        click(edit, R.id.tv_right);
        idleUntil(edit::isFinishing);
        // The owned grid now shows 早教 (id 3) and then 睡眠 (id 9), so labelStrId is "3,9".
        assertEquals("3,9", lastParams(SAVE).get("labelStrId"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagsChosenFromAllAreSavedAndTheMainScreenOpens() {
        server.answer(ALL_TAGS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"title\":\"成长\",\"typelist\":[{\"labelId\":3,\"labelName\":\"早教\"},{\"labelId\":9,\"labelName\":\"睡眠\"}]},"
                + "{\"title\":\"健康\",\"typelist\":[{\"labelId\":7,\"labelName\":\"营养\"}]}]}}");
        server.answer(SAVE, "{\"status\":1,\"message\":\"保存成功\"}");
        SettingsTagActivity choose = start(SettingsTagActivity.class, new Intent());
        ViewGroup groups = choose.findViewById(R.id.lv_settings_tags);
        idleUntil(() -> groups.getChildCount() == 2);
        assertEquals("成长", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_setting_title)).getText().toString());
        GridView growth = groups.getChildAt(0).findViewById(R.id.gv_item_settings);
        GridView health = groups.getChildAt(1).findViewById(R.id.gv_item_settings);
        idleUntil(() -> growth.getChildCount() == 2 && health.getChildCount() == 1);

        // The second cell of the first group is 睡眠, the second entry of its typelist.
        View sleep = growth.getChildAt(1);
        assertEquals("睡眠", ((TextView) sleep.findViewById(R.id.iv_item_settings_tab)).getText().toString());
        // Picks are 睡眠 (9), then 营养 (7). 睡眠 is then taken back through its overlay, and 早教 (3) is
        // picked last.
        sleep.findViewById(R.id.iv_item_settings_tab).performClick();
        health.getChildAt(0).findViewById(R.id.iv_item_settings_tab).performClick();
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.iv_item_settings_tabs).getVisibility());
        // Tapping a chosen tag again takes it back.
        sleep.findViewById(R.id.iv_item_settings_tabs).performClick();
        assertEquals(View.GONE, sleep.findViewById(R.id.iv_item_settings_tabs).getVisibility());
        growth.getChildAt(0).findViewById(R.id.iv_item_settings_tab).performClick();

        click(choose, R.id.bt_setting_ok);
        idleUntil(() -> server.requests(SAVE).size() > 0 && "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The taken-back 睡眠 is dropped and the order of picking is kept, which gives "7,3" rather
        // than list order.
        assertEquals("7,3", lastParams(SAVE).get("labelStrId"));
        // After the save the choose screen starts the main screen, and next() asserts that.
        next(choose, MainActivity.class);

        // "Select all" chooses every tag at once.
        SettingsTagActivity all = start(SettingsTagActivity.class, new Intent());
        idleUntil(() -> ((ViewGroup) all.findViewById(R.id.lv_settings_tags)).getChildCount() == 2);
        ((CheckBox) all.findViewById(R.id.cb_setting_ischeck)).setChecked(true);
        click(all, R.id.bt_setting_ok);
        idleUntil(() -> "3,9,7".equals(lastParams(SAVE).get("labelStrId")));
    }

    @Test
    public void nothingChosenSendsNothing() {
        // An empty hasList leaves the owned grid empty, so finishing the edit has nothing to save.
        server.answer(MY_TAGS, "{\"status\":1,\"message\":\"\",\"data\":{\"hasList\":[],"
                + "\"canList\":[{\"labelId\":9,\"labelName\":\"睡眠\"}]}}");
        server.answer(ALL_TAGS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":["
                + "{\"title\":\"成长\",\"typelist\":[{\"labelId\":9,\"labelName\":\"睡眠\"}]}]}}");
        int before = server.requests(SAVE).size();
        EditTagsActivity edit = start(EditTagsActivity.class, new Intent());
        idleUntil(() -> tags(edit.findViewById(R.id.gv_add_tag)).equals("睡眠"));
        click(edit, R.id.tv_right);
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The progress bar staying hidden shows no save was started, and the screen stays open.
        assertEquals(View.GONE, edit.findViewById(R.id.tags_progressbar).getVisibility());

        ShadowToast.reset();
        SettingsTagActivity choose = start(SettingsTagActivity.class, new Intent());
        idleUntil(() -> ((ViewGroup) choose.findViewById(R.id.lv_settings_tags)).getChildCount() == 1);
        // With nothing picked, bt_setting_ok is hidden and bt_setting_oks is the button that can
        // be tapped.
        assertEquals(View.GONE, choose.findViewById(R.id.bt_setting_ok).getVisibility());
        click(choose, R.id.bt_setting_oks);
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        // The idle gives any late request time to arrive before the count is compared with the one
        // taken before.
        idle(300);
        assertEquals(before, server.requests(SAVE).size());
    }

    /** The tag names a grid shows, in order, joined by commas. */
    private static String tags(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A comma goes before every name but the first, and an empty grid gives an empty
            // string. Each cell's name is read from its iv_item_settings_tabS view.
            names.append(i > 0 ? "," : "")
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.iv_item_settings_tabS)).getText());
        }
        return names.toString();
    }

    private static void tap(AdapterView<?> grid, int position) {
        // The position is also passed as the row id, and performItemClick calls the grid's
        // item-click listener as a real tap would.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }
}
