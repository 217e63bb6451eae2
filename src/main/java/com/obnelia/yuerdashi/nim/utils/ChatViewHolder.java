package com.obnelia.yuerdashi.nim.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nim.uikit.recent.viewholder.RecentContactAdapter;
import com.netease.nim.uikit.session.helper.TeamNotificationHelper;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表项，根据信息类型显示内容
 */
public class ChatViewHolder extends TViewHolder {

    protected ImageView imgHead;
    protected RecentContact recent;
    private TextView tvCtime;
    protected TextView tvMessage;
    protected TextView tvNickname;
    protected TextView tvUnread;
    protected TextView tvUnreadTips;
    /**
     * Filled as a side effect of descOfMsg. It stays 0 until a text carrying order data is parsed.
     */
    int orderId = 0;
    protected String getContent() {
        return descOfMsg();
    }

    protected void loadPortrait() {
        // Unread sessions show the normal image and read ones a gray version. Session types other
        // than P2P and Team leave imgHead unchanged.
        boolean hasUnread = recent.getUnreadCount() > 0;
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            if (hasUnread) {
                UniversalImageLoadTool.disPlay(NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()).getAvatar(), imgHead, R.mipmap.default_person_icon);
            } else {
                // 灰度处理
                UniversalImageLoadTool.disPlayGrayImage(NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()).getAvatar(), imgHead, R.mipmap.default_person_icon);
            }
        } else if (recent.getSessionType() == SessionTypeEnum.Team) {
            Bitmap bitmap = NimUIKit.getUserInfoProvider().getTeamIcon(recent.getContactId());
            if (hasUnread) {
                imgHead.setImageBitmap(bitmap);
            } else {
                imgHead.setImageBitmap(UniversalImageLoadTool.greyBitmap(bitmap));
            }
        }
    }

    public int getOrderId() {
        return orderId;
    }

    protected String descOfMsg() {
        String msg = "";
        if (recent.getMsgType() == MsgTypeEnum.text) {
            msg = recent.getContent();
            // 消息里解析订单id
            String content = "&#$#&";
            // A text may end with this marker followed by JSON holding orderId. For example,
            // "hi&#$#&{"orderId":12}" shows "hi" and sets orderId to 12. The last marker wins. A
            // marker at position 0 is ignored, so that text shows whole.
            int index = msg.lastIndexOf(content) ;
            if(index > 0) {
                try {
                    String messJson = msg.substring(index + content.length(), msg.length());
                    JSONObject json1 = new JSONObject(messJson);
                    orderId = json1.getInt("orderId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The marker and its tail are cut off even when the JSON fails to parse.
                msg = msg.substring(0, index);
            }
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            // The callback digest wins. With no callback, or a null from it, the default digest is
            // used.
            msg = null;
            if (getCallback() != null) {
                msg = getCallback().getDigestOfTipMsg(recent);
            }
            if (msg == null) {
                msg = getDefaultDigest(null);
            }
        } else if (recent.getAttachment() != null) {

            msg = null;
            if (getCallback() != null) {
                msg = getCallback().getDigestOfAttachment(recent.getAttachment());
            }
            if (msg == null) {
                msg = getDefaultDigest(recent.getAttachment());
            }

        } else {
            // Messages that are neither text nor tip and have no attachment show an empty digest.
            msg = "";
        }
        return msg;
    }

    /**
     * The adapter must be a RecentContactAdapter; any other adapter throws ClassCastException
     * here.
     */
    protected RecentContactsCallback getCallback() {
        return ((RecentContactAdapter) getAdapter()).getCallback();
    }

    protected void updateView() {
        int count = recent.getUnreadCount();
        // Zero hides the badge and counts above 99 show as "...". tvUnreadTips is always hidden.
        final int UNREAD_NUM_MAX = 99;
        String unreadString = "";
        tvUnreadTips.setVisibility(View.GONE);
        tvUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tvUnread.setText(count > UNREAD_NUM_MAX ? "..." : "" + count);
        tvMessage.setTextColor(context.getResources().getColor(R.color.gray_999999));
        tvMessage.setText(getContent());

        // Despite its name, unreadString holds the formatted time from here on.
        unreadString = TimeUtil.getTimeShowString(this.recent.getTime(), true);
        tvCtime.setText(unreadString);
        // A formatted epoch date is treated as no time, so the label is hidden.
        if (!TextUtils.isEmpty(unreadString) && unreadString.equals("1970-01-01")) {
            tvCtime.setVisibility(View.GONE);
        } else {
            tvCtime.setVisibility(View.VISIBLE);
        }
    }

    protected void updateNickLabel(String nick) {
        // The nickname is capped at screen width minus 120dp. For example, 1080px at density 3
        // leaves 1080 - 360 = 720px. When the result is not positive, no cap is set.
        final int MAX_LABEL_WIDTH = ScreenUtil.screenWidth;
        int sizeOfTag = ScreenUtil.dip2px(120.0F);

        int remainingSpace = MAX_LABEL_WIDTH - sizeOfTag ;
        if (remainingSpace > 0) {
            tvNickname.setMaxWidth(remainingSpace);
        }

        tvNickname.setText(nick);
        tvNickname.setTextColor(context.getResources().getColor(
                recent.getUnreadCount() > 0 ? R.color.color_black_333333 : R.color.gray_999999));
    }

    /**
     * attachment is read only in the avchat case; the other cases read recent directly. Tip
     * digests pass null.
     */
    private String getDefaultDigest(MsgAttachment attachment) {

        String msg;
        switch (recent.getMsgType()) {
            case text:
                msg = recent.getContent();
                break;
            case image:
                msg = "[图片]";
                break;
            case video:
                msg = "[视频]";
                break;
            case audio:
                msg = "[语音]";
                break;
            case location:
                msg = "[位置]";
                break;
            case file:
                msg = "[文件]";
                break;
            case tip:
                msg = "[通知]";
                break;
            case notification:
                msg = TeamNotificationHelper.getTeamNotificationText(recent.getContactId(), recent.getFromAccount(),
                        (NotificationAttachment) recent.getAttachment());
                break;
            case avchat:
                AVChatAttachment avchat = (AVChatAttachment) attachment;
                // A missed call is labelled as missed only when it came from the other account.
                // Missed calls from this account fall through to the plain label.
                if (avchat.getState() == AVChatRecordState.Missed && !recent.getFromAccount().equals(NimUIKit.getAccount())) {
                    // 对方来电未接听
                    StringBuilder sb = new StringBuilder("[未接");
                    if (avchat.getType() == AVChatType.VIDEO) {
                        sb.append("视频电话]");
                    } else {
                        sb.append("音频电话]");
                    }
                    msg = sb.toString();
                } else if (avchat.getState() == AVChatRecordState.Success) {
                    // 成功接听过的情况，显示时间
                    StringBuilder sb = new StringBuilder();
                    if (avchat.getType() == AVChatType.VIDEO) {
                        sb.append("[视频电话]: ");
                    } else {
                        sb.append("[音频电话]: ");
                    }
                    // The talk time is shown only for calls that were answered.
                    sb.append(TimeUtil.secToTime(avchat.getDuration()));
                    msg = sb.toString();
                } else {
                    if (avchat.getType() == AVChatType.VIDEO) {
                        msg = "[视频电话]";
                    } else {
                        msg = "[音频电话]";
                    }
                }
                break;
            default:
                msg = "[自定义消息]";
        }

        return msg;
    }

    @Override
    protected int getResId() {
        return R.layout.listitem_nim_recent_chat;
    }

    @Override
    protected void inflate() {
        imgHead = (ImageView) view.findViewById(R.id.iv_icon);
        tvNickname = (TextView) view.findViewById(R.id.tv_title);
        tvMessage = (TextView) view.findViewById(R.id.tv_content);
        tvUnread = (TextView) view.findViewById(R.id.tv_unread);
        tvUnreadTips = (TextView) view.findViewById(R.id.tv_red_buble);
        tvCtime = (TextView) view.findViewById(R.id.tv_time);
    }

    @Override
    protected void refresh(Object item) {
        // The portrait is loaded first, then the message text, which also sets orderId, then the
        // nickname.
        recent = (RecentContact) item;
        loadPortrait();
        updateView();
        updateNickLabel(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
    }

    public void refreshCurrentItem() {
        if (recent != null) {
            refresh(recent);
        }
    }
}
