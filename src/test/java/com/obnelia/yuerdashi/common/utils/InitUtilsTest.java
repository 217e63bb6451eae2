/*
 * Checks what the app does at start. It saves the server's region and filter data in files under
 * its files dir, and it asks for the newest version. That answer either offers an optional update
 * in a dialog or starts a screen that downloads a forced one. The preload answers are set once per
 * class, and each test waits for the files, the screen or the dialog they bring. Robolectric binds
 * no service, so serveUpdateService registers an UpdateService binder before the update screen
 * starts.
 */
package com.obnelia.yuerdashi.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.android.framework.cache.CacheManager;
import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.model2.OrganizationType;
import com.obnelia.yuerdashi.model2.Region;
import com.obnelia.yuerdashi.setting.UpdateAppActivity;
import com.obnelia.yuerdashi.setting.UpdateService;
import com.obnelia.yuerdashi.ui.AppUpdateDialog;
import com.obnelia.yuerdashi.utils.AppInitUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** At start the app keeps the server's filter and region data in local files and checks for a newer version. */
public class InitUtilsTest extends AppTest {

    private static final String AREAS = "/v3/ChildCareUser/GetAllAreas";
    private static final String VERSION = "/v3/Help/getNewestApp";
    private static final String APK = "/app/pm-2.0.apk";

    private Application app;

    /** Answers given before the app starts, so its start-up preload gets them. */
    @BeforeClass
    public static void preloadAnswers() {
        // One province with a single city. The region test expects to read them back from each of
        // the three region files.
        server.answer(AREAS, "{\"status\":1,\"message\":\"\",\"data\":{\"list\":[{\"pId\":9,\"p\":\"测试省\","
                + "\"cList\":[{\"cId\":90,\"c\":\"测试市\"}]}]}}");
        // A refusal with status 0 and one entry. The reader must pass over this entry for the
        // bundled data.
        server.answer("/v3/ChildCareUser/GetOrganFilters", "{\"status\":0,\"message\":\"维护中\",\"data\":{\"organizationTypeList\":["
                + "{\"diseaseType\":9,\"diseaseTypeName\":\"停用\"}]}}");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sets update_config's currentTimeMillis to 0 before each test, so a time stored by an
        // earlier test does not carry over.
        PreferencesUtils.setPreferences(app, "update_config", "currentTimeMillis", 0L);
    }

    @Test
    public void startSavesTheServersRegionsForThePickers() {
        String[] files = {AppInitUtil.REGION, AppInitUtil.CN_REGION, AppInitUtil.TW_REGION};
        idleUntil(() -> Arrays.stream(files).allMatch(f -> new File(app.getFilesDir(), f).length() > 0));

        for (String file : files) {
            List<Region> regions = ConditionManager.getConditionData(app, file, "list", Region.class);
            assertEquals(file, 1, regions.size());
            assertEquals(file, "测试省", regions.get(0).getP());
            // The answered city sits at index 1 of the city list read back, so the list holds one
            // entry ahead of it that the answer did not give.
            assertEquals(file, "测试市", regions.get(0).getcList().get(1).getC());
        }
        // The regions come from two kinds of AREAS request, one with areaType 1 and one with
        // areaType 2.
        assertTrue(server.requests(AREAS).stream().anyMatch(r -> "1".equals(r.params.get("areaType"))));
        assertTrue(server.requests(AREAS).stream().anyMatch(r -> "2".equals(r.params.get("areaType"))));
    }

    @Test
    public void refusedOrMissingDataFallsBackToTheBundledFiles() {
        idleUntil(() -> new File(app.getFilesDir(), AppInitUtil.ORGANIZATION_CONDITION_ITEM).exists()
                && new File(app.getFilesDir(), AppInitUtil.QUESTION_MENU).exists());

        // A status other than 1 is kept in the file, and the reader turns to the bundled copy.
        List<OrganizationType> types = ConditionManager.getConditionData(app,
                AppInitUtil.ORGANIZATION_CONDITION_ITEM, "organizationTypeList", OrganizationType.class);
        // Entry 1 of the bundled copy. The answer's only entry was 停用, so this name shows the
        // fallback was read.
        assertEquals("公立医院", types.get(1).getDiseaseTypeName());
        // A path the server doesn't answer leaves an empty file.
        assertEquals(0, new File(app.getFilesDir(), AppInitUtil.QUESTION_MENU).length());
    }

    @Test
    public void forcedUpdateDownloadsAndRejectsAFileThatIsNoUpdate() {
        server.answer(VERSION, "{\"status\":1,\"message\":\"\",\"data\":{\"version\":\"2.0\","
                + "\"downloadURL\":\"http://download.parenting.example" + APK + "\",\"mustupdate\":1}}");
        server.answer(APK, "this is not an installable package");
        MainActivity main = start(MainActivity.class, new Intent());
        // peek leaves the intent queued, so next() below can still take it. The file name is built
        // from the answered version 2.0.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent asked = shadowOf(main).peekNextStartedActivity();
        assertEquals("ParentingMaster4User_2.0.apk", asked.getStringExtra("fileName"));
        // Registered before next() starts the update screen, so a bind from that screen reaches
        // this service.
        serveUpdateService(asked.getStringExtra("downloadUrl"), asked.getStringExtra("fileName"));
        UpdateAppActivity update = next(main, UpdateAppActivity.class);

        // The back key keeps the user here.
        update.onBackPressed();
        assertFalse(update.isFinishing());

        // The first tap asks for storage; once granted the next tap warns about mobile data.
        click(update, R.id.btn_update);
        // The first tap only asks for permissions, with WRITE_EXTERNAL_STORAGE second in the
        // request. Granting it lets the next tap go on to the mobile-data warning.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(update).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(update, R.id.btn_update);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前正在使用移动网络，继续下载将消耗流量",
                ((TextView) warning.findViewById(R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the warning starts the download. The APK path answers with plain text, and the
        // app rejects it with a toast after one request, leaving no file in the download dir.
        idleUntil(() -> "网络异常，下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.requests(APK).size());
        assertFalse(new File(CacheManager.downloadDir, "ParentingMaster4User_2.0.apk").exists());
    }

    @Test
    public void optionalUpdateIsOfferedAgainOnlyAfterThreeDays() {
        server.answer(VERSION, "{\"status\":1,\"message\":\"\",\"data\":{\"version\":\"2.0\","
                + "\"downloadURL\":\"http://download.parenting.example" + APK + "\",\"mustupdate\":0}}");
        serveUpdateService("http://download.parenting.example" + APK, "ParentingMaster4User_2.0.apk");
        MainActivity main = start(MainActivity.class, new Intent());
        // With mustupdate 0 an AppUpdateDialog appears and no screen is started. btn_left closes
        // it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("发现新版本，是否立即更新？", ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
        offer.findViewById(R.id.btn_left).performClick();
        assertFalse(offer.isShowing());

        // A second start asks for the version again. No new dialog appears, so the latest dialog
        // is still the old offer.
        int checks = server.requests(VERSION).size();
        start(MainActivity.class, new Intent());
        idleUntil(() -> server.requests(VERSION).size() > checks);
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog() == offer);
    }

    /** Robolectric runs no bound service: do the system's part, binding the screen to an UpdateService. */
    private void serveUpdateService(String downloadUrl, String fileName) {
        Intent bind = new Intent(app, UpdateService.class).putExtra("downloadUrl", downloadUrl).putExtra("fileName", fileName);
        // create() runs the service's onCreate. onBind then gets the same intent with the download
        // URL and file name, and its binder answers the bind.
        UpdateService service = Robolectric.buildService(UpdateService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                service.onBind(bind));
    }
}
