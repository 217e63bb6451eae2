/*
 * Shows focus-banner images in a list that reports Integer.MAX_VALUE rows, so it can scroll on
 * without end, and maps each row position back onto the first imageSize entries of mDatas. getView
 * inflates one RecyclingImageView per new row and sizes it to the screen width. Each model's image
 * comes from a local resource or is loaded by URL with a default banner. imageSize is read from
 * BookExpertFragment.FOCUS_SIZE and can be changed later with setImageSize.
 */
package com.obnelia.yuerdashi.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.BookExpertFragment;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.widget.RecyclingImageView;
import com.obnelia.yuerdashi.model.FocusModel;

import java.util.ArrayList;
import java.util.List;

public class FoucsAdapter extends BaseAdapter {

    private int imageSize = 0;

    private Context context;

    private List<FocusModel> mDatas;

    public FoucsAdapter(Context context,List<FocusModel> mDatas) {
        super();
        this.context = context;
        this.mDatas = mDatas;
        imageSize = BookExpertFragment.FOCUS_SIZE;
    }


    public void setmDatas(ArrayList <FocusModel> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // A huge count lets the list scroll without reaching an end; getView folds each position
        // back into range with modulo.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a FocusModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.focus_item, null);
            holder.photo = (RecyclingImageView) convertView.findViewById(R.id.focus_photo);
            // 设置控件的大小
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Env.screenWidth, Env.screenWidth * 272 / 720);
            holder.photo.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.photo.setAdjustViewBounds(false);
            holder.photo.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A negative position is shifted up by one image cycle; for example, -1 with imageSize 3
        // becomes 2.
        if (position < 0) {
            position = position + imageSize;
        }


        if (imageSize > 0) {
            // Wraps the position into 0..imageSize-1; for example, 7 with imageSize 3 gives 1. A
            // row whose index has no model in mDatas keeps whatever image the recycled view
            // already shows.
            position = position % imageSize;
            if (mDatas != null && position < mDatas.size()) {

                FocusModel focusModel = mDatas.get(position);
                if (focusModel != null) {
                    if (focusModel.isLoadLocal()) {
                        holder.photo.setImageResource(focusModel.getResId());
                    } else {
                        UniversalImageLoadTool.disPlay(focusModel.getAdImg(), holder.photo,R.mipmap.app_banner_default_1080x406);
                    }

                }
            }

        }

        return convertView;
    }

    static class ViewHolder {
        RecyclingImageView photo;
    }

    public List<FocusModel> getmDatas() {
        return mDatas;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }



}
