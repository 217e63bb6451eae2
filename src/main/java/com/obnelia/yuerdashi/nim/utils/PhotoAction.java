/*
 * Camera entry in the chat "more" panel. When clicked, it starts the system image-capture screen
 * from the Activity the panel adapter supplied, using request code 1, and that Activity reads the
 * photo from its result. If there is no Activity, the click does nothing; if no camera app exists,
 * a toast is shown instead.
 */
package com.obnelia.yuerdashi.nim.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.netease.nim.uikit.session.actions.BaseAction;

/**
 * 拍照：聊天“更多”面板中的相机入口。拍得的照片以 Bitmap 放在结果的 "data" 中，
 * 由面板所在的页面在请求码 1 的结果里取出发送。
 */
public class PhotoAction extends BaseAction {

    /** 相机的请求码，HttpChatActivity 按此码读取结果 */
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Uses the platform camera icon and the label 拍照 for its cell.
     */
    public PhotoAction() {
        super(android.R.drawable.ic_menu_camera, "拍照");
    }

    @Override
    public void onClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // No output URI is passed, so the camera puts only its small Bitmap into the result's
        // "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }
}
