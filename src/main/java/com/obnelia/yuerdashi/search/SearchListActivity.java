/*
 * Shows a paged search screen that lists either video courses or experts, depending on the runtime
 * type of the serializable "data" extra read in init. Typing updates mEtText and toggles the
 * clear, search and cancel controls. A search click validates the text and triggers the list's
 * refresh, which reaches loadData(false); that copies mEtText into mSearchText and requests page
 * 0. displayData parses each reply, picks the JSON array by item type, stores the page counters
 * and merges rows into mDatas for the adapter, whose convert colors matches through setSpanText.
 * showOrHideExceptionView then chooses the list, empty or network-error view from the state of
 * mDatas.
 */
package com.obnelia.yuerdashi.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.ExpertDetailActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.model.ExpertSearch;
import com.obnelia.yuerdashi.model.WeCourseSearch;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * T is the row model type, WeCourseSearch or ExpertSearch in the handled branches; the same type
 * drives the row layout, the request URL, the JSON key and the parse class.
 */
public class SearchListActivity<T> extends BaseFragmentActivity implements View.OnClickListener,
		PullToRefreshListView.PullAndRefreshListViewListener {

	private ImageView mIvBack;
	private TextView mTvTitle;
	private EditText mEtSearch;
	private TextView mTvCancle;
	private ImageView mIvClear;
	private TextView mTvSearch;
	private InputMethodManager imm;
	// 数据的传输格式
	private T data;
	private PullToRefreshListView mListView;
	private CommonAdapter<T> mAdapter;
	// 标题：视频，专家
	private TextView mTvType;
	private View mHeaderView;
	// 空白页面
	// 没数据时使用
	private TextView mTvEmptyView;
	// 显示进度
	private ProgressBar mPb;
	// 显示网络异常
	private LinearLayout mLlExceptionView;
	// 刷新
	private Button mBtnRefresh;
	
	/**
	 * Stays null until the first reply reaches displayData, so showOrHideExceptionView can tell
	 * "never loaded" (null, network error view) from "loaded but empty" (size 0, empty view).
	 */
	private List<T> mDatas;
	
	/**
	 * Key that was actually sent to the server; setSpanText highlights with it and load-more
	 * requests reuse it.
	 */
	private String mSearchText = "";
	/**
	 * Live contents of the search box, kept in sync by the TextWatcher; validate and refresh read
	 * this rather than the EditText.
	 */
	private String mEtText = "";
	//请求链接网址
	private String mTargetUrl = "";

	// 分页加载的相关变量
	private int pageNo = 0;
	/**
	 * Starting at pageNo 0 with totalPage 1 makes loadData(true) return before the first reply,
	 * because 0 >= 1 - 1.
	 */
	private int totalPage = 1;

	// 判断是否正在刷新
	private boolean isRefresh = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_list);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mTvCancle = (TextView) findViewById(R.id.tv_search_cancel);
		mIvClear = (ImageView) findViewById(R.id.iv_search_clear);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_wecourse_search);
		mTvSearch = (TextView) findViewById(R.id.tv_search_searchs);

		// Inflated without a parent and added as a list header in init, which shifts item
		// positions by the header count.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_search_type, null, false);
		mTvType = (TextView) mHeaderView.findViewById(R.id.tv_type);
		
		mTvEmptyView = (TextView) findViewById(R.id.tv_data_exception);
		mPb = (ProgressBar) findViewById(R.id.progressbar);
		mLlExceptionView = (LinearLayout) findViewById(R.id.ll_network_exception);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void setListener() {
		mTvCancle.setOnClickListener(this);
		mIvClear.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvSearch.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		mListView.setPullAndRefreshListViewListener(this);
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is copied here, so a refresh always sends the latest typed text.
				mEtText = s.toString();
				// An empty box offers only cancel; any text swaps cancel for the clear and search
				// controls.
				if (s.length() == 0) {
					mIvClear.setVisibility(View.GONE);
					mTvSearch.setVisibility(View.GONE);
					mTvCancle.setVisibility(View.VISIBLE);
				} else {
					mIvClear.setVisibility(View.VISIBLE);
					mTvSearch.setVisibility(View.VISIBLE);
					mTvCancle.setVisibility(View.GONE);
				}
			}
		});

		mIvClear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
					mIvClear.setVisibility(View.VISIBLE);
				} else {
					mIvClear.setVisibility(View.GONE);
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// Positions count header views, so with the one type header a tap at position
					// 1 maps to mDatas index 0, and a tap on the header gives -1 and is ignored.
					int index = position - mListView.getHeaderViewsCount();
					if (index < 0) {
						return;
					}
					T item = mDatas.get(index);
					// Video rows pass both id and title to the course detail screen; expert rows
					// pass only the id.
					if (item instanceof WeCourseSearch) {
						bundle.putInt("id", ((WeCourseSearch) item).getVideoId());
						bundle.putString("title", ((WeCourseSearch) item).getTheme());
						IntentUtils.startActivity(SearchListActivity.this, WeCourseDetailActivity.class, bundle);
					} else if (item instanceof ExpertSearch) {
						bundle.putInt("id", ((ExpertSearch) item).getExpertId());
						IntentUtils.startActivity(SearchListActivity.this, ExpertDetailActivity.class, bundle);
					}
			}

		});
	}

	@Override
	protected void init() {
		mTvTitle.setText(R.string.search_title);
		Bundle bundle = getIntent().getExtras();
		// Unchecked cast; data is used only as a type marker, and a value of neither type leaves
		// mTargetUrl as "" and falls back to the expert row layout.
		data = (T) bundle.getSerializable("data");
		mSearchText = bundle.getString("searchText");
		mEtText = bundle.getString("searchText");
		if (data instanceof WeCourseSearch) {
			mTvType.setText("视频");
			mTargetUrl = UserInterface.LIST_SEARCH_VIDEO;
		} else if (data instanceof ExpertSearch) {
			mTvType.setText("专家");
			mTargetUrl = UserInterface.LIST_SEARCH_EXPERT;
		}
		// setText also fires afterTextChanged, so mEtText and the button visibility match the
		// passed text before the refresh starts, the same path a search click takes.
		if (!TextUtils.isEmpty(mSearchText)) {
			mEtSearch.setText(mSearchText);
			mListView.showHeaderAndRefresh();
		}
		// Places the cursor after any prefilled text.
		Spannable spanText = mEtSearch.getText();
		Selection.setSelection(spanText, spanText.length());

		mAdapter = new CommonAdapter<T>(this, data instanceof WeCourseSearch ? R.layout.item_wecourse_search
				: R.layout.item_specialist_search) {

			@Override
			protected void convert(ViewHolderHelper helper, T item, int position) {
				setSpanText(helper, item);
			}

		};

		// The header is added before setAdapter; load-more stays off until a refresh turns it on
		// in loadData.
		mListView.addHeaderView(mHeaderView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 根据条目类型填充内容，并高亮显示搜索关键字
	 */
	private void setSpanText(ViewHolderHelper helper, T item) {

		// 需要改变颜色的
		ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.green_00B42D));
		// Each field highlights only the first match of mSearchText, case-sensitively, with flag
		// 33 (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); an empty key matches at 0 and gives an empty
		// span, so nothing is colored. The single Span object is reused for every field of the
		// row.
		if (item instanceof WeCourseSearch) {
			WeCourseSearch data = (WeCourseSearch) item;
			String theme;
			theme = String.format(getString(R.string.search_theme), data.getTheme());
			SpannableStringBuilder builder = new SpannableStringBuilder(theme);
			// The search runs over the formatted string, so a match can land in the template text
			// as well as in the theme itself.
			int chageTextColor = theme.indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_wecourse_title, builder);
			} else {
				helper.setText(R.id.tv_wecourse_title, String.format(getString(R.string.search_theme), data.getTheme()));
			}
			SpannableStringBuilder builder1 = new SpannableStringBuilder(String.format(getString(R.string.search_expert),
					data.getExpertsName()));
			chageTextColor = builder1.toString().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder1.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_wecourse_name, builder1);
			} else {
				helper.setText(R.id.tv_wecourse_name, String.format(getString(R.string.search_expert), data.getExpertsName()));
			}
			SpannableStringBuilder builder2 = new SpannableStringBuilder(data.getSummary());
			// Example: key "eat" in summary "Healthy eating" gives index 8, so characters 8 to 11
			// are colored.
			chageTextColor = data.getSummary().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder2.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.iv_wecourse_introduce, builder2);
			} else {
				helper.setText(R.id.iv_wecourse_introduce, data.getSummary());
			}
		} else if (item instanceof ExpertSearch) {
			// Each expert field is matched and colored on its own, so one key can light up several
			// fields of the same row.
			ExpertSearch specialistSearch = (ExpertSearch) item;
			SpannableStringBuilder builder = new SpannableStringBuilder(specialistSearch.getExpertName());
			int chageTextColor = specialistSearch.getExpertName().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_specialist_name, builder);
			} else {
				helper.setText(R.id.tv_specialist_name, specialistSearch.getExpertName());
			}

			SpannableStringBuilder builder1 = new SpannableStringBuilder(specialistSearch.getPositionName());
			chageTextColor = specialistSearch.getPositionName().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder1.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_specialist_subject, builder1);
			} else {
				helper.setText(R.id.tv_specialist_subject, specialistSearch.getPositionName());
			}

			SpannableStringBuilder builder2 = new SpannableStringBuilder(specialistSearch.getJobTitle());
			chageTextColor = specialistSearch.getJobTitle().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder2.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_specialist_post, builder2);
			} else {
				helper.setText(R.id.tv_specialist_post, specialistSearch.getJobTitle());
			}

			SpannableStringBuilder builder3 = new SpannableStringBuilder(specialistSearch.getHospitalName());
			chageTextColor = specialistSearch.getHospitalName().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder3.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_specialist_address, builder3);
			} else {
				helper.setText(R.id.tv_specialist_address, specialistSearch.getHospitalName());
			}

			SpannableStringBuilder builder4 = new SpannableStringBuilder(specialistSearch.getIntroduction());
			chageTextColor = specialistSearch.getIntroduction().indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder4.setSpan(Span, chageTextColor, mSearchText.length() + chageTextColor, 33);
				helper.setText(R.id.tv_specialist_introduce, builder4);
			} else {
				helper.setText(R.id.tv_specialist_introduce, specialistSearch.getIntroduction());
			}
		}
	}
	
	/**
	 * 加载数据
	 * 
	 * @param isLoadMore
	 *            是否是加载更多
	 */
	private void loadData(final boolean isLoadMore) {
		int targetPage = 0;
		if (isLoadMore) {
			// 如果是加载更多，通过判断页码来看一下是否全部加载
			if (pageNo >= totalPage - 1) {
				// Example: pageNo 2 and totalPage 3 give 2 >= 2, so no request is sent; pageNo 0
				// with totalPage 3 requests page 1.
				return;
			}
			targetPage = pageNo + 1;
		} else {
			// A refresh always requests page 0 and enables load-more again. displayData then
			// turns it off if there is only one page.
			targetPage = 0;
			mListView.setPullLoadEnable(true);
		}
		// Set before the request and cleared in both callbacks; onRefresh and onLoadMore skip
		// starting a new load while it is true.
		isRefresh = true;
		// 拼装参数
		RequestParams params = new RequestParams();
		// On a refresh the highlight key is switched to the text actually sent, and load-more
		// reuses it, so rows are colored by the query that produced them and not by later typing.
		if (!isLoadMore) {
			mSearchText = mEtText;
		}
		params.put("searchText", mSearchText);
		// targetPage is passed as the page to fetch, and the reply's own page value later
		// overwrites pageNo.
		RequestBiz.getPagingData(mTargetUrl, targetPage, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// 停止刷新和加载更多
				mListView.stopRefresh(false);
				mListView.stopLoadMore();
				isRefresh = false;
				// A null body skips displayData, so on that path the progress bar and state views
				// are left as they were.
				if (content != null) {
					// The data marker is passed on so that displayData can pick the JSON key and
					// the parse class.
					displayData(isLoadMore, content, data);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				isRefresh = false;
				// 停止刷新和加载更多
				mListView.stopRefresh(false);
				mListView.stopLoadMore();
				// If no reply has ever been parsed, mDatas is still null and the network error
				// view appears; rows loaded earlier stay visible.
				showOrHideExceptionView();
				ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
			}

		});
	}

	/**
	 * 显示数据
	 */
	private void displayData(boolean isLoadMore, String json, T t) {
		// Once any reply is parsed the list exists, so later failures show the empty or list state
		// instead of the network error view.
		if (mDatas == null) {
			mDatas = new ArrayList<T>(); 
		}
		BaseStatu baseStatu = BaseStatu.parseJson(json);

		// Status 1 is treated as success; any other status only shows the server message and keeps
		// the current rows.
		if (baseStatu.getStatus() == 1) {
			List<T> tempData = null;
			try {
				if (t instanceof WeCourseSearch) {
					// t.getClass() is the runtime class of the marker, so every parsed row is the
					// same model type as data.
					tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("videoList").toString(),
							t.getClass());
				} else if (t instanceof ExpertSearch) {
					tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("expertsList").toString(),
							t.getClass());
				}
				// optInt yields 0 for a missing key; with totalPage 0 the test 0 >= -1 turns
				// load-more off.
				pageNo = baseStatu.getData().optInt("page"); // 获取到当前的页码
				totalPage = baseStatu.getData().optInt("totalPage"); // 获得总页数

				if (pageNo >= totalPage - 1) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				// A non-empty refresh replaces the rows, while a non-empty load-more appends them
				// after the existing ones.
				if (tempData != null && tempData.size() > 0) {
					if (!isLoadMore) {
						mDatas.clear();
					}
					mDatas.addAll(tempData);
					mAdapter.setDatas(mDatas);
					mListView.setVisibility(View.VISIBLE);
				} else {
					// An empty page during load-more leaves the existing rows untouched. An empty
					// refresh clears the old rows, hides the list and shows a toast.
					if (!isLoadMore) {
						mDatas.clear();
						mAdapter.setDatas(mDatas);
						mListView.setVisibility(View.GONE);
						ToastUtils.show(ThreeUOLApplication.context, "没有找到相关数据", Toast.LENGTH_SHORT);
					}
				}

			} catch (JSONException e) {
				// A missing array throws before the page counters are read, so pageNo and
				// totalPage keep their old values and the state view still updates below.
				e.printStackTrace();
			}
		} else {
			ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
		}
		// Runs for every parsed reply, including error statuses, so the progress bar is always
		// hidden.
		showOrHideExceptionView();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry button on the network error view and the search control share one path, so a
		// retry also requires non-empty text and sends whatever is currently typed.
		case R.id.btn_refresh:
		case R.id.tv_search_searchs:
			if (validate()) {
				mListView.showHeaderAndRefresh();
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			}
			break;
		case R.id.iv_search_clear:
			// Clearing the text fires afterTextChanged, which empties mEtText and brings back the
			// cancel control.
			mEtSearch.setText("");
			break;
		case R.id.tv_search_cancel:
			onBackPressed();
			break;
		case R.id.iv_back:
			// The back icon starts MainActivity, whereas cancel goes through onBackPressed.
			IntentUtils.startActivity(this, MainActivity.class, null);
			break;
		}
	}

	/**
	 * 验证表单
	 */
	private boolean validate() {
		boolean flag = false;
		// The check is not trimmed, so whitespace-only input counts as valid.
		if (TextUtils.isEmpty(mEtText)) {
			ToastUtils.show(this, "输入不能为空", Toast.LENGTH_SHORT);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onRefresh() {
		// A pull made while a request is still in flight is ignored rather than queued.
		if (!isRefresh) {
			loadData(false);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isRefresh) {
			loadData(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng analytics can measure time spent on this
		// screen.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示隐藏网络异常
	 */
	private void showOrHideExceptionView() {
		// Three states: null rows show the network error view, an empty list shows the empty text,
		// and anything else shows the list.
		mPb.setVisibility(View.INVISIBLE);
		if (mDatas == null) {
			mListView.setVisibility(View.GONE);
			mLlExceptionView.setVisibility(View.VISIBLE);
			mTvEmptyView.setVisibility(View.GONE);
		} else if (mDatas.size() == 0) {
			mListView.setVisibility(View.GONE);
			mLlExceptionView.setVisibility(View.GONE);
			mTvEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLlExceptionView.setVisibility(View.GONE);
			mTvEmptyView.setVisibility(View.GONE);
		}
	}
}
