/*
 * Tests TmrMachineListActivity, the list of thermometers reported by the Gizwits SDK fake. Setup
 * stores MAC1 as the selected device, clears any stored name for MAC2, logs in user 7 and answers
 * the home path. The first test opens the list from EarHomeActivity and checks the rows, a live
 * reading and renaming. It then chooses MAC2, which is stored as selected, bound, and shown back
 * on the home screen under its new name. The second test covers tapping the device already in use,
 * the help and add links, and a list with no devices.
 */
package com.obnelia.yuerdashi.ear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 请选择使用设备: the thermometers found, which one is used, and their names. */
public class TmrMachineListActivityTest extends AppTest {

    private static final String MAC1 = "AC:CF:23:00:00:11";
    private static final String MAC2 = "AC:CF:23:00:00:12";

    @Before
    public void reset() {
        EnvUtil.isShowDialog = false;
        GizWifiSDK.testReset();
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "gizinfo", "selectdid", MAC1);
        // Device names are stored under "name_" plus the device id; clearing MAC2's keeps a rename
        // from an earlier run from showing up as its title.
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "gizinfo", "name_" + MAC2, "");
        logIn(7);
        server.answer(EarHomeActivityTest.HOME, EarHomeActivityTest.TWO_MEMBERS);
    }

    @Test
    public void anotherThermometerIsChosenBoundAndRenamed() {
        GizWifiDevice second = new GizWifiDevice(MAC2, GizWifiDeviceNetStatus.GizDeviceOnline, false);
        GizWifiSDK.testSetDevices(Arrays.asList(
                new GizWifiDevice(MAC1, GizWifiDeviceNetStatus.GizDeviceControlled, true), second));
        EarHomeActivity ear = start(EarHomeActivity.class, new Intent());
        idleUntil(() -> "38.6℃".equals(text(ear, R.id.tv_dergee)));
        ear.findViewById(R.id.tv_machine).performClick();
        TmrMachineListActivity machines = next(ear, TmrMachineListActivity.class);
        ListView rows = (ListView) machines.findViewById(R.id.listview);
        assertEquals("请选择使用设备", text(machines, R.id.tv_title));
        // The adapter holds two entries besides the devices, and the two devices sit at positions
        // 1 and 2.
        assertEquals(2, rows.getAdapter().getCount() - 2);
        // Devices without a stored name are titled "温度计"; MAC1, the selected device, is tagged as
        // in use.
        assertRow(rows, 1, "温度计", MAC1, "使用中");
        assertRow(rows, 2, "温度计", MAC2, "离线");

        // A reading shows on its row.
        GizWifiSDK.testSendData(MAC2, Collections.<String, Object>singletonMap("degree", 36.9));
        idle(200);
        // Rows are built afresh through getView so they reflect the adapter's current state.
        View row2 = rows.getAdapter().getView(2, null, rows);
        assertEquals("36.9℃", ((TextView) row2.findViewById(R.id.tv_degree)).getText().toString());
        assertEquals(View.VISIBLE, row2.findViewById(R.id.tv_time).getVisibility());

        // Renaming: a long press asks for the name; an empty name is refused.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row2, 2, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请编辑你的设备名称", ((TextView) rename.findViewById(R.id.message)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_input)).setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // An empty name is refused with a toast; the next long press opens a new dialog.
        assertEquals("名称无效", ShadowToast.getTextOfLatestToast());
        rows.getOnItemLongClickListener().onItemLongClick(rows, row2, 2, 0);
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_input)).setText("卧室耳温计");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        // The saved name replaces the default title on the row.
        assertRow(rows, 2, "卧室耳温计", MAC2, "离线");

        // Choosing it asks first, then it is used (and bound) and the screen closes.
        rows.performItemClick(null, 2, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请确认使用耳温计:" + MAC2, ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(machines.isFinishing());
        // Confirming stores MAC2 as the selected id and closes the list.
        assertEquals(MAC2, PreferencesUtils.getPreference(machines, "gizinfo", "selectdid", ""));
        // Binding completes after the list closes, hence the further idle before it is checked.
        idle(200);
        assertTrue(second.isBind());
        // The home screen shows the device line using the new name instead of the id.
        assertEquals("正在使用设备：卧室耳温计", text(ear, R.id.tv_machine));
    }

    @Test
    public void theDeviceInUseJustClosesAndHelpAndAddLeadOn() {
        GizWifiSDK.testSetDevices(Collections.singletonList(
                new GizWifiDevice(MAC1, GizWifiDeviceNetStatus.GizDeviceControlled, true)));
        // Started directly, with member id 5 in the intent.
        TmrMachineListActivity machines = start(TmrMachineListActivity.class, new Intent().putExtra("id", 5));
        ListView rows = (ListView) machines.findViewById(R.id.listview);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Tapping the device already in use closes the list without opening any dialog; the count
        // of shown dialogs stays the same.
        rows.performItemClick(null, 1, 0);
        assertTrue(machines.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        machines.findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(machines).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), help.getComponent().getClassName());
        // Help opens the web view titled "找不到设备".
        assertEquals("找不到设备", help.getStringExtra("title"));
        assertEquals(View.VISIBLE, machines.findViewById(R.id.tv_right).getVisibility());
        assertEquals("添加设备", text(machines, R.id.tv_right));
        machines.findViewById(R.id.tv_right).performClick();
        assertEquals(WifiSelectActivity.class.getName(),
                shadowOf(machines).getNextStartedActivity().getComponent().getClassName());

        // With a null device list, the screen hides the list, shows "暂无数据" and stays open.
        GizWifiSDK.testSetDevices(null);
        TmrMachineListActivity none = start(TmrMachineListActivity.class, new Intent());
        assertEquals(View.GONE, none.findViewById(R.id.listview).getVisibility());
        assertEquals("暂无数据", text(none, R.id.tv_hint));
        assertFalse(none.isFinishing());
    }

    /**
     * A null convertView makes the adapter build a new row for the given position.
     */
    private static void assertRow(ListView rows, int position, String name, String mac, String tag) {
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(mac, ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(tag, ((TextView) row.findViewById(R.id.tv_tags)).getText().toString());
    }
}
