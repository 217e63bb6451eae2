/*
 * Loads the logged-in user's tag categories from the server, shows each category title above a
 * grid of its tags, lets the user pick tags, and posts the picked label ids. init sends the token
 * through show, and displayData stores the reply's "list" array in mSettingTagsDatas, which every
 * list adapter reads. Tapping a grid cell adds its tag object to or removes it from the shared
 * mData list and toggles the OK button. The checkbox switches the list between two outer adapters:
 * checked fills mData with every tag and uses SettingsTagsAdapter, while unchecked empties mData
 * and goes back to SettingsTagAdapter. compilefinish turns mData into a comma-separated id string
 * and posts it.
 */
package com.obnelia.yuerdashi.person;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置标签
 */
public class SettingsTagActivity extends BaseActivity implements OnClickListener {

	/**
	 * One row per category; its adapter is swapped by the checkbox listener.
	 */
	private ExpandListView mLvSettingsTags;
	private SettingsTagAdapter mSettingsTagAdapter;
	/**
	 * Category array from the server; each element needs "title" and "typelist". It stays null
	 * until the reply arrives, so the outer adapters report zero rows until then.
	 */
	protected JSONArray mSettingTagsDatas;
	/**
	 * Selected tag objects, shared by all grid cells. JSONObject does not override equals, so
	 * contains and remove match by reference, and only the same instances taken from
	 * mSettingTagsDatas are found.
	 */
	protected List<JSONObject> mData = new ArrayList<JSONObject>();
	private CheckBox mCbSettingIscheck;
	private Button mBtSettingOk;
	private Button mBtSetting0ks;
	private View mLlSettingsTab;
	private SettingsTagsAdapter mSettingsTagsAdapter;
	/**
	 * Login token, sent with the category request in show.
	 */
	private String mToken = "";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_settings_tab);
	}

	@Override
	protected void findViewById() {
		mBtSettingOk = (Button) findViewById(R.id.bt_setting_ok);
		mBtSetting0ks = (Button) findViewById(R.id.bt_setting_oks);
		mLvSettingsTags = (ExpandListView) findViewById(R.id.lv_settings_tags);
		mCbSettingIscheck = (CheckBox) findViewById(R.id.cb_setting_ischeck);
		mLlSettingsTab = findViewById(R.id.ll_settings_tab);
	}

	@Override
	protected void setListener() {
		mBtSettingOk.setOnClickListener(this);
		mBtSetting0ks.setOnClickListener(this);
		mCbSettingIscheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Select-all: flattens every category's typelist into mData. With two
						// categories of 3 and 2 tags, mData ends with 5 objects.
						if (isChecked) {
							mData.clear();
							for (int i = 0; mSettingTagsDatas != null
									&& i < mSettingTagsDatas.length(); i++) {
								// A category without a typelist is logged and skipped; the other
								// categories are still added.
								try {
									JSONArray grid = mSettingTagsDatas
											.getJSONObject(i).getJSONArray(
													"typelist");
									for (int j = 0; j < grid.length(); j++) {
										JSONObject item = grid
												.getJSONObject(j);
										mData.add(item);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Nothing was collected, for example because the data has not loaded
							// yet. Unchecking calls this listener again with false, which clears
							// the selection and restores the default adapter.
							if (mData.size() == 0) {
								mCbSettingIscheck.setChecked(false);
							}
							mBtSettingOk.setVisibility(View.VISIBLE);
							// A fresh adapter makes every row rebind its grid with GridsAdapter
							// cells.
							mSettingsTagsAdapter = new SettingsTagsAdapter();
							mLvSettingsTags.setAdapter(mSettingsTagsAdapter);

						} else if (!isChecked) {
							// Unchecking drops the whole selection, not just the tags added by
							// select-all.
							mData.clear();
							mBtSettingOk.setVisibility(View.GONE);
							mSettingsTagAdapter.notifyDataSetChanged();
							mLvSettingsTags.setAdapter(mSettingsTagAdapter);
						}

					}
				});
	}

	@Override
	protected void init() {
		// init uses mLvSettingsTags, so findViewById must already have run.
		mToken = AccountUtils.getLoginAccount(mContext).getToken();
		// The request is asynchronous. The adapter attached next shows zero rows until displayData
		// fills the data and refreshes it.
		show(mToken);
		mSettingsTagAdapter = new SettingsTagAdapter();
		mLvSettingsTags.setAdapter(mSettingsTagAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*
		 * 标签确定
		 */
		case R.id.bt_setting_oks:
			// This button only warns when nothing is selected; it submits nothing.
			if (mData.isEmpty()) {
				ToastUtils.show(this, "请选择标签", Toast.LENGTH_SHORT);
			}
			break;
		/*
		 * 标签确定
		 */
		case R.id.bt_setting_ok:
			compilefinish();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交所选标签
	 */
	private void compilefinish() {
		if (mData.isEmpty()) {
			ToastUtils.show(this, "请选择标签", Toast.LENGTH_SHORT);
			return;
		}
		RequestParams params = new RequestParams();
		// Joins the selected label ids. With ids 4, 9 and 12 this builds "4,9,12,", and the
		// substring below trims it to "4,9,12".
		StringBuilder removeValue = new StringBuilder();
		for (JSONObject item : mData) {
			try {
				// A tag without an integer labelId is logged and left out of the list.
				removeValue.append((item.getInt("labelId") + ","));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The isEmpty check above keeps this from running on an empty selection.
		params.put("labelStrId",
				removeValue.substring(0, removeValue.length() - 1));
		AsyncDownloadUtils.getJsonByPost(UserInterface.ADD_TAGS, params, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						BaseStatu baseStatu = BaseStatu.parseJson(content);
						// Status 1 shows the server message and opens the main screen. Status 0
						// only shows the message. Any other status does nothing.
						if (baseStatu.getStatus() == 1) {
							ToastUtils.show(ThreeUOLApplication.context,
									baseStatu.getMessage(),
									Toast.LENGTH_SHORT);
							if (SettingsTagActivity.this != null) {
								IntentUtils.startActivity(
										SettingsTagActivity.this,
										MainActivity.class, null);
							}
						}
						if (baseStatu.getStatus() == 0) {
							ToastUtils.show(ThreeUOLApplication.context,
									baseStatu.getMessage(),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A duration of 0 is the value of Toast.LENGTH_SHORT.
						ToastUtils
								.show(ThreeUOLApplication.context,
										ThreeUOLApplication.context
												.getString(R.string.network_error),
										0);
					}
				});
	}

	/**
	 * Posts the token to the tag-category endpoint; a successful reply goes to displayData.
	 */
	private void show(String token) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		AsyncDownloadUtils.getJsonByPost(UserInterface.SETTING_TAGS, params,
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						displayData(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtils.show(SettingsTagActivity.this, "请检查网络",
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Only status 1 is used. If "list" is missing, the exception is logged and mSettingTagsDatas
	 * keeps its old value.
	 */
	private void displayData(String json) {
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		if (baseStatu.getStatus() == 1) {
			try {
				mSettingTagsDatas = baseStatu.getData().getJSONArray(
						"list");
				// Refreshes the default adapter created in init.
				mSettingsTagAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Default outer adapter: one row per category, with the title and a GridAdapter over that
	 * category's typelist.
	 */
	class SettingsTagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSettingTagsDatas == null ? 0 : mSettingTagsDatas.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (mSettingTagsDatas != null) {
				try {
					o = mSettingTagsDatas.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no view to recycle, and keeps its child views in a
			// holder stored as the view's tag.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(SettingsTagActivity.this).inflate(
						R.layout.setting_tags_gridview_item, parent, false);
				SettingTagHolder vh = new SettingTagHolder();

				vh.title = (TextView) view.findViewById(R.id.tv_setting_title);
				vh.tagsGrid = (ExpandGridView) view
						.findViewById(R.id.gv_item_settings);

				view.setTag(vh);
			}

			SettingTagHolder vh = (SettingTagHolder) view.getTag();

			try {
				JSONObject tmp = mSettingTagsDatas.getJSONObject(pos);
				JSONArray grid = tmp.getJSONArray("typelist");
				String title = tmp.getString("title");
				vh.title.setText(title);
				// A new grid adapter is built on every bind, wrapping this category's own typelist
				// array.
				vh.tagsGrid.setAdapter(new GridAdapter(grid));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	class SettingTagHolder {
		TextView title;
		ExpandGridView tagsGrid;
	}

	/**
	 * Tag grid for the default mode. Each cell has two TextViews with the same text. Tapping
	 * labelName selects the tag and shows labelNames; tapping labelNames deselects the tag and
	 * hides it again.
	 */
	class GridAdapter extends BaseAdapter {

		JSONArray data;

		public GridAdapter(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (data != null) {
				try {
					o = data.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(SettingsTagActivity.this).inflate(
						R.layout.item_setting_tags, parent, false);
				// Both click listeners are attached only when the cell is first inflated, and they
				// read pos and data from this call.
				final GridItemHolder vh = new GridItemHolder();
				vh.labelName = (TextView) view
						.findViewById(R.id.iv_item_settings_tab);
				// 点击添加标签
				vh.labelName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						JSONObject item = null;
						try {
							item = data.getJSONObject(pos);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The duplicate check keeps each tag in mData at most once, even if it is
						// tapped repeatedly.
						if (!mData.contains(item)) {
							mData.add(item);
						}

						// After an add, mData is never empty, so OK is always shown here.
						if (mData.size() != 0) {
							mBtSettingOk.setVisibility(View.VISIBLE);
						}
						vh.labelNames.setVisibility(View.VISIBLE);
					}
				});
				vh.labelNames = (TextView) view
						.findViewById(R.id.iv_item_settings_tabs);
				// 点击取消标签
				vh.labelNames.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						JSONObject item = null;
						try {
							item = data.getJSONObject(pos);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only a tag that is present is removed. OK is hidden once the last
						// selected tag goes.
						if (mData.contains(item)) {
							mData.remove(item);
							if (mData.size() == 0) {
								mBtSettingOk.setVisibility(View.GONE);
							}
						}
						vh.labelNames.setVisibility(View.GONE);
					}
				});
				view.setTag(vh);
			}
			final GridItemHolder vh = (GridItemHolder) view.getTag();
			try {
				String labelText = data.getJSONObject(pos)
						.getString("labelName");
				vh.labelName.setText(labelText);
				// Both views carry the same label, so the selected and unselected states show the
				// same text.
				vh.labelNames.setText(labelText);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	class GridItemHolder {
		TextView labelName;
		TextView labelNames;
		int labelId;
	}

	/**
	 * Outer adapter used in select-all mode. It matches SettingsTagAdapter except that its grids
	 * use GridsAdapter.
	 */
	class SettingsTagsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSettingTagsDatas == null ? 0 : mSettingTagsDatas.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (mSettingTagsDatas != null) {
				try {
					o = mSettingTagsDatas.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(SettingsTagActivity.this).inflate(
						R.layout.setting_tags_gridview_item, parent, false);
				SettingTagsHolder vh = new SettingTagsHolder();

				vh.title = (TextView) view.findViewById(R.id.tv_setting_title);
				vh.tagsGrid = (ExpandGridView) view
						.findViewById(R.id.gv_item_settings);

				view.setTag(vh);
			}

			SettingTagsHolder vh = (SettingTagsHolder) view.getTag();

			try {
				JSONObject tmp = mSettingTagsDatas.getJSONObject(pos);
				JSONArray grid = tmp.getJSONArray("typelist");
				String title = tmp.getString("title");
				vh.title.setText(title);
				vh.tagsGrid.setAdapter(new GridsAdapter(grid));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	class SettingTagsHolder {
		TextView title;
		ExpandGridView tagsGrid;
	}

	/**
	 * Tag grid for select-all mode, inflated from item_settings_tags. It differs from GridAdapter
	 * in one way: removing the last selected tag also clears the checkbox.
	 */
	class GridsAdapter extends BaseAdapter {

		JSONArray data;

		public GridsAdapter(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (data != null) {
				try {
					o = data.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(SettingsTagActivity.this).inflate(
						R.layout.item_settings_tags, parent, false);
				// Listeners are attached only on first inflation and capture this call's pos and
				// data.
				final GridsItemHolder vh = new GridsItemHolder();
				vh.labelNames = (TextView) view
						.findViewById(R.id.iv_item_setting_tabs);
				// 点击取消标签
				vh.labelNames.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						JSONObject item = null;
						try {
							item = data.getJSONObject(pos);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (mData.contains(item)) {
							mData.remove(item);

							if (mData.size() == 0) {
								mBtSettingOk.setVisibility(View.GONE);
								// This fires the checkbox listener with false, which clears mData
								// and switches the list back to the default adapter.
								mCbSettingIscheck.setChecked(false);
							}

						}
						vh.labelNames.setVisibility(View.GONE);
					}
				});
				vh.labelName = (TextView) view
						.findViewById(R.id.iv_item_setting_tab);

				// 点击添加标签
				vh.labelName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						JSONObject item = null;
						try {
							item = data.getJSONObject(pos);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (!mData.contains(item)) {
							mData.add(item);
							// Reached only after an add, so mData is non-empty and OK is shown.
							if (mData.size() != 0) {
								mBtSettingOk.setVisibility(View.VISIBLE);
							}
						}

						vh.labelNames.setVisibility(View.VISIBLE);
					}
				});
				view.setTag(vh);
			}
			final GridsItemHolder vh = (GridsItemHolder) view.getTag();
			try {
				String labelText = data.getJSONObject(pos)
						.getString("labelName");
				vh.labelName.setText(labelText);
				vh.labelNames.setText(labelText);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	class GridsItemHolder {
		TextView labelName;
		TextView labelNames;
		int labelId;
	}

	private static void setListViewHeightBasedOnChildren(ListView listView) {

		SettingsTagAdapter listAdapter = (SettingsTagAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * The analytics agent's onResume and onPause calls are paired so it can time each visit to
	 * this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
