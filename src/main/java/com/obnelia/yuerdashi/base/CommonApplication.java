/*
 * Application base that prepares process-wide state once at startup. onCreate reads the package
 * name and version, builds cache directories on external storage under sdName, reads the
 * APP_CHANNEL manifest meta-data, and records screen size, density and status bar height in
 * protected fields for subclasses. Subclasses adjust this setup through setSdName, setSchema and
 * unableInitDir. These calls must run before this onCreate reaches initAppSdDir to have any
 * effect. attachBaseContext installs MultiDex before any of this.
 */
package com.obnelia.yuerdashi.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.android.framework.cache.CacheManager;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 应用程序入口，用于初始化一些参数，环境实例
 */
public abstract class CommonApplication extends MultiDexApplication {

    private boolean initDirMode = true;
    /**
     * Set to the device clock when the class loads; nothing shown here updates it.
     */
    public static long serverTime = System.currentTimeMillis();
    protected String packageName;
    protected int versionCode;
    protected String versionName;
    protected String installChannel;
    protected int screenWidth, screenHeight;
    protected float density;
    public static Context context;
    protected int statusBarHeight;
    protected String schema;


    protected String sdName;

    /**
     * 不初始化App目录
     */
    protected void unableInitDir() {
        // Turns off all of initAppSdDir, including the CacheManager.initCacheDir call.
        initDirMode = false;
    }

    /**
     * 配置项
     */
    protected void setSdName(String sdName) {
        // Folder name under the external storage root, used for every cache path. If it is left
        // null, string concatenation makes the folder literally "null".
        this.sdName = sdName;
    }

    protected void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each step fills its own fields. A missing package in the version or channel lookup is
        // only logged and leaves those fields at their defaults.
        getAppVersionInfor();
        initAppSdDir();
        getInstallChannel();
        initDisplayMetrics();
        statusBarHeight = getStatusBarHeight();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the main dex can
        // load during startup.
        MultiDex.install(this);
    }

    private void getAppVersionInfor() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    16384);
            packageName = pinfo.packageName;
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void getInstallChannel() {
        try {
            // Reads the APP_CHANNEL entry from the application's manifest meta-data and casts it
            // to String.
            installChannel = (String) getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(
                    "APP_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化文件缓存机制
     */
    private void initAppSdDir() {
        if (initDirMode) {
            // The File objects are assigned whenever initDirMode is on, even if storage is not
            // mounted, so the CacheManager paths are set either way.
            CacheManager.logDir = new File(
                    Environment.getExternalStorageDirectory(),
                    sdName + "/log");

            CacheManager.downloadDir = new File(
                    Environment.getExternalStorageDirectory(), sdName
                    + "/download");

            CacheManager.offlineZip = new File(
                    Environment.getExternalStorageDirectory(), sdName
                    + "/offline/zip");

            CacheManager.offlineUnZip = new File(
                    Environment.getExternalStorageDirectory(), sdName
                    + "/offline/unzip");

            CacheManager.userAvatar = new File(
                    Environment.getExternalStorageDirectory(), sdName
                    + "/userAvatar");

            CacheManager.imageLoaderCache = new File(
                    Environment.getExternalStorageDirectory(),
                    sdName + "/imageloaderCache");

            // Directories are created only when external storage is mounted. mkdirs is attempted
            // for each path that is missing or exists but is not a directory.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (!CacheManager.logDir.exists()
                        || !CacheManager.logDir.isDirectory())
                    CacheManager.logDir.mkdirs();

                if (!CacheManager.downloadDir.exists()
                        || !CacheManager.downloadDir.isDirectory())
                    CacheManager.downloadDir.mkdirs();

                if (!CacheManager.offlineZip.exists()
                        || !CacheManager.offlineZip.isDirectory())
                    CacheManager.offlineZip.mkdirs();

                if (!CacheManager.offlineUnZip.exists()
                        || !CacheManager.offlineUnZip.isDirectory())
                    CacheManager.offlineUnZip.mkdirs();

                if (!CacheManager.userAvatar.exists()
                        || !CacheManager.userAvatar.isDirectory())
                    CacheManager.userAvatar.mkdirs();

                if (!CacheManager.imageLoaderCache.exists()
                        || !CacheManager.imageLoaderCache.isDirectory())
                    CacheManager.imageLoaderCache.mkdirs();
            }
            // Runs whether or not storage was mounted.
            CacheManager.initCacheDir(sdName, this, null);
        }
    }


    private void initDisplayMetrics() {
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Width and height are normalised to the natural orientation: at ROTATION_0 the metrics
        // are used as reported, and at any other rotation they are swapped. At rotation 90 with
        // metrics of 1920 x 1080, screenWidth becomes 1080 and screenHeight 1920.
        int rotation = wm.getDefaultDisplay().getRotation();
        DisplayMetrics dm = getApplicationContext().getResources()
                .getDisplayMetrics();
        screenWidth = rotation == Surface.ROTATION_0 ? dm.widthPixels
                : dm.heightPixels;
        screenHeight = rotation == Surface.ROTATION_0 ? dm.heightPixels
                : dm.widthPixels;
        density = dm.density;
    }

    private int getStatusBarHeight() {
        Class<?> c;
        Object obj;
        Field field;
        int x, statusBarHeight = 0;
        try {
            // Looks up the platform's internal status_bar_height dimension id through reflection,
            // then converts it to pixels with getDimensionPixelSize. Any exception along the way
            // leaves the result at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
