/*
 * Wraps a ListView or ExpandableListView in a frame. The frame can also hold an index strip down
 * its right edge and a large letter indicator in the center. One of the setAdapter overloads must
 * run first. It installs the adapter and stores the label list and the AlphabetPositionListener.
 * When the label list is non-empty, it also builds the strip and adds it and the indicator above
 * the list. A touch on the strip is turned into a cell index, and the listener maps the label in
 * that cell to a list or group position. The list then jumps there, the indicator shows the label,
 * and a Handler hides the indicator again after indicatorDuration milliseconds.
 */
package com.obnelia.yuerdashi.common.sectionlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.config.Env;

import java.util.ArrayList;

/**
 * 自定义的ListView，可以外面添加字母列表 支持ExpandableListView
 */
public class AlphabetListView extends FrameLayout {
	private ListView mListView;
	// 展示字母索引的layout
	private LinearLayout alphabetLayout = null;
	private AlphabetPositionListener positionListener;
	/**
	 * Labels for the strip cells in top-to-bottom order; touch handling looks up a label here by
	 * its cell index.
	 */
	private ArrayList<String> indexArray;
	/**
	 * Number of strip cells, set only when a non-empty label list is installed; the touch math
	 * divides the strip height by it.
	 */
	private int length = 0;
	private TextView mTextView;
	private Context mContext;
	private Handler mHandler;
	private HideIndicator mHideIndicator = new HideIndicator();
	/**
	 * Milliseconds the indicator stays visible after the last touch that found a position.
	 */
	private int indicatorDuration = 1000;
	private float screenDensity;
	/**
	 * Label size in sp, read only while the strip is built, so setTextSize must be called before
	 * setAdapter to take effect.
	 */
	private int textSize = 15;
	private boolean isNightMode = false;

	public AlphabetListView(Context context) {
		super(context);
		init(context);
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setIndicatorDuration(int indicatorDuration) {
		this.indicatorDuration = indicatorDuration;
	}

	private void init(Context context) {
		mContext = context;
		// Must be read before convertDIP2PX is used below, since every size conversion multiplies
		// by it.
		screenDensity = context.getResources().getDisplayMetrics().density;
		// The Handler posts to the looper of the thread constructing the view, so HideIndicator
		// runs there.
		mHandler = new Handler();
		/**
		 * 设置滑动中间区域悬浮的字母的属性
		 */
		mTextView = new TextView(mContext);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
		mTextView.setTextColor(Color.parseColor("#ffffff"));
		// isNightMode still holds its initial false here, so the day background is used until
		// initAlphabetLayout or invalidateView picks up the current mode.
		mTextView
				.setBackgroundResource(isNightMode ? R.mipmap.alpha_center_corner_night
						: R.drawable.alpha_center_corner);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		mTextView.setVisibility(View.INVISIBLE);
		// The indicator is a 100dp square centered in the frame.
		int width_height = this.convertDIP2PX(100);
		LayoutParams textLayoutParams = new LayoutParams(width_height,
				width_height);
		textLayoutParams.gravity = Gravity.CENTER;
		mTextView.setLayoutParams(textLayoutParams);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 设置Adapter
	 * 
	 * @param adapter
	 * @param listener
	 */

	public void setAdapter(ListView listView, BaseAdapter adapter,
			AlphabetPositionListener listener, ArrayList<String> index) {
		// Touch handling calls the listener on every strip touch, so a missing listener is
		// rejected up front.
		if (listener == null) {
			throw new IllegalArgumentException(
					"AlphabetPositionListener is required");
		}
		this.isNightMode = Env.isNightMode;
		// Clears the views from any earlier call, so repeated setAdapter calls do not stack lists
		// or strips.
		this.removeAllViews();
		mListView = listView;
		mListView.setAdapter(adapter);
		positionListener = listener;
		indexArray = index;
		// Cleared so that a null or empty label list adds no strip.
		alphabetLayout = null;
		if (index != null && index.size() > 0) {
			length = index.size();
			initAlphabetLayout(mContext);
		}
		// 主体部分
		addView(mListView);
		// 滑动区域
		if (null != alphabetLayout) {
			this.addView(alphabetLayout);
			// Added last so the indicator draws above both the list and the strip, since
			// FrameLayout draws its children in the order they were added.
			this.addView(mTextView);
		}
	}

	/**
	 * Only replaces the list used for lookups. The strip's labels and length stay as built, so
	 * touches still map onto the old cell count, held within the new list.
	 */
	public AlphabetListView setDataList(ArrayList<String> dataList) {
		this.indexArray = dataList;
		return this;
	}

	public void setAdapter(ExpandableListView listView,
			BaseExpandableListAdapter adapter,
			AlphabetPositionListener listener, ArrayList<String> index) {
		if (listener == null) {
			throw new IllegalArgumentException(
					"AlphabetPositionListener is required");
		}
		this.removeAllViews();
		mListView = listView;
		listView.setAdapter(adapter);
		positionListener = listener;
		indexArray = index;
		alphabetLayout = null;
		if (index != null && index.size() > 0) {
			length = index.size();
			initAlphabetLayout(mContext);
		}
		// 主体部分
		addView(mListView);
		// 滑动区域
		if (null != alphabetLayout) {
			this.addView(alphabetLayout);
			this.addView(mTextView);
		}
	}

	/**
	 * Call after Env.isNightMode changes. It re-reads the mode, resets the strip to its
	 * transparent idle background and gives the indicator the matching day or night drawable. It
	 * does nothing until a strip has been built.
	 */
	public void invalidateView() {
		this.isNightMode = Env.isNightMode;
		if ((null != alphabetLayout) && (null != mTextView)) {
			alphabetLayout.setBackgroundColor(Color.parseColor("#00E0E0E0"));
			mTextView
					.setBackgroundResource(isNightMode ? R.mipmap.alpha_center_corner_night
							: R.drawable.alpha_center_corner);
		}
	}

	private void initAlphabetLayout(final Context context) {
		this.isNightMode = Env.isNightMode;
		alphabetLayout = new LinearLayout(context);
		alphabetLayout.setOrientation(LinearLayout.VERTICAL);
		int width = convertDIP2PX(25);
		LayoutParams alphabetLayoutParams = new LayoutParams(width,
				LayoutParams.MATCH_PARENT);
		alphabetLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		alphabetLayoutParams.rightMargin = convertDIP2PX(3);
		alphabetLayoutParams.topMargin = convertDIP2PX(5) ;
		alphabetLayoutParams.bottomMargin = convertDIP2PX(8);
		mTextView
				.setBackgroundResource(isNightMode ? R.mipmap.alpha_center_corner_night
						: R.drawable.alpha_center_corner);
		alphabetLayout.setPadding(convertDIP2PX(8), 0, convertDIP2PX(8), 0);
		alphabetLayout.setLayoutParams(alphabetLayoutParams);
		// Alpha 00 makes the idle strip fully transparent; it only shows a background while
		// pressed.
		alphabetLayout.setBackgroundColor(Color.parseColor("#00E0E0E0"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Equal weight with no vertical padding gives every cell the same height, which the touch
		// math relies on when it divides the strip height by length.
		params.weight = 1;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		String index = "";
		TextView textView = null;
		int count = indexArray.size();
		for (int i = 0; i < count; i++) {
			textView = new TextView(context);
			index = indexArray.get(i);
			// The "荐" label is drawn in red; every other label uses a translucent grey.
			if (index.equals("荐")) {
				textView.setTextColor(Color.parseColor("#CC0000"));
			} else {
				textView.setTextColor(Color.argb(140, 105, 115, 125));
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			textView.getPaint().setFakeBoldText(true);
			textView.setText(indexArray.get(i));
			textView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			textView.setLayoutParams(params);
			textView.setTag(i + 1);
			TextPaint tp = textView.getPaint();
			tp.setFakeBoldText(true);
			alphabetLayout.addView(textView);
		}
		// 设置最外面的view监听触摸事件
		alphabetLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// While the strip is pressed it shows a rounded background, and ACTION_UP
					// restores the transparent one.
					alphabetLayout
							.setBackgroundResource(isNightMode ? R.drawable.alaph_list_corner_night
									: R.drawable.alaph_list_corner);
					// Cell height is strip height divided by length. For example, with 260px and
					// 26 entries each cell is 10px, so y=35 gives 3.
					float len = length == 0 ? 0.1f : (float) (length);
					int l = (int) (event.getY() / ((float) alphabetLayout
							.getHeight() / len));
					// Clamps touches above or below the strip, where y is negative or past the
					// last cell, to the first or last label.
					if (l >= indexArray.size()) {
						l = indexArray.size() - 1;
					} else if (l < 0) {
						l = 0;
					}
					// The listener turns the label into a list position; UNKNOW leaves both the
					// list and the indicator unchanged.
					int pos = positionListener.getPosition(indexArray
							.get(l));
					if (pos != AlphabetPositionListener.UNKNOW) {
						mTextView.setText(indexArray.get(l));
						mTextView.setVisibility(View.VISIBLE);
						// Removing the pending callback before posting restarts the timer, so the
						// indicator hides indicatorDuration ms after the last successful touch
						// rather than the first.
						mHandler.removeCallbacks(mHideIndicator);
						mHandler.postDelayed(mHideIndicator, indicatorDuration);
						// For an ExpandableListView the position is used as a group index.
						if (mListView instanceof ExpandableListView) {
							((ExpandableListView) mListView)
									.setSelectedGroup(pos);
						} else {
							mListView.setSelection(pos);
						}
					}
					break;
				}
				// Here the cell height uses integer division, and the half-cell offset minus one
				// moves each boundary half a cell down compared with ACTION_DOWN. With a height of
				// 260 and a length of 26, the cell is 10 and the offset 5. Then y=35 gives
				// 40/10-1=3, y=44 gives 3 and y=45 gives 4. Any y below 5 gives -1, which is
				// clamped to 0.
				case MotionEvent.ACTION_MOVE: {
					// 按每个字母高度的一半偏移后计算所在位置
					int l = (int) ((event.getY() + alphabetLayout.getHeight()
							/ length / 2)
							/ (alphabetLayout.getHeight() / length)) - 1;
					if (l >= indexArray.size()) {
						l = indexArray.size() - 1;
					} else if (l < 0) {
						l = 0;
					}
					int pos = positionListener.getPosition(indexArray
							.get(l));
					if (pos != AlphabetPositionListener.UNKNOW) {
						mTextView.setText(indexArray.get(l));
						mTextView.setVisibility(View.VISIBLE);
						mHandler.removeCallbacks(mHideIndicator);
						mHandler.postDelayed(mHideIndicator, indicatorDuration);
						if (mListView instanceof ExpandableListView) {
							((ExpandableListView) mListView)
									.setSelectedGroup(pos);
						} else {
							mListView.setSelection(pos);
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					alphabetLayout.setBackgroundColor(Color
							.parseColor("#00E0E0E0"));
					break;
				}
				// Returning true consumes every event, which keeps the following MOVE and UP
				// events coming to this listener.
				return true;
			}
		});
	}

	/**
	 * Implementations map a strip label to a list position, or return UNKNOW (-1) when the label
	 * has no entry.
	 */
	public interface AlphabetPositionListener {
		public static int UNKNOW = -1;

		public int getPosition(String str);
	}

	private final class HideIndicator implements Runnable {
		public void run() {
			mTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rounds half away from zero. At density 1.5, 25dp gives 37.5+0.5, which becomes 38, and -3dp
	 * gives -4.5-0.5, which becomes -5.
	 */
	public int convertDIP2PX(float dip) {
		return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * screenDensity);
	}
}
