/*
 * Renders chat messages in a list, with three row layouts chosen by sender id: 0 for system
 * notices, the logged-in user's id for the user's own messages, and any other id for the doctor.
 * getItemViewType picks the type. getView either inflates the matching layout and holder for a new
 * row or takes the holder stored in a recycled row's tag, then hands it to one of three display
 * methods that fill it. The list passed to the constructor is kept by reference, not copied.
 */
package com.obnelia.yuerdashi.order.httpchat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.model2.ChatMsgItemdData;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
    Context context;
    List<ChatMsgItemdData> list;
    LayoutInflater inflater;
    /**
     * Row type codes returned by getItemViewType; they must stay 0, 1 and 2 because the list view
     * requires types below getViewTypeCount.
     */
    private static final int SYS_MSG = 0;
    private static final int DOC_MSG = 1;
    private static final int USER_MSG = 2;

    public ChatMsgAdapter(Context context, List<ChatMsgItemdData> list) {
        super();
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 获取消息类型的数量
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the list view keeps
        // a separate recycle pool per layout and never passes a doctor row into a user slot.
        return 3;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public ChatMsgItemdData getItem(int position) {
        // No bounds check; positions come from the list view and stay below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell messages apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgItemdData itemdData = getItem(position);
        // Example: with a logged-in user id of 42, uid 0 gives SYS_MSG (0), uid 42 gives USER_MSG
        // (2) and uid 7 gives DOC_MSG (1). The user id is fetched again for every row.
        if (itemdData.getUid() == 0) {
            return SYS_MSG;
        } else if (itemdData.getUid() == AccountUtils.getUserId(context)) {
            return USER_MSG;
        } else {
            return DOC_MSG;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type is set; the other two stay null and are never
        // passed on.
        SysViewHolder sysHolder = null;
        DocViewHolder docHoleder = null;
        UserViewHolder userHoleder = null;
        final ChatMsgItemdData itemdData = getItem(position);//获取当前消息对象
        int type = getItemViewType(position);//获取item的类型
        if (convertView == null) {
            switch (type) {//初始化item视图
                case SYS_MSG:
                    // Inflated with a null parent and not attached; the list view attaches the
                    // returned view itself.
                    convertView = inflater.inflate(R.layout.item_chat_sys, null, false);
                    sysHolder = new SysViewHolder(convertView);
                    convertView.setTag(sysHolder);
                    break;
                case DOC_MSG:
                    convertView = inflater.inflate(R.layout.item_chat_doc, null, false);
                    docHoleder = new DocViewHolder(convertView);
                    convertView.setTag(docHoleder);
                    break;
                case USER_MSG:
                    convertView = inflater.inflate(R.layout.item_chat_user, null, false);
                    userHoleder = new UserViewHolder(convertView);
                    convertView.setTag(userHoleder);
                    break;
                // getItemViewType only returns 0 to 2, so the default branches are never reached;
                // they fall back to the system layout.
                default:
                    convertView = inflater.inflate(R.layout.item_chat_sys, null, false);
                    sysHolder = new SysViewHolder(convertView);
                    convertView.setTag(sysHolder);
                    break;
            }
        } else {
            // The cast relies on the list view recycling only views of the same type, which
            // getViewTypeCount sets up.
            switch (type) {
                case SYS_MSG:
                    sysHolder = (SysViewHolder) convertView.getTag();
                    break;
                case DOC_MSG:
                    docHoleder = (DocViewHolder) convertView.getTag();
                    break;
                case USER_MSG:
                    userHoleder = (UserViewHolder) convertView.getTag();
                    break;
                default:
                    sysHolder = (SysViewHolder) convertView.getTag();
                    break;
            }
        }
        //返回不同的视图
        switch (type) {
            case SYS_MSG:
                disPlaySysMsg(itemdData, sysHolder);
                break;
            case DOC_MSG:
                disPlayDocMsg(itemdData, docHoleder);
                break;
            case USER_MSG:
                disPlayUserMsg(itemdData, userHoleder);
                break;
            default:
                disPlaySysMsg(itemdData, sysHolder);
                break;
        }
        return convertView;
    }

    /**
     * 设置用户的布局控件
     *
     * @param itemdData   消息对象
     * @param userHoleder 视图布局
     */
    private void disPlayUserMsg(final ChatMsgItemdData itemdData, UserViewHolder userHoleder) {
        userHoleder.tv_content.setText(itemdData.getContent());
        //设置文本信息
        if (itemdData.getContent() == null || itemdData.getContent().equals("")) {
            userHoleder.tv_content.setVisibility(View.GONE);
        } else {
            userHoleder.tv_content.setVisibility(View.VISIBLE);
            userHoleder.tv_content.setText(itemdData.getContent());
        }
        //设置名称
        if (itemdData.getName() != null) {
            userHoleder.tv_uname.setText(itemdData.getName());
        }
        //设置头像
        UniversalImageLoadTool.disPlay(itemdData.getHeader(), userHoleder.img_header, R.mipmap.default_person_icon);
        //设置时间
        if (itemdData.getTime() == null || itemdData.getTime().equals("")) {
            userHoleder.tv_time.setVisibility(View.GONE);
        } else {
            userHoleder.tv_time.setVisibility(View.VISIBLE);
            userHoleder.tv_time.setText(itemdData.getTime());
        }
        //设置附件
        if (itemdData.getAttach_image() == null || itemdData.getAttach_image().equals("")) {
            userHoleder.tv_content.setVisibility(View.VISIBLE);
            userHoleder.img_attach.setVisibility(View.GONE);
        } else {
            userHoleder.img_attach.setVisibility(View.VISIBLE);
            userHoleder.tv_content.setVisibility(View.GONE);
            userHoleder.img_attach.setOnClickListener(new View.OnClickListener() {//附件监听
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    ArrayList<String> array = new ArrayList<String>();
                    array.add(itemdData.getAttach_image());
                    b.putStringArrayList("data", array);
                    b.putInt("pos", 0);
                }
            });
            // Loads the attachment into the image view, with the default person icon as
            // placeholder.
            UniversalImageLoadTool.disPlay(itemdData.getAttach_image(), userHoleder.img_attach, R.mipmap.default_person_icon);
        }

    }

    /**
     * 设置医生的布局控件
     *
     * @param itemdData   消息对象
     * @param docHoleder 视图布局
     */
    private void disPlayDocMsg(final ChatMsgItemdData itemdData, DocViewHolder docHoleder) {
        // Content is set without an empty check; only the attachment branch below decides whether
        // the text is visible.
        docHoleder.tv_content.setText(itemdData.getContent());
        //设置头像
        UniversalImageLoadTool.disPlay(itemdData.getHeader(), docHoleder.img_header, R.mipmap.default_person_icon);
        //设置时间
        if (itemdData.getTime() == null || itemdData.getTime().equals("")) {
            docHoleder.tv_time.setVisibility(View.GONE);
        } else {
            docHoleder.tv_time.setVisibility(View.VISIBLE);
            docHoleder.tv_time.setText(itemdData.getTime());
        }
        //设置附件
        if (itemdData.getAttach_image() == null || itemdData.getAttach_image().equals("")) {
            docHoleder.tv_content.setVisibility(View.VISIBLE);
            docHoleder.img_attach.setVisibility(View.GONE);
        } else {
            docHoleder.img_attach.setVisibility(View.VISIBLE);
            docHoleder.tv_content.setVisibility(View.GONE);
            docHoleder.img_attach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    ArrayList<String> array = new ArrayList<String>();
                    array.add(itemdData.getAttach_image());
                    b.putStringArrayList("data", array);
                    b.putInt("pos", 0);
                }
            });
            UniversalImageLoadTool.disPlay(itemdData.getAttach_image(), docHoleder.img_attach, R.mipmap.default_person_icon);
        }
    }

    /**
     * 设置系统的布局控件
     *
     * @param itemdData   消息对象
     * @param sysHolder 视图布局
     */
    private void disPlaySysMsg(ChatMsgItemdData itemdData, SysViewHolder sysHolder) {
        // System rows show only the content text; time, avatar and attachment are not part of that
        // layout's holder.
        sysHolder.tv_content.setText(itemdData.getContent());
    }

    /**
     * Holders look up their views once when a row is inflated and are then kept in the row's tag
     * for reuse.
     */
    class SysViewHolder {
        TextView tv_content;

        public SysViewHolder(View converView) {
            tv_content = (TextView) converView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Doctor rows have no name label, unlike user rows.
     */
    class DocViewHolder {
        TextView tv_content;
        TextView tv_time;
        ImageView img_header;
        ImageView img_attach;

        public DocViewHolder(View converView) {
            tv_time = (TextView) converView.findViewById(R.id.tv_time);
            img_attach = (ImageView) converView.findViewById(R.id.img_attach);
            tv_content = (TextView) converView.findViewById(R.id.tv_content);
            img_header = (ImageView) converView.findViewById(R.id.img_header);
        }
    }

    class UserViewHolder {
        TextView tv_time;
        ImageView img_header;
        ImageView img_attach;
        TextView tv_content;
        TextView tv_uname;

        public UserViewHolder(View converView) {
            tv_time = (TextView) converView.findViewById(R.id.tv_time);
            img_attach = (ImageView) converView.findViewById(R.id.img_attach);
            tv_content = (TextView) converView.findViewById(R.id.tv_content);
            img_header = (ImageView) converView.findViewById(R.id.img_header);
            tv_uname = (TextView) converView.findViewById(R.id.tv_uname);
        }
    }
}
