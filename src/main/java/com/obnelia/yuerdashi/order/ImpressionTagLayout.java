/*
 * Lays out tag views in rows that wrap, lets the user select or unselect each tag, and lets the
 * user add up to three custom tags through a dialog. setTags rebuilds the children from a list and
 * always appends the add button as the last child. The dialog inserts new tags just before that
 * button, so it stays last. toString reads every child but the last and returns the selected ones
 * as a JSON array. Each tag keeps its id, name, index and selected state in view tags under the
 * R.id.tag_* keys. onMeasure and onLayout use the same wrap test, so the row count that sets the
 * height matches the rows actually laid out.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.model2.Tag;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择印象标签视图
 */
public class ImpressionTagLayout extends ViewGroup {
	/**
	 * Spacing in pixels. It is added twice to each tag's width and once to its height. It stays 0
	 * when the attribute is absent.
	 */
	private int mTagMargin = 0;
	private Context mContext;
	/**
	 * The add button from the latest setTags call, kept so it can be hidden once no custom tags
	 * remain.
	 */
	private View mCustomTag;
	/**
	 * Notified after the user confirms a new custom tag.
	 */
	private TagListener mListener;
	/**
	 * Refers to this view, so the dialog's anonymous listeners can add children to it.
	 */
	private ViewGroup mViewGroup;
	/**
	 * Number of custom tags the user may still add. Each confirm in the dialog lowers it by one.
	 * At 0 the add button ignores clicks and is hidden. setTags does not reset it.
	 */
	private int mCustomCount = 3;

	public ImpressionTagLayout(Context context) {
		this(context, null);
	}

	public ImpressionTagLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImpressionTagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mViewGroup = this;

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.DiseaseTagLayout);// 获得标签布局的自定义属性样式
		this.mTagMargin = ta.getDimensionPixelSize(1, 0);// 获得标签布局的tag_margin属性
		ta.recycle();// 回收

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs the same row-wrap test as onLayout to count rows. Example: width 300, margin 5 and
		// three 100px tags give 110px slots. The sums are 110, 220, then 330 > 300, so the count
		// becomes 2 and the height is 2 × (h + 5).
		int mViewGroupHeight = 0;
		int childCount = getChildCount();
		// With no children the view takes no height.
		if (childCount <= 0) {// 如果子View的个数小于等于0，即无子View
			setMeasuredDimension(
					getDefaultSize(getSuggestedMinimumWidth(),
							widthMeasureSpec), 0);// 宽度取默认值，高度为0
			return;
		}
		int lineHeight = 0;// 行高
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);// 在xml包含此View的视图宽度
		int count = 1;// 行数
		int currWidth = 0;// 累计View的长度
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);// 获得第i个View
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			int childWidth = childView.getMeasuredWidth() + mTagMargin * 2;// 获得第i个View的宽
			// This is overwritten on every pass, so the height of the last child sets every row's
			// height. This assumes all tags are the same height.
			lineHeight = childView.getMeasuredHeight() + mTagMargin;// 获得第i个View的高
			if ((currWidth + childWidth) > specWidthSize) {// 如果累加当前View后长度大于包含此View自身的长度
				currWidth = childWidth;// 长度重新开始
				count++;// 行数+1
			} else {// 否则累加
				currWidth += childWidth;// 累计个数叠加
			}
		}
		mViewGroupHeight = count * lineHeight;// 重新计算视图的高
		// The width comes from the spec for both EXACTLY and AT_MOST, so the view fills the width
		// it is offered.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), mViewGroupHeight);// 设定布局的宽和高
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// currWidth is the right edge of the current slot after the child is added. The child sits
		// at the start of its slot, and the 2 × margin gap trails on its right. The margin gap
		// below each child comes from row spacing.
		View childView = null;
		int currWidth = 0;
		int currHeight = 0;
		int lineCount = 1;
		for (int i = 0; i < getChildCount(); i++) {
			childView = getChildAt(i);// 获得第i个子View
			int childWidth = childView.getMeasuredWidth() + mTagMargin * 2;// 获得第i个View的宽
			int childHeight = childView.getMeasuredHeight() + mTagMargin;// 获得第i个View的高
			currWidth += childWidth;
			// The wrap test runs after the child's width is added. In the 300px example, the third
			// tag pushes currWidth to 330, so it moves to x = 0 on the next row at y = 1 × (h +
			// 5).
			if (currWidth > r - l) {
				currWidth = childWidth;// 长度重新开始
				currHeight = lineCount * childHeight;// 高累加
				lineCount++;// 行数+1
			}
			childView.layout(currWidth - childView.getMeasuredWidth()
					- mTagMargin * 2, currHeight, currWidth - mTagMargin * 2,
					currHeight + childView.getMeasuredHeight());
		}

	}

	/**
	 * 创建标签视图
	 */
	private View createTag(String tagName) {
		// mContext is cast to Activity, so this view must be created with an Activity context. The
		// view is inflated unattached because the caller adds it.
		TextView mTv = (TextView) ((Activity) mContext).getLayoutInflater()
				.inflate(R.layout.tag_impression, this, false);
		mTv.setText(tagName);
		mTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored tag_status is unboxed here, so every tag must have it set before it
				// can be clicked. setTags and the dialog both set it.
				TextView view = (TextView) v;
				changeViewStatus(view, (Boolean) v.getTag(R.id.tag_status));
			}
		});
		return mTv;
	}

	/**
	 * 改变标签视图状态
	 */
	private void changeViewStatus(TextView textView, boolean mCurrentStatus) {
		// The argument is the current state, not the target state. The method flips the stored
		// flag and swaps the background and text colour to match the new state.
		if (mCurrentStatus) {// 当前为选中状态
			textView.setTag(R.id.tag_status, false);
			textView.setBackgroundResource(R.drawable.tag_impression_unselect_bg);
			textView.setTextColor(mContext.getResources().getColor(
					R.color.gray_303030));
		} else {// 当前为非选中状态
			textView.setTag(R.id.tag_status, true);
			textView.setBackgroundResource(R.drawable.tag_impression_selected_bg);
			textView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
	}

	/**
	 * 创建自定义添加按钮
	 */
	private View createCustomTag() {
		// The click opens the dialog only while custom slots remain.
		mCustomTag = ((Activity) mContext).getLayoutInflater()
				.inflate(R.layout.tag_impression_custom, this, false);
		mCustomTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCustomCount > 0) {
					showAddDialog();
				}
			}
		});
		return mCustomTag;
	}

	/**
	 * 设置标签
	 */
	public void setTags(List<Tag> tagList) {
		// This also removes the previous add button. A null list leaves only the new add button.
		removeAllViews();
		View tagView;
		for (int i = 0; tagList != null && i < tagList.size(); i++) {
			tagView = createTag(tagList.get(i).getTagName());
			tagView.setTag(R.id.tag_id, tagList.get(i).getTagId());
			tagView.setTag(R.id.tag_name, tagList.get(i).getTagName());
			tagView.setTag(R.id.tag_index, i);
			// Every listed tag starts unselected.
			tagView.setTag(R.id.tag_status, false);
			addView(tagView);
		}
		addView(createCustomTag());
	}

	/**
	 * The loop stops before the last child, which is the add button and has no tag_status.
	 * Example: a selected tag with id 3 named A gives [{"id":3,"text":"A"}]. Custom tags report id
	 * 0. With no children the result is "[]".
	 */
	public String toString() {
		JSONArray jsArray = new JSONArray();
		try {
			for (int i = 0; i < getChildCount() - 1; i++) {
				if ((Boolean) getChildAt(i).getTag(R.id.tag_status)) {
					JSONObject obj = new JSONObject();
					obj.put("id", getChildAt(i).getTag(R.id.tag_id));
					obj.put("text", getChildAt(i).getTag(R.id.tag_name));
					jsArray.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsArray.toString();
	}

	/**
	 * 弹出添加标签对话框
	 */
	public void showAddDialog() {
		// Each call builds a new dialog. Confirm, close and root clicks all hide the keyboard and
		// dismiss it.
		final NiftyDialogBuilder dialog = new NiftyDialogBuilder(mContext,
				R.style.dialog_untran, false);
		dialog.setContentView(R.layout.dialog_add_tag);
		final EditText etTagName = (EditText) dialog
				.findViewById(R.id.et_tag_name);
		final Button btnSure = (Button) dialog.findViewById(R.id.btn_sure);

		// edittext为空时设定按钮不可用
		etTagName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, because the name is trimmed on confirm
				// too.
				if (TextUtils.isEmpty(s.toString().trim())) {
					btnSure.setEnabled(false);
				} else {
					btnSure.setEnabled(true);
				}
			}
		});

		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tagView = (TextView) createTag(etTagName.getText()
						.toString().trim());
				// Id 0 marks a tag the user typed in.
				tagView.setTag(R.id.tag_id, 0);
				tagView.setTag(R.id.tag_name, etTagName.getText().toString()
						.trim());
				// childCount - 1 is the position the tag takes, just before the add button.
				tagView.setTag(R.id.tag_index, mViewGroup.getChildCount() - 1);
				// changeViewStatus(false) sets the flag to true again and applies the selected
				// style, so new custom tags start selected.
				tagView.setTag(R.id.tag_status, true);
				changeViewStatus(tagView, false);
				// Inserting before the last child keeps the add button last, which toString relies
				// on.
				mViewGroup.addView(tagView, mViewGroup.getChildCount() - 1);
				mCustomCount--;
				if (mCustomCount == 0) {// 可供创建的空闲标签为0时，隐藏自定义标签
					mCustomTag.setVisibility(View.GONE);
				}
				hideSoftInput(etTagName);// 隐藏输入法
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (mListener != null) {
					mListener.onSure();
				}
			}
		});

		// 监听关闭按钮
		dialog.findViewById(R.id.iv_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftInput(etTagName);// 隐藏输入法
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

		dialog.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(etTagName);// 隐藏输入法
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput(View view) {
		// Uses the window token of the dialog's EditText to hide the keyboard before the dialog
		// closes.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void setListener(TagListener listener) {
		this.mListener = listener;
	}

	/**
	 * onSure is called only after a custom tag has been added and the dialog dismissed.
	 */
	public interface TagListener {
		void onSure();
	}
}
