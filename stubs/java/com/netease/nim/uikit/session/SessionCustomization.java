/* Stand-in for the UI kit's per-session settings of the chat screen. Written from this app's calls. */
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.ArrayList;

public class SessionCustomization {

    /** A button on the chat screen's title bar. */
    public abstract static class OptionsButton {

        public String title;

        public abstract void onClick(Context context, View view, String sessionId);
    }

    /** Entries of the "more" panel under the input. */
    public ArrayList<BaseAction> actions;

    /** Whether the sticker panel is offered. */
    public boolean withSticker;

    /** Buttons on the title bar. */
    public ArrayList<OptionsButton> buttons;

    /** A result came back to the chat screen; nothing to do by default. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** The attachment of a chosen sticker; none by default. */
    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }
}
