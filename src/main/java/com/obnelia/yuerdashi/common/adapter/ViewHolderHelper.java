package com.obnelia.yuerdashi.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;

/**
 * @className：ViewHolderHelper 
 * @Description:通用的适配器辅助类
 */
public class ViewHolderHelper {
	private Context mContext;
	private View mConvertView;
	private final SparseArray<View> mViews;
	private int mPosition;
	public int mLayoutResId;
	
	private ViewHolderHelper(Context context, ViewGroup parent, int layoutId, int position) {
		this.mContext = context;
		this.mViews = new SparseArray<View>();
		this.mLayoutResId = layoutId;
		this.mPosition = position;
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The helper is stored as the view's tag so later calls can reuse it instead of looking up
		// child views again.
		this.mConvertView.setTag(this);
		
	}
	
	/**
	 * 获得ViewHolderHelper
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 * @return
	 */
	public static ViewHolderHelper getViewHolderHelper(Context context, View convertView, ViewGroup parent, int layoutId){
		// Position defaults to -1 when the caller does not track it.
		return getViewHolderHelper(context, convertView, parent, layoutId, -1);
	}
	/**
	 * A recycled view returns the helper stored in its tag, updated to the position given here;
	 * freshly inflated views also take the new position.
	 */
	public static ViewHolderHelper getViewHolderHelper(Context context, View convertView, ViewGroup parent, int layoutId, int position){
		if(convertView == null){
			return new ViewHolderHelper(context, parent, layoutId, position);
		}else{
			ViewHolderHelper hh = (ViewHolderHelper) convertView.getTag();
			hh.mPosition = position;
			return hh;
		}
	}
	
	/**
	 * 获得ConvertView
	 * @return
	 */
	public View getConvertView(){
		return mConvertView;
	}
	
	/**
	 * 获得View
	 * @param viewId R.id.xx
	 * @return
	 */
	public <T extends View> T getView(int viewId){
		return retrieveView(viewId);
	}
	/**
	 * 从SparseArray中获得View
	 * @param viewId 
	 * @return
	 */
	protected <T extends View> T retrieveView(int viewId){
		View view = mViews.get(viewId);
		if(view == null){
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: the caller's expected type must match the view's real class or a
		// ClassCastException follows at the assignment.
		return (T) view;
	}
	public int getPosition(){
		return mPosition;
	}
	
	/******************************************************以下实现只针对于ViewHolderHelper类实例中******************************************************************/
	
	/**
	 * 设置View背景图片
	 * @param viewId
	 * @param resId
	 * @return
	 */
	public ViewHolderHelper setBackgroundResource(int viewId, int resId){
		View view = retrieveView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}
	
	/**
	 * 设置View是否可以使用
	 * @param viewId
	 * @param enabled
	 * @return
	 */
	public ViewHolderHelper setEnabled(int viewId, boolean enabled){
		View view = retrieveView(viewId);
		view.setEnabled(enabled);
		return this;
	}
	
	/**
	 * 设置文本内容
	 * @param viewId
	 * @param text
	 * @return
	 */
	public ViewHolderHelper setText(int viewId, CharSequence text){
		TextView view = retrieveView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolderHelper setText(int viewId, SpannableStringBuilder text){
		TextView view = retrieveView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 设置文本颜色
	 * @param viewId
	 * @param textColor
	 * @return
	 */
	public ViewHolderHelper setTextColor(int viewId, int textColor){
		TextView view = retrieveView(viewId);
		view.setTextColor(textColor);
		return this;
	}
	
	/**
	 * 设置文本大小
	 * @param viewId
	 * @param size
	 * @return
	 */
	public ViewHolderHelper setTextSize(int viewId, float size){
		TextView view = retrieveView(viewId);
		view.setTextSize(size);
		return this;
	}
	
	/**
	 * 设置CompoundDrawables
	 * @param viewId
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return
	 */
	public ViewHolderHelper setCompoundDrawables(int viewId, Drawable left, Drawable top, Drawable right, Drawable bottom){
		TextView view = retrieveView(viewId);
		view.setCompoundDrawables(left, top, right, bottom);
		return this;
	}

	/**
	 * 设置setTag
	 * @param viewId
	 * @param tag
	 * @return
	 */
	public ViewHolderHelper setTag(int viewId, Object tag){
		View view = retrieveView(viewId);
		view.setTag(tag);
		return this;
	}
	public ViewHolderHelper setTag(int viewId, int key, Object tag){
		View view = retrieveView(viewId);
		view.setTag(key, tag);
		return this;
	}
	
	/**
	 * 设置View是否可见
	 * @param viewId
	 * @param visibility
	 * @return
	 */
	public ViewHolderHelper setVisibility(int viewId, int visibility){
		View view = retrieveView(viewId);
		view.setVisibility(visibility);
		return this;
	}
	
	/**
	 * 设置View的LayoutParams
	 * @param viewId
	 * @param params
	 * @return
	 */
	public ViewHolderHelper setLayoutParams(int viewId, ViewGroup.LayoutParams params){
		View view = retrieveView(viewId);
		view.setLayoutParams(params);
		return this;
	}
	
	/**
	 * 设置TextView的PaintFlags
	 * @param viewId
	 * @param flags
	 * @return
	 */
	public ViewHolderHelper setFlags(int viewId, int flags){
		TextView view = retrieveView(viewId);
		view.getPaint().setFlags(flags);
		return this;
	}
	
	/**
	 * 设置View的点击事件
	 * @param viewId
	 * @param listener
	 * @return
	 */
	public ViewHolderHelper setOnClickListener(int viewId, View.OnClickListener listener){
		View view = retrieveView(viewId);
		view.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * 设置View的LongClick事件
	 * @param viewId
	 * @param listener
	 * @return
	 */
	public ViewHolderHelper setOnLongClickListener(int viewId, View.OnLongClickListener listener){
		View view = retrieveView(viewId);
		view.setOnLongClickListener(listener);
		return this;
	}
	
	/**
	 * 设置ImageView的图片
	 * @param viewId
	 * @param bitmap
	 * @return
	 */
	public ViewHolderHelper setImageBitmap(int viewId, Bitmap bitmap){
		ImageView view = retrieveView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}
	
	/**
	 * 设置ImageView的图片
	 * @param viewId
	 * @param drawable
	 * @return
	 */
	public ViewHolderHelper setImageDrawable(int viewId, Drawable drawable){
		ImageView view = retrieveView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}
	
	/**
	 * 设置ImageView的图片
	 * @param viewId
	 * @param resId
	 * @return
	 */
	public ViewHolderHelper setImageResource(int viewId, int resId){
		ImageView view = retrieveView(viewId);
		view.setImageResource(resId);
		return this;
	}
	
	/**
	 * 只取出ImageView，不做其他处理
	 * @param viewId
	 * @return
	 */
	public ViewHolderHelper setImageViewScale(int viewId, float percent, float defaultHeight){
		ImageView view = retrieveView(viewId);
		return this;
	}
	
	/**
	 * 只取出ImageView，不做其他处理
	 * @param viewId
	 * @return
	 */
	public ViewHolderHelper setImageViewScale(int viewId, float imageWidth, float imageHeight, int paddingLeft, int paddingRight){
		ImageView view = retrieveView(viewId);
		return this;
	}
	
	/**
	 * 根据URL设置ImageView的图片
	 * @param viewId
	 * @param imageUrl
	 * @return
	 */
	public ViewHolderHelper loadImage(int viewId, String imageUrl){
		return loadImage(viewId, imageUrl, R.drawable.app_default_img);
	}
	public ViewHolderHelper loadImage(int viewId, String imageUrl, int loadingImg) {
		ImageView view = retrieveView(viewId);
		UniversalImageLoadTool.disPlay(imageUrl, view, loadingImg);
		return this;
	}
	
	public ViewHolderHelper setRating(int viewId, float rating){
		RatingBar view = retrieveView(viewId);
		view.setRating(rating);
		return this;
	}
	
	/**
	 * 设置中划线
	 * @param viewId
	 * @param text
	 * @return
	 */
	public ViewHolderHelper setTextByFlag(int viewId, CharSequence text){
		TextView view = retrieveView(viewId);
		view.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		view.setText(text);
		return this;
	}



	public ViewHolderHelper setSelected(int viewId,boolean isSelected){
		TextView view = retrieveView(viewId);
		view.setSelected(isSelected);
		return this;
	}
}
