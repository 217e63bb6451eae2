/*
 * Holds process-wide runtime state as public statics: screen and layout sizes, app and device
 * version data, UI mode flags, a shared DBHelper, HTTP headers and location defaults. Apart from
 * brand and the fields given initial values, ints read 0, flags false and objects null until other
 * code assigns them, so readers must run after that setup.
 */
package com.obnelia.yuerdashi.common.config;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.framework.db.DBHelper;

import java.util.Map;

public class Env {
  public static int tabHeight = 0;
  public static int statusBarHeight = 0;
  public static int laucherSoomthHeight = 0;
  public static int topBannerHeight = 0;
  public static int leftMenuHeight = 0;
  public static int lefMenuOffset = 0;
  public static int rightMenuOffset = 0;
  public static int screenHeight = 0;
  public static int screenWidth = 0;
  public static String strVersionCode;
  public static int versionCode;
  public static String versionName;
  public static String systemVersion;
  public static String model;
  /**
   * Read once from Build.BRAND when the class loads.
   */
  public static String brand = Build.BRAND; // 设备品牌
  public static int appID;
  public static int articleResVer = 21000;
  public static String POST_SOURCE;
  public static String INSTALLATION_SOURCE;
  public static int latestVersionCode = 0;
  public static String latestVersionName = "1.0.0";
  public static String latestVersionRemind = "";
  public static String latestVersionApk = "";
  public static String logTagPrefix;
  public static boolean isNightMode = false; // 记录当前是否是夜间模式
  public static boolean isEditSubscribe; // 记录是否点击编辑
  public static final String OFF = "off";
  public static final String ON = "on";
  public static final String CROP_AVATAR = "crop_avatar";
  public static final String ORIGINAL_AVATAR = "original_avatar";
  public static final String USER_AVATAR = "user_avatar";
public static final String webViewNight = "&night";
public static DBHelper dbHelper;
public static boolean isSaveFlow = false;
  public static boolean isRightOpen = false;
  public static int INFO_FOCUS_HEIGHT;
public static final String BBS_FORUM = "bbs.config";
public static String userAgent = "";
public static boolean isInformationTouTiao = false; // 是否是头条
/**
 * Install states are 0 for unchanged, 1 for the first install of this version and 2 for an
 * upgrade; installStatus starts at unchanged.
 */
public static final int INSTALL_STATUS_NO_CHANGE = 0; // 安装状态未变化
public static final int INSTALL_STATUS_NEW = 1; // 该版本第一次装
public static final int INSTALL_STATUS_UPDATE = 2; // 更新升级
public static TelephonyManager telephonyManager;
public static boolean isUltrabook = false; // 是否是超极本
  public static float density;// 设备像素密度
public static int installStatus = INSTALL_STATUS_NO_CHANGE; // 获取当前的安装状态
public static boolean appRunning = false; // 程序运行状态
  public static boolean isAppNew = true; // 是否是最新版本

public static boolean isPullscreenAd = false;

  public static Map<String, String> additionalHttpHeaders;

  public static String packageName;

  public static boolean isFirstIn = false; // 是否第一次进入

  public static boolean isFirstOpenLeftMenu = false;// 第一次打开左侧菜单

  public static final String MAP_KEY = "";

  /**
   * City id is held as a string and defaults to "0".
   */
  public static String cityId = "0";
  public static String marketParam;

  /**
   * Province and city default to Guangdong and Guangzhou, written as Chinese text.
   */
  public static String defaultPro = "广东省";
  public static String defaultCity = "广州市";

  public static boolean isLocation = false;

  /**
   * Compile-time constant 1, separate from the mutable appID field, which starts at 0.
   */
  public final static int APP_ID = 1;
}
