/* Stand-in for the UI kit's recent-sessions callback: the app's texts for messages of its own kinds. Written from this app's calls. */
package com.netease.nim.uikit.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {

    /** Text for a tip message, or null for the kit's own. */
    String getDigestOfTipMsg(RecentContact recent);

    /** Text for a message with this attachment, or null for the kit's own. */
    String getDigestOfAttachment(MsgAttachment attachment);
}
