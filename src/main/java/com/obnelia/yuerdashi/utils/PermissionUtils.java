/*
 * Checks external storage access and requests it when it is missing.
 */
package com.obnelia.yuerdashi.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PermissionUtils {

    public static final int REQUEST_FOR_STORAGE = 4000;

    /**
     * Below API 23, storage permissions are granted at install time, so this returns true there.
     */
    public static boolean checkStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return checkStorageInSDKM(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkStorageInSDKM(Activity context) {
        boolean hasPermission = false;
        int permission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            context.requestPermissions(permissions, REQUEST_FOR_STORAGE);
            Log.v("wztest", "PermissionUtils checkStoragePermission inM 第一次开启应用并执行权限检查，" +
                    "虽然返回了false，但是已经调用过了申请权限的方法 return false");
        } else {
            Log.v("wztest", "PermissionUtils checkStoragePermission inM  return true ");
            hasPermission = true;
        }
        return hasPermission;
    }
}
