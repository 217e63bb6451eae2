/*
 * Stand-in for the UI kit's image picker: asks the system for images, copies each into the app's cache
 * and answers RESULT_OK with "photo_list" (an ArrayList of PhotoInfo). Written from this app's calls.
 */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickImageActivity extends Activity {

    private static final String EXTRA_MULTI = "multi_select";
    private static final String EXTRA_LIMIT = "select_limit";
    private static final int REQUEST_SYSTEM_PICK = 1;

    /**
     * Opens the picker for result requestCode; at most limit images when multiSelect, else one.
     * from, outPath and the last four values are accepted and not used.
     */
    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
            int limit, boolean optionA, boolean optionB, int outWidth, int outHeight) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_MULTI, multiSelect);
        intent.putExtra(EXTRA_LIMIT, limit);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI, false));
            startActivityForResult(pick, REQUEST_SYSTEM_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICK) {
            return;
        }
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        if (resultCode == RESULT_OK && data != null) {
            int limit = getIntent().getBooleanExtra(EXTRA_MULTI, false)
                    ? getIntent().getIntExtra(EXTRA_LIMIT, 1) : 1;
            List<Uri> uris = new ArrayList<Uri>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                if (photos.size() >= limit) {
                    break;
                }
                File copy = copyToCache(uri, photos.size());
                if (copy != null) {
                    PhotoInfo photo = new PhotoInfo();
                    photo.setFilePath(copy.getAbsolutePath());
                    photos.add(photo);
                }
            }
        }
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("photo_list", photos));
        }
        finish();
    }

    /** The image behind uri as a file in the cache, or null when it can't be read. */
    private File copyToCache(Uri uri, int index) {
        File dir = new File(getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, "photo_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
                OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (IOException | SecurityException e) {
            out.delete();
            return null;
        }
    }
}
