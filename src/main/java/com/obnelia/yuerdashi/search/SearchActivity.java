/*
 * Runs the search screen. When it opens, it fetches suggestion data (hot searches, recommended
 * experts and hospitals) and shows it, or shows a retry panel if the request fails. While the
 * search box has focus it shows the saved history from SearchBiz. Submitting a query posts it and
 * shows up to three experts and three courses, each with the query highlighted. mEtText always
 * mirrors the box, while mSearchText is copied from it only when a request starts, so highlighting
 * and the "more" screens use the submitted query. setListener and init read the views that
 * findViewById assigns, so findViewById must run first.
 */
package com.obnelia.yuerdashi.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.ExpertDetailActivity;
import com.obnelia.yuerdashi.book.ExpertListActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.StringUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.ExpertSearch;
import com.obnelia.yuerdashi.model.HospitalModel;
import com.obnelia.yuerdashi.model.HotSearch;
import com.obnelia.yuerdashi.model.SearchPrompt;
import com.obnelia.yuerdashi.model.WeCourseSearch;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the single click, item-click and focus listener for all its views, and tells the sources
 * apart by view id.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	// view
	private ProgressBar mPb;
	private Button mBtnRefresh;
	private ImageView mIvClear;
	private TextView mTvSearch;
	private TextView mTvCancel;
	private ImageView mIvBack;
	private TextView mTvTitle;

	private EditText mEtSearch;
	private ExpandListView mLvSpecialist;
	private ExpandListView mLvWecourse;
	private RelativeLayout mRlSpecialist;
	private RelativeLayout mRlWecoure;
	private ListView mLvHistory;
	private LinearLayout mLlExceptionView;
	private ScrollView mSvREcommendation;
	private ScrollView mSvResult;

	/**
	 * Heading of the expert results block. It is hidden when a search returns no experts.
	 */
	private View mLlSpecialistTitle;

	private View mLlWecourseTitle;

	private ExpandGridView mGvHot;

	private ExpandGridView mGvExpert;

	private ExpandListView mLvHospital;

	/**
	 * Header and footer of the history list, inflated without a parent because init attaches them
	 * through addHeaderView and addFooterView. Tapping the footer asks whether to clear all
	 * history.
	 */
	private View mViewHeader;
	private View mViewFooter;

	/**
	 * Containers of the three suggestion sections. displayData hides each one when its list comes
	 * back empty.
	 */
	private View mViewHot;

	private View mViewPormptExpert;

	private View mViewPromptHospital;

	// data
	// 专科列表
	private List<ExpertSearch> mExpertDatas;
	/**
	 * Recommended experts from the suggestion response. This is a different list from
	 * mExpertDatas, which holds search results.
	 */
	private List<ExpertSearch> mPromptExpertDatas;
	// 医院列表
	private List<HospitalModel> mHospitalDatas;
	// 热搜列表
	private List<HotSearch> mHotDatas;

	/**
	 * Course results of the last search, cut to the first three so that onItemClick positions
	 * match what the adapter shows.
	 */
	private List<WeCourseSearch> mVideoDatas;

	private CommonAdapter<ExpertSearch> mExpertAdapter;
	private CommonAdapter<WeCourseSearch> mWeCourseAdapter;
	private CommonAdapter<HotSearch> mHotAdapter;
	private CommonAdapter<ExpertSearch> mPromptExpertAdapter;
	private CommonAdapter<HospitalModel> mHospitalAdapter;
	// 历史记录
	private CommonAdapter<HotSearch> mHistoryAdapter;

	/**
	 * Holds the saved history. Its listData field is the list the history adapter shows, and
	 * onItemClick indexes into it.
	 */
	private SearchBiz mSearchBiz;

	/**
	 * The query as it was when the last search request started. The span methods highlight it and
	 * the "more" buttons forward it.
	 */
	private String mSearchText = "";
	/**
	 * Current text of the search box, updated on every edit by the TextWatcher. validate and
	 * fetchListData read it.
	 */
	private String mEtText = "";
	/**
	 * Parsed suggestion response. It stays null until a load succeeds with data, and
	 * showOrHideExceptionView uses that null to decide whether to show the retry panel.
	 */
	private SearchPrompt mSearchPrompt;
	private InputMethodManager imm;

	@Override
	protected void loadViewLayout() {
		// Inflates the layout whose views findViewById then looks up.
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void findViewById() {
		this.mIvBack = (ImageView) findViewById(R.id.iv_back);
		this.mTvTitle = (TextView) findViewById(R.id.tv_title);
		this.mPb = (ProgressBar) findViewById(R.id.pb_search);
		this.mLlExceptionView = (LinearLayout) findViewById(R.id.ll_network_exception);
		this.mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		this.mEtSearch = (EditText) findViewById(R.id.et_search);
		this.mTvCancel = (TextView) findViewById(R.id.tv_search_cancel);
		this.mLvSpecialist = (ExpandListView) findViewById(R.id.lv_specialist);
		this.mLvWecourse = (ExpandListView) findViewById(R.id.lv_wecourse);
		this.mRlSpecialist = (RelativeLayout) findViewById(R.id.rl_specialist);
		this.mRlWecoure = (RelativeLayout) findViewById(R.id.rl_wecoure);
		this.mIvClear = (ImageView) findViewById(R.id.iv_search_clear);
		this.mLlSpecialistTitle = findViewById(R.id.ll_specialist_title);
		this.mLlWecourseTitle = findViewById(R.id.ll_wecourse_title);
		this.mTvSearch = (TextView) findViewById(R.id.tv_search_searchs);
		this.mSvResult = (ScrollView) findViewById(R.id.ll_select_search);

		// A null parent is passed because the list attaches these views itself when they are added
		// as header and footer.
		this.mViewHeader = LayoutInflater.from(this).inflate(R.layout.header_search_history, null, false);
		this.mViewFooter = LayoutInflater.from(this).inflate(R.layout.footer_search_history, null, false);

		this.mSvREcommendation = (ScrollView) findViewById(R.id.sv_recommendation);
		this.mViewHot = findViewById(R.id.ll_hot);
		this.mViewPormptExpert = findViewById(R.id.ll_prompt_expert);
		this.mViewPromptHospital = findViewById(R.id.ll_prompt_hospital);

		this.mGvHot = (ExpandGridView) findViewById(R.id.gv_hot_search);
		this.mGvExpert = (ExpandGridView) findViewById(R.id.gv_recommendation_expert);
		this.mLvHospital = (ExpandListView) findViewById(R.id.lv_recommendation_hospital);
		this.mLvHistory = (ListView) findViewById(R.id.lv_history);
	}

	@Override
	protected void setListener() {
		this.mIvBack.setOnClickListener(this);
		this.mBtnRefresh.setOnClickListener(this);
		this.mTvCancel.setOnClickListener(this);
		this.mRlSpecialist.setOnClickListener(this);
		this.mRlWecoure.setOnClickListener(this);
		this.mIvClear.setOnClickListener(this);
		this.mTvSearch.setOnClickListener(this);
		this.mLvSpecialist.setOnItemClickListener(this);
		this.mLvWecourse.setOnItemClickListener(this);
		this.mGvHot.setOnItemClickListener(this);
		this.mLvHospital.setOnItemClickListener(this);
		this.mGvExpert.setOnItemClickListener(this);
		this.mLvHistory.setOnItemClickListener(this);
		this.mEtSearch.setOnFocusChangeListener(this);
		// Keeps mEtText in sync and toggles the buttons. Empty text shows Cancel, and any text
		// shows the clear icon and Search instead.
		this.mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mEtText = s.toString();
				if (s.length() == 0) {
					mIvClear.setVisibility(View.GONE);
					mTvSearch.setVisibility(View.GONE);
					mTvCancel.setVisibility(View.VISIBLE);
				} else {
					mIvClear.setVisibility(View.VISIBLE);
					mTvSearch.setVisibility(View.VISIBLE);
					mTvCancel.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void init() {
		this.mTvTitle.setText(R.string.search_title);
		// Each adapter's convert fills one row. The expert and course rows go through the span
		// helpers so that matches of mSearchText are colored.
		this.mExpertAdapter = new CommonAdapter<ExpertSearch>(this, R.layout.item_specialist_search) {

			@Override
			protected void convert(ViewHolderHelper helper, ExpertSearch item, int position) {
				setExpertSpanText(helper, item);
			}

		};
		this.mWeCourseAdapter = new CommonAdapter<WeCourseSearch>(this, R.layout.item_wecourse_search) {

			@Override
			protected void convert(ViewHolderHelper helper, WeCourseSearch item, int position) {
				setVideoSpanText(helper, item);
			}
		};
		this.mHotAdapter = new CommonAdapter<HotSearch>(this, R.layout.listitem_hot) {

			@Override
			protected void convert(ViewHolderHelper viewHolder, HotSearch item, int position) {
				viewHolder.setText(R.id.tv_hot, item.getContent());
			}
		};

		this.mPromptExpertAdapter = new CommonAdapter<ExpertSearch>(this, R.layout.listitem_hot) {

			@Override
			protected void convert(ViewHolderHelper viewHolder, ExpertSearch item, int position) {
				viewHolder.setText(R.id.tv_hot, item.getExpertName());
			}
		};
		this.mHospitalAdapter = new CommonAdapter<HospitalModel>(this, R.layout.listitem_search_hospital) {

			@Override
			protected void convert(ViewHolderHelper viewHolder, HospitalModel item, int position) {
				viewHolder.setText(R.id.tv_hospital_name, item.getHospitalName());
			}
		};

		// History rows reuse the hospital row layout and turn on its clear icon. The icon deletes
		// that single entry, reloads the list from SearchBiz and hides the list once it is empty.
		this.mHistoryAdapter = new CommonAdapter<HotSearch>(this, R.layout.listitem_search_hospital) {

			@Override
			protected void convert(ViewHolderHelper viewHolder, final HotSearch item, int position) {
				viewHolder.setText(R.id.tv_hospital_name, item.getContent());
				ImageView ivClear = (ImageView) viewHolder.getView(R.id.iv_hospital_clear);
				ivClear.setVisibility(View.VISIBLE);
				ivClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSearchBiz.delItem(item.getContent());
						mSearchBiz.listData = mSearchBiz.getHistoryList();
						mHistoryAdapter.setDatas(mSearchBiz.listData);
						if (mSearchBiz.listData.size() == 0) {
							mLvHistory.setVisibility(View.GONE);
						}
					}
				});
			}

		};
		// The header and footer are added before setAdapter, which older Android versions require
		// for ListView.
		this.mLvHistory.addHeaderView(mViewHeader);
		this.mLvHistory.addFooterView(mViewFooter);
		this.mLvSpecialist.setAdapter(mExpertAdapter);
		this.mLvWecourse.setAdapter(mWeCourseAdapter);
		this.mGvHot.setAdapter(mHotAdapter);
		this.mGvExpert.setAdapter(mPromptExpertAdapter);
		this.mLvHospital.setAdapter(mHospitalAdapter);
		this.mLvHistory.setAdapter(mHistoryAdapter);
		// SearchBiz is created after the adapters. The history click handlers only use it once the
		// user taps, which is after init has finished.
		this.mSearchBiz = new SearchBiz(this);
		this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loadData();
	}

	/**
	 * 获取搜索提示
	 */
	private void loadData() {
		this.mPb.setVisibility(View.VISIBLE);
		// Posts to the suggestion endpoint with no parameters. On success the body goes to
		// displayData. On failure the retry panel is updated and a network error toast is shown.
		AsyncDownloadUtils.getJsonByPost(UserInterface.LIST_SEARCH_PROMPT, null, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content != null) {
					displayData(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showOrHideExceptionView();
				ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 显示搜索提示信息
	 */
	private void displayData(String json) {
		// These empty lists are only placeholders. When the response holds data they are replaced
		// by the lists from SearchPrompt, whose sizes are then read directly.
		if (this.mHotDatas == null) {
			this.mHotDatas = new ArrayList<HotSearch>();
		}
		if (this.mPromptExpertDatas == null) {
			this.mPromptExpertDatas = new ArrayList<ExpertSearch>();
		}
		if (this.mHospitalDatas == null) {
			this.mHospitalDatas = new ArrayList<HospitalModel>();
		}
		Json4Object<SearchPrompt> json4Object = Json4Object.fromJson(json,
				SearchPrompt.class);
		// A null data object leaves mSearchPrompt null. The recommendation area is then hidden,
		// and showOrHideExceptionView shows the retry panel.
		this.mSearchPrompt = json4Object.getData();
		if (this.mSearchPrompt != null) {
			this.mHotDatas = mSearchPrompt.getHotSearch();
			this.mPromptExpertDatas = mSearchPrompt.getExperts();
			this.mHospitalDatas = mSearchPrompt.getHospitals();
			if (this.mHotDatas.size() == 0) {
				this.mViewHot.setVisibility(View.GONE);
			}
			if (this.mPromptExpertDatas.size() == 0) {
				this.mViewPormptExpert.setVisibility(View.GONE);
			}
			if (this.mHospitalDatas.size() == 0) {
				this.mViewPromptHospital.setVisibility(View.GONE);
			}
			this.mHotAdapter.setDatas(this.mHotDatas);
			this.mPromptExpertAdapter.setDatas(this.mPromptExpertDatas);
			this.mHospitalAdapter.setDatas(this.mHospitalDatas);
			this.mSvREcommendation.setVisibility(View.VISIBLE);
		} else {
			this.mSvREcommendation.setVisibility(View.GONE);
		}
		// This also hides the progress bar that loadData made visible.
		showOrHideExceptionView();
	}

	/**
	 * 设置wecourse显示的搜索文字
	 */
	private void setVideoSpanText(ViewHolderHelper helper, WeCourseSearch item) {
		// One green span is built per row. Each of the three fields below highlights only the
		// first match of mSearchText found by indexOf. For example, theme "abcab" with query "ab"
		// colors characters 0 to 1. A field with no match is set as plain text.
		ForegroundColorSpan Span = new ForegroundColorSpan(this.getResources().getColor(R.color.green_00B42D));
		SpannableStringBuilder builder = new SpannableStringBuilder(item.getTheme());
		int chageTextColor = item.getTheme().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_wecourse_title, builder);
		} else {
			helper.setText(R.id.tv_wecourse_title, item.getTheme());
		}

		SpannableStringBuilder builder1 = new SpannableStringBuilder(item.getExpertsName());
		chageTextColor = item.getExpertsName().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder1.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_wecourse_name, builder1);
		} else {
			helper.setText(R.id.tv_wecourse_name, item.getExpertsName());
		}

		SpannableStringBuilder builder2 = new SpannableStringBuilder(item.getSummary());
		chageTextColor = item.getSummary().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder2.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.iv_wecourse_introduce, builder2);
		} else {
			helper.setText(R.id.iv_wecourse_introduce, item.getSummary());
		}
	}

	/**
	 * 设置专家显示的搜索文字
	 */
	private void setExpertSpanText(ViewHolderHelper helper, ExpertSearch item) {
		// Same highlighting as setVideoSpanText, applied to five expert fields: name, position,
		// job title, hospital and introduction.
		ForegroundColorSpan Span = new ForegroundColorSpan(this.getResources().getColor(R.color.green_00B42D));
		SpannableStringBuilder builder = new SpannableStringBuilder(item.getExpertName());
		int chageTextColor = item.getExpertName().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_specialist_name, builder);
		} else {
			helper.setText(R.id.tv_specialist_name, item.getExpertName());
		}

		SpannableStringBuilder builder1 = new SpannableStringBuilder(item.getPositionName());
		chageTextColor = item.getPositionName().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder1.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_specialist_subject, builder1);
		} else {
			helper.setText(R.id.tv_specialist_subject, item.getPositionName());
		}

		SpannableStringBuilder builder2 = new SpannableStringBuilder(item.getJobTitle());
		chageTextColor = item.getJobTitle().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder2.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_specialist_post, builder2);
		} else {
			helper.setText(R.id.tv_specialist_post, item.getJobTitle());
		}

		SpannableStringBuilder builder3 = new SpannableStringBuilder(item.getHospitalName());
		chageTextColor = item.getHospitalName().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder3.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_specialist_address, builder3);
		} else {
			helper.setText(R.id.tv_specialist_address, item.getHospitalName());
		}

		SpannableStringBuilder builder4 = new SpannableStringBuilder(item.getIntroduction());
		chageTextColor = item.getIntroduction().indexOf(this.mSearchText);
		if (chageTextColor != -1) {
			builder4.setSpan(Span, chageTextColor, chageTextColor + this.mSearchText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_specialist_introduce, builder4);
		} else {
			helper.setText(R.id.tv_specialist_introduce, item.getIntroduction());
		}
	}

	/**
	 * Requests the first page of up to ten results for mEtText. The text is copied into
	 * mSearchText before the call, so rows drawn later highlight the submitted query even if the
	 * box is edited in the meantime.
	 */
	private void fetchListData() {
		this.mPb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("searchText", this.mEtText);
		params.put("size", "10");
		params.put("page", "0");
		this.mSearchText = this.mEtText;
		AsyncDownloadUtils.getJsonByPost(UserInterface.SEARCH, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				mPb.setVisibility(View.GONE);
				// The keyboard is hidden only after a successful response. On failure it stays
				// open and only a toast is shown.
				displayListData(content);
				// 隐藏键盘
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mPb.setVisibility(View.GONE);
				ToastUtils.show(ThreeUOLApplication.context,
						ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 显示搜索结果
	 */
	private void displayListData(String json) {
		if (this.mExpertDatas == null) {
			this.mExpertDatas = new ArrayList<ExpertSearch>();
		}
		if(this.mVideoDatas == null){
			this.mVideoDatas = new ArrayList<WeCourseSearch>();
		}
		// Status 1 means success. Any other status shows the server message and leaves the result
		// lists as they were.
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		if (baseStatu.getStatus() == 1) {
			this.mPb.setVisibility(View.GONE);
			mLvHistory.setVisibility(View.GONE);
			this.mSvResult.setVisibility(View.VISIBLE);

			// Removing focus from the box also hides the history list through onFocusChange.
			this.mEtSearch.clearFocus();
			try {
				// Both arrays are read from the data object. If either is missing, the
				// JSONException is caught and printed, the lists keep their earlier contents, and
				// those are still handed to the adapters below.
				this.mExpertDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("expertsList")
						.toString(), ExpertSearch.class);				
				this.mVideoDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("videoList")
						.toString(), WeCourseSearch.class);
				
				if (this.mExpertDatas.size() == 0 && this.mVideoDatas.size() == 0) {
					ToastUtils.show(ThreeUOLApplication.context, "没有找到相关内容", Toast.LENGTH_SHORT);
					mSvResult.setVisibility(View.GONE);
				} else {
					this.mSvResult.setVisibility(View.VISIBLE);
				}
				if (mExpertDatas.size() > 0) { // 专家显示
					this.mLlSpecialistTitle.setVisibility(View.VISIBLE);
					if (this.mExpertDatas.size() > 3) {
						// subList keeps the first three as a view of the parsed list. The "more"
						// row appears only when there were more than three. For example, five
						// experts leave three rows plus the more row, and exactly three leave no
						// more row.
						mExpertDatas = this.mExpertDatas.subList(0, 3);//只显示前三个专家
						this.mRlSpecialist.setVisibility(View.VISIBLE);
					} else {
						this.mRlSpecialist.setVisibility(View.GONE);
					}
				} else { // 专家不显示
					this.mLlSpecialistTitle.setVisibility(View.GONE);
					this.mRlSpecialist.setVisibility(View.GONE);
				}
				if (mVideoDatas.size() > 0) { // wecourse显示
					this.mLlWecourseTitle.setVisibility(View.VISIBLE);
					if (this.mVideoDatas.size() > 3) {
						mVideoDatas = this.mVideoDatas.subList(0, 3);//只显示前三个视频
						this.mRlWecoure.setVisibility(View.VISIBLE);
					} else {
						this.mRlWecoure.setVisibility(View.GONE);
					}
				} else { // wecourse不显示
					this.mLlWecourseTitle.setVisibility(View.GONE);
					this.mRlWecoure.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
		}
		// This runs on every path, so the adapters always show whatever the two fields hold after
		// this method.
		this.mExpertAdapter.setDatas(this.mExpertDatas);
		this.mWeCourseAdapter.setDatas(this.mVideoDatas);

	}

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:// 点击重试
			// Retry only reloads suggestions. Search results are loaded separately through
			// fetchListData.
			loadData();
			break;
		case R.id.iv_search_clear://点击小叉清除editText信息
			// Clearing the text goes through the TextWatcher, which swaps the buttons back.
			// Requesting focus brings the history list back.
			this.mEtSearch.setText("");
			this.mEtSearch.requestFocus();
			break;
		case R.id.tv_search_cancel://点击取消按钮
			// Goes through onBackPressed, so Cancel first drops focus or closes the results
			// instead of always leaving the screen.
			onBackPressed();
			break;
		case R.id.tv_search_searchs: // 点击搜索按钮  查询信息
			if (validate()) {
				// The query is saved to history before the request is sent, so it is stored even
				// if the request then fails.
				this.mSearchBiz.save(this.mEtText);
				fetchListData();
			}
			break;
		case R.id.rl_specialist: // 点击查看更多数据 进入专科列表
			// Opens the full expert list for the last submitted query. This case differs from the
			// course case below only in the type of the empty object placed under "data".
			Bundle bundle = new Bundle();
			bundle.putString("searchText", this.mSearchText);
			bundle.putSerializable("data", new ExpertSearch());
			IntentUtils.startActivity(this, SearchListActivity.class, bundle);
			break;
		case R.id.rl_wecoure: // 点击查看更多数据  进入微课列表
			Bundle bundle1 = new Bundle();
			bundle1.putString("searchText", this.mSearchText);
			bundle1.putSerializable("data", new WeCourseSearch());
			IntentUtils.startActivity(this, SearchListActivity.class, bundle1);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索框不能为空
	 * 如果为空  提示 输入不能为空
	 */
	private boolean validate() {
		// Blocks empty input with a toast. What counts as empty is decided by StringUtils.isEmpty.
		boolean can = false;
		if (StringUtils.isEmpty(this.mEtText)) {
			ToastUtils.show(this, "输入不能为空", Toast.LENGTH_SHORT);
		} else {
			can = true;
		}
		return can;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_history:
			// The footer is the last adapter position, so tapping it asks whether to clear all
			// history. The header position is ignored.
			if (position == mLvHistory.getCount() - 1) {
				NiftyDialogUtil.showConfirmNiftyDialog(this, "确定要删除全部历史搜索内容？", getString(R.string.sure),
						getString(R.string.cancle), new NiftyDialogUtil.OnConfirmDismissListener() {

							@Override
							public void onLeftBtnClick(NiftyDialogBuilder dialog) {
								mSearchBiz.clear();
								dialog.dismiss();
								mHistoryAdapter.setDatas(mSearchBiz.listData);
								mEtSearch.clearFocus();
							}

							@Override
							public void onRightBtnClick(NiftyDialogBuilder dialog) {
								dialog.dismiss();
							}
						});
			} else if (position >= mLvHistory.getHeaderViewsCount()) {
				// Positions count the header rows, so the header count is subtracted to index into
				// listData. With one header, position 1 maps to entry 0.
				HotSearch history = mSearchBiz.listData.get(position - mLvHistory.getHeaderViewsCount());
				this.mSearchBiz.save(history.getContent()); // 保存到历史记录中
				// Setting the text updates mEtText through the TextWatcher before fetchListData
				// reads it.
				mEtSearch.setText(history.getContent());
				fetchListData();
			}
			break;
		case R.id.lv_specialist: // 传入专家id到专家详情页
			// The position indexes mExpertDatas directly. It matches the adapter because both hold
			// the same list, at most three long.
			ExpertSearch expertItem = this.mExpertDatas.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("id", expertItem.getExpertId());
			IntentUtils.startActivity(this, ExpertDetailActivity.class, bundle);
			break;
		case R.id.lv_wecourse: // 传入视频id 和 title到微课详情
			WeCourseSearch weCourseItem = this.mVideoDatas.get(position);
			Bundle bundle2 = new Bundle();
			bundle2.putInt("id", weCourseItem.getVideoId());
			bundle2.putString("title", weCourseItem.getTheme());
			IntentUtils.startActivity(this, WeCourseDetailActivity.class, bundle2);
			break;
		case R.id.gv_hot_search:
			// A hot term behaves like a typed query. It is saved, written into the box and
			// searched.
			HotSearch hot = this.mHotDatas.get(position);
			this.mSearchBiz.save(hot.getContent());
			mEtSearch.setText(hot.getContent());
			fetchListData();
			break;
		case R.id.gv_recommendation_expert: // 查看推荐专家详情
			ExpertSearch exper = this.mPromptExpertDatas.get(position);
			// Recommended experts and hospitals are saved to history by name, but tapping one
			// opens its detail or list screen rather than running a search.
			this.mSearchBiz.save(exper.getExpertName());
			Bundle bundle5 = new Bundle();
			bundle5.putInt("id", exper.getExpertId());
			IntentUtils.startActivity(this, ExpertDetailActivity.class, bundle5);
			break;
		case R.id.lv_recommendation_hospital: // 查看医院
			HospitalModel hospital = this.mHospitalDatas.get(position);
			this.mSearchBiz.save(hospital.getHospitalName());
			Bundle bundle6 = new Bundle();
			bundle6.putInt("id", hospital.getHospitalId());
			// Passes the hospital id to the expert list along with a fixed "from" value of 0.
			bundle6.putInt("from", 0);
			IntentUtils.startActivity(this, ExpertListActivity.class, bundle6);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {// 获取焦点，重新加载历史记录
			// History is read again on every focus gain, so deletions and new saves show up
			// without any further refresh.
			this.mSearchBiz.listData = this.mSearchBiz.getHistoryList();
			if (this.mSearchBiz.listData != null && this.mSearchBiz.listData.size() > 0) {
				this.mHistoryAdapter.setDatas(this.mSearchBiz.listData);
				this.mLvHistory.setVisibility(View.VISIBLE);
			} else {
				this.mLvHistory.setVisibility(View.GONE);// 否则设置为不可见
			}
		} else {// 失去焦点，设置为不可见
			this.mLvHistory.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back works in three steps. It first drops focus and hides the keyboard, then closes
		// visible results, and only then leaves the screen.
		if (this.mEtSearch.isFocused()) {
			this.mEtSearch.clearFocus();
			imm.hideSoftInputFromWindow(this.mEtSearch.getWindowToken(), 0);
		}else if(this.mSvResult.getVisibility() == View.VISIBLE){
			this.mSvResult.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Hides the progress bar. It shows the retry panel only while no suggestion data has been
	 * loaded. Once data exists, the recommendation area is shown and the panel is hidden, even
	 * after a later failed reload.
	 */
	private void showOrHideExceptionView() {
		this.mPb.setVisibility(View.INVISIBLE);
		if (this.mSearchPrompt == null) {
			this.mLlExceptionView.setVisibility(View.VISIBLE);
		} else {
			this.mSvREcommendation.setVisibility(View.VISIBLE);
			this.mLlExceptionView.setVisibility(View.GONE);
		}
	}
}
