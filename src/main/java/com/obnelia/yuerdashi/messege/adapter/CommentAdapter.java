/*
 * Supplies list rows for comments: getView inflates a comment row and looks up its avatar, name,
 * time, admire, content and reply-container views into a ViewHolder. createFloor inflates a
 * separate reply row whose six text views are found the same way. Both use the one LayoutInflater
 * taken from the Activity at construction. getCount, getItem and getItemId return fixed values (0,
 * null, 0) and read no data.
 */
package com.obnelia.yuerdashi.messege.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public CommentAdapter(Context c) {
        this.mContext = c;
        // The Context must be an Activity; any other Context, such as the application context,
        // makes this cast throw ClassCastException.
        mInflater = ((Activity) c).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row reaches this branch, and its child views are looked up once here so
            // a recycled row need not search the view tree again.
            convertView = mInflater.inflate(R.layout.listitem_comment, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mIvHeadPortrait = (ImageView) convertView.findViewById(R.id.iv_head_portrait);
            viewHolder.mTvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTvAdmire = (TextView) convertView.findViewById(R.id.tv_admire);
            viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.mLlReplyContainer = (LinearLayout) convertView.findViewById(R.id.ll_reply_container);
        } else {
            // A recycled row comes back with whatever was stored as its tag, and that tag is cast
            // to ViewHolder.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * 创建楼层
     *
     * @return
     */
    public RelativeLayout createFloor() {

        // Each call inflates a new reply row with no parent, so the caller decides where to attach
        // it.
        RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.listitem_comment_subclass, null);
        TextView tvReply = (TextView) rl.findViewById(R.id.tv_reply);
        TextView tvComment = (TextView) rl.findViewById(R.id.tv_comment);
        TextView tvReceiver = (TextView) rl.findViewById(R.id.tv_receiver);
        TextView tvTime = (TextView) rl.findViewById(R.id.tv_reply_time);
        TextView tvAdmire = (TextView) rl.findViewById(R.id.tv_reply_admire);
        TextView tvContent = (TextView) rl.findViewById(R.id.tv_reply_content);

        return rl;
    }

    private class ViewHolder {
        private ImageView mIvHeadPortrait;
        private TextView mTvUsername;
        private TextView mTvTime;
        private TextView mTvAdmire;
        private TextView mTvContent;
        private LinearLayout mLlReplyContainer;
    }
}
