package com.obnelia.yuerdashi.base;

import android.content.Context;
import android.os.Build;

import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.InitUtils;
import com.obnelia.yuerdashi.common.utils.SettingSaveUtil;
import com.obnelia.yuerdashi.model2.Region;
import com.obnelia.yuerdashi.utils.AppInitUtil;
import com.obnelia.yuerdashi.utils.URIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app: fills Env, loads the region lists, registers the in-page links and starts the preload
 * of the filter and region files.
 */
public class ThreeUOLApplication extends CommonApplication {

    /** Provinces with their cities and areas (region.data). */
    public static List<Region> regionDatas = new ArrayList<Region>();
    /** Mainland and Taiwan regions of the group service (cn_region.data, tw_region.data). */
    public static List<Region> regionCNDatas = new ArrayList<Region>();
    public static List<Region> regionTWDatas = new ArrayList<Region>();
    /** Whether pictures are loaded in high quality (the picture setting). */
    public static boolean isHD;

    @Override
    public void onCreate() {
        // context is set before super.onCreate and the setup below, which read it.
        context = this;
        String pkg = getPackageName();
        // Uses the last segment of the package name, e.g. "com.obnelia.yuerdashi" gives
        // "yuerdashi".
        setSdName(pkg.substring(pkg.lastIndexOf('.') + 1));
        super.onCreate();

        // Env is filled after super.onCreate.
        Env.packageName = packageName;
        Env.versionCode = versionCode;
        Env.strVersionCode = String.valueOf(versionCode);
        Env.versionName = versionName;
        Env.INSTALLATION_SOURCE = installChannel;
        Env.screenWidth = screenWidth;
        Env.screenHeight = screenHeight;
        Env.density = density;
        Env.statusBarHeight = statusBarHeight;
        Env.model = Build.MODEL;
        Env.systemVersion = Build.VERSION.RELEASE;
        Env.appRunning = true;

        isHD = SettingSaveUtil.isPictureHD(this);
        SettingSaveUtil.isNightModeState(this);

        UniversalImageLoadTool.getImageLoader();

        // Runs before startPreload, so it reads files saved by an earlier run or falls back to the
        // bundled ones.
        loadRegions(this);
        URIUtils.init();

        AppInitUtil.preInit();
        InitUtils.startPreload(this);
    }

    /** Reads the region lists from the preloaded files (or the bundled ones). */
    private static void loadRegions(Context ctx) {
        // Each list is never null. It is empty when neither copy can be read.
        regionDatas = ConditionManager.getConditionData(ctx, AppInitUtil.REGION, "list", Region.class);
        regionCNDatas = ConditionManager.getConditionData(ctx, AppInitUtil.CN_REGION, "list", Region.class);
        regionTWDatas = ConditionManager.getConditionData(ctx, AppInitUtil.TW_REGION, "list", Region.class);
    }

    /** A folder for files made on the way (e.g. recorded clips); created when missing. */
    public static String getTempPath() {
        return appDir("temp");
    }

    /** The folder where downloaded videos are kept; created when missing. */
    public static String getVideoPath() {
        return appDir("video");
    }

    private static String appDir(String name) {
        File base = null;
        if (context != null) {
            base = context.getExternalFilesDir(null);
            // External files storage can be unavailable, in which case internal app storage is
            // used.
            if (base == null) {
                base = context.getFilesDir();
            }
        }
        if (base == null) {
            // The last resort, used when there is no context yet.
            base = new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
