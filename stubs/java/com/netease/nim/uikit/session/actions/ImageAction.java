/* Stand-in for the UI kit's "picture" entry of the chat "more" panel: picks an image; the activity gets request 2 with its Uri. Written from this app's calls. */
package com.netease.nim.uikit.session.actions;

import android.content.Intent;

public class ImageAction extends BaseAction {

    public ImageAction() {
        super(android.R.drawable.ic_menu_gallery, "相册");
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 2);
    }
}
