/*
 * Stand-in for the UI kit's video recorder: asks the system camera for a video, copies it to the path
 * it was given and answers RESULT_OK with "path". Written from this app's calls.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the kit's own recorder screen, which films through its own camera preview, this stub
 * hands recording to whichever app answers ACTION_VIDEO_CAPTURE, and the boolean option of start
 * changes nothing.
 */
public class CaptureVideoActivity extends Activity {

    private static final String EXTRA_PATH = "path";
    private static final int REQUEST_SYSTEM_CAPTURE = 1;

    /** Records a video into filePath, for result requestCode; option is accepted and not used. */
    public static void start(Activity activity, String filePath, int requestCode, boolean option) {
        Intent intent = new Intent(activity, CaptureVideoActivity.class);
        intent.putExtra(EXTRA_PATH, filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_SYSTEM_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_CAPTURE) {
            return;
        }
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (resultCode == RESULT_OK && data != null && data.getData() != null && path != null
                && copy(data, new File(path))) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean copy(Intent data, File out) {
        File dir = out.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            out.delete();
            return false;
        }
    }
}
