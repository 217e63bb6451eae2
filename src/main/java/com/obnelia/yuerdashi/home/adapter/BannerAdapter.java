package com.obnelia.yuerdashi.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.model2.Banner;

import java.util.List;

/**
 * Endless banner adapter for a gallery: with banners present it reports a huge count and maps
 * each position back onto the list by position % size. Each picture fills the screen width at the
 * design ratio width:height, with the default picture until the banner image has loaded.
 */
public class BannerAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Banner> mDatas;
    private final int mDesignWidth;
    private final int mDesignHeight;
    private final int mDefaultResId;

    public BannerAdapter(Context context, List<Banner> datas, int designWidth, int designHeight, int defaultResId) {
        mContext = context;
        mDatas = datas;
        mDesignWidth = designWidth;
        mDesignHeight = designHeight;
        mDefaultResId = defaultResId;
    }

    @Override
    public int getCount() {
        // A huge count makes the gallery scroll endlessly. With no banners it is 0, so getItem's
        // modulo is never by zero.
        return mDatas == null || mDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // With 3 banners, position 7 maps to banner 1.
        return mDatas.get(position % mDatas.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the endless position, not the banner index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only ImageViews are reused. Their size was set when they were created.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            // The multiplication comes before the division to keep precision: 1080 px wide at a
            // 750x300 design gives 432 px. A design width of 0 or less fills the parent.
            int height = mDesignWidth > 0 ? width * mDesignHeight / mDesignWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
        }
        Banner banner = (Banner) getItem(position);
        // Loaded on every bind because recycled views still hold an older banner's image.
        UniversalImageLoadTool.disPlay(banner.getImage(), imageView, mDefaultResId);
        return imageView;
    }
}
