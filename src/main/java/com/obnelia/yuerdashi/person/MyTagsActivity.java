/*
 * Shows the logged-in user's tags in two grids: tags already held and tags that can be added. Each
 * time init runs, which includes every resume, it builds fresh adapters, reads the login token and
 * posts it to the MY_TAGS endpoint. displayData parses the hasList and canList arrays from the
 * response's data object into MyAddedTags lists. It then hands those lists to the two adapters
 * through the refresh methods. The Edit button opens EditTagsActivity, and coming back from it
 * reloads both grids through onResume.
 */
package com.obnelia.yuerdashi.person;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.MyAddedTags;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.List;

import org.json.JSONException;

public class MyTagsActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvTitle;
	private TextView mTvRight;
	private ImageView mIvBack;
	private ExpandGridView mGvAddedTag;
	private ExpandGridView mGvAddTag;
	private ProgressBar mTagsProgressbar;
	/**
	 * These are the last parsed lists. They keep their previous values when a response fails or is
	 * rejected, and are still pushed to the adapters in that case.
	 */
	private List<MyAddedTags> mAddedData;
	private List<MyAddedTags> mAddData;
	private String mToken = "";
	/**
	 * Both adapters bind only the label name into the same item layout; one feeds the held-tags
	 * grid, the other the addable-tags grid.
	 */
	private CommonAdapter<MyAddedTags> mAddedAdapter;
	private CommonAdapter<MyAddedTags> mAddAdapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_tags);
	}

	@Override
	protected void findViewById() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvRight = (TextView) findViewById(R.id.tv_right);
		mGvAddedTag = (ExpandGridView) findViewById(R.id.gv_added_tag);
		mGvAddTag = (ExpandGridView) findViewById(R.id.gv_add_tag);
		mTagsProgressbar = (ProgressBar) findViewById(R.id.tags_progressbar);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mTvTitle.setText("我的标签");
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText("编辑");
		mAddedAdapter = new CommonAdapter<MyAddedTags>(this,
				R.layout.item_setting_two_tags) {

			@Override
			protected void convert(ViewHolderHelper helper, MyAddedTags item,
					int position) {
				helper.setText(R.id.iv_item_settings_tabS, item.getLabelName());
			}
		};
		mAddAdapter = new CommonAdapter<MyAddedTags>(this,
				R.layout.item_setting_two_tags) {

			@Override
			protected void convert(ViewHolderHelper helper, MyAddedTags item,
					int position) {
				helper.setText(R.id.iv_item_settings_tabS, item.getLabelName());
			}
		};

		// The token is read on every init, so each reload uses the account that is logged in at
		// that moment.
		mToken = AccountUtils.getLoginAccount(mContext).getToken();
		show(mToken);
		mGvAddedTag.setAdapter(mAddedAdapter);
		mGvAddTag.setAdapter(mAddAdapter);
	}

	private void show(String tk) {
		mTagsProgressbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("token", tk);
		AsyncDownloadUtils.getJsonByPost(UserInterface.MY_TAGS, params, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						displayData(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On a transport failure only a toast appears; the progress bar and both
						// grids are left as they were.
						ToastUtils.show(MyTagsActivity.this, "请检查网络", Toast.LENGTH_SHORT);
					}
				});
	}

	private void displayData(String json) {
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		// Status 1 carries the tag data, status 0 carries a server message to show, and any other
		// status changes nothing before the refresh below. The progress bar is hidden only in the
		// status-1 branch.
		if (baseStatu.getStatus() == 1) {
			mTagsProgressbar.setVisibility(View.GONE);
			// If hasList is missing, getJSONArray throws before canList is read, so mAddData also
			// keeps its old value.
			try {
				// 已拥有标签
				mAddedData = AutoParseJsonUtils.parseJson2List(baseStatu
						.getData().getJSONArray("hasList").toString(),
						MyAddedTags.class);
				// 可添加标签
				mAddData = AutoParseJsonUtils.parseJson2List(baseStatu
						.getData().getJSONArray("canList").toString(),
						MyAddedTags.class);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (baseStatu.getStatus() == 0) {
			ToastUtils.show(this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
		}
		// This runs for every status, so a rejected response sends the adapters whatever lists
		// were held before, which is null before the first success.
		refreshAlreadyHave(mAddedData);
		refreshCanHave(mAddData);
	}

	/**
	 * Stores the list and gives it to the adapter; the null check covers a call made before init
	 * has created the adapter.
	 */
	private void refreshCanHave(List<MyAddedTags> datas) {
		mAddData = datas;
		if (mAddAdapter != null) {
			mAddAdapter.setDatas(mAddData);
		}
	}

	private void refreshAlreadyHave(List<MyAddedTags> datas) {
		mAddedData = datas;
		if (mAddedAdapter != null) {
			mAddedAdapter.setDatas(mAddedData);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.tv_right:
			// Passes no extras. When EditTagsActivity returns, onResume calls init again and the
			// tag lists are fetched anew.
			IntentUtils.startActivity(this, EditTagsActivity.class, null);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// init runs again here so the grids reflect changes made on other screens; each call sends
		// a new request and replaces both adapters.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
