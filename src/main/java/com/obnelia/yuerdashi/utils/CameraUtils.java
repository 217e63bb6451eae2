/*
 * Launches the system camera to take a photo, optionally into a timestamped .png under
 * ParentingMaster4User/temp on external storage. The chosen file is kept in one static field. A
 * caller starts the camera, reads getPhotoFile when the result comes back, then calls
 * clearPhotoFile; starting a second capture before that replaces the path.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraUtils {

    private static File photoFile;

    public static void startCamera(Activity activity, int requestCode, Uri savedUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        // Without savedUri no EXTRA_OUTPUT is set, and the camera app decides where the image
        // goes.
        if (savedUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCamera(Activity activity, int requestCode) {
        File destinationFolder = createOutputPhotoFile();
        // If the folder cannot be created, nothing is launched and no result will arrive.
        if (destinationFolder != null) {
            startCamera(activity, requestCode, Uri.fromFile(destinationFolder));
        }
    }

    private static File createOutputPhotoFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "ParentingMaster4User/temp");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            // Only a path is made here; the file itself is written by the camera app.
            photoFile = new File(file.getPath() + File.separator + System.currentTimeMillis() + ".png");
            return photoFile;
        }
    }

    public static File getPhotoFile() {
        return photoFile;
    }

    public static void clearPhotoFile() {
        photoFile = null;
    }
}
