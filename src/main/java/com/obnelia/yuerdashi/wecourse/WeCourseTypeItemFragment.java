/*
 * Shows the mini-course videos for one smallClassId taken from the fragment arguments, as a
 * pull-to-refresh list whose header holds three short lists and whose rows hold the full course
 * list. A refresh posts to GET_MINI_COURSE and fills all four lists from popularList, newsList,
 * likeList and allList. A load-more posts to GET_MINI_COURSE_LIST with type 4 and appends ten rows
 * per page. Each header list's "more" link swaps that list for its next page of four, wrapping
 * back to page 0. The jsonObject field holds the last parsed data and decides which hint view
 * shows, and the first load waits until the fragment is both created and visible.
 */
package com.obnelia.yuerdashi.wecourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************
 * @filename WeCourseTypeItemFragment.java
 * @intro 类型选项卡Item内容Fragment
 **************************************/
public class WeCourseTypeItemFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * These header widgets are found in mHeader rather than mView, and they scroll with the main
	 * list because init adds mHeader as its header view.
	 */
	private ExpandGridView mGvType;
	private ExpandListView mLvPopular;
	private ExpandListView mLvNew;
	private ExpandListView mLvLike;
	private PullToRefreshListView mListview;
	private View mHeader;
	private ProgressBar mProgressbar;

	private TextView mTvPopularMore;// 更多
	private TextView mTvNewMore;// 更多
	private TextView mTvLikeMore;// 更多

	private LinearLayout mLlPopular;// 精选
	private LinearLayout mLlNew;// 最新
	private LinearLayout mLlLike;// 最赞
	private LinearLayout mLlWecourse;// 所有适时课堂

	private List<Video> mPopularDatas;// 最受欢迎的小课的数据
	private List<Video> mNewDatas;// 最新小课的数据
	private List<Video> mLikeDatas;// 最赞小课的数据
	/**
	 * Created once in init and handed to mListAdapter; later code only clears it, appends to it
	 * and calls notifyDataSetChanged, so it is never reassigned.
	 */
	private List<Video> mListDatas;

	private CommonAdapter<Video> mPopularAdapter;
	private CommonAdapter<Video> mNewAdapter;
	private CommonAdapter<Video> mLikeAdapter;
	private CommonAdapter<Video> mListAdapter;

	/**
	 * Sent as smallClassId with every request; it stays 0 when the fragment has no arguments,
	 * because Bundle.getInt defaults to 0.
	 */
	private int mSmallClassId;
	/**
	 * Last page of the main list received by load-more, or -1 after a refresh. With totalPage at
	 * 0, the guard -1 >= 0 fails, so the next load-more still goes out and asks for page 0.
	 */
	private int pageNo = -1;
	private int totalPage = 0;

	private boolean isViewPager = false;

	/**
	 * Pulling down reloads every section; pulling up appends the next page of the main list only.
	 */
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			loadData(false);
		}

		@Override
		public void onLoadMore() {
			loadData(true);
		}
	};

	/**
	 * Page size for the header lists' "more" requests, passed to getPagingData as a string.
	 */
	public static final String PAGE_SIZE = "4";
	/**
	 * Sent as the type parameter by loadListData, and used by displayListData to pick which header
	 * list a response replaces.
	 */
	public static final int TYPE_LIST_POPULAR = 1;
	public static final int TYPE_LIST_NEW = 2;
	public static final int TYPE_LIST_LIKE = 3;

	/**
	 * Current page and page count for each header list. Starting at page 0 of 2 means the first
	 * "more" click requests page 1, since 0 >= 2 - 1 is false.
	 */
	private int mPagePopular = 0;
	private int mTotalPopular = 2;

	private int mPageNew = 0;
	private int mTotalNew = 2;

	private int mPageLike = 0;
	private int mTotalLike = 2;

	/**
	 * Shows the loading, no-network and no-data hints inside mView; setUserVisibleHint uses it, so
	 * it must exist before a visible hint arrives.
	 */
	private HintViewManager mExceptionManager;

	/**
	 * isFirst stays true until onCreate, so visibility hints that arrive earlier start no load.
	 * isLoad records that a hint has started a load, so init does not force another one.
	 */
	private boolean isFirst = true;
	private boolean isLoad = false;

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		// mView is the fragment root; mHeader is inflated without a parent because init attaches
		// it later through addHeaderView.
		mView = inflater.inflate(R.layout.activity_topic_title, container,
				false);
		mHeader = inflater.inflate(R.layout.header_mini_course, null, false);
	}

	@Override
	protected void findViewById() {

		mListview = (PullToRefreshListView) findViewById(R.id.listview);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);

		mExceptionManager = new HintViewManager(getActivity(), mView);
		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

			@Override
			public void onClick() {
				// Retry goes through the list's own header refresh instead of calling loadData
				// directly.
				mListview.showHeaderAndRefresh();
			}
		});
		mGvType = (ExpandGridView) mHeader.findViewById(R.id.gv_type);
		mTvPopularMore = (TextView) mHeader.findViewById(R.id.tv_popular_more);
		mLvPopular = (ExpandListView) mHeader.findViewById(R.id.lv_popular);
		mTvNewMore = (TextView) mHeader.findViewById(R.id.tv_new_more);
		mLvNew = (ExpandListView) mHeader.findViewById(R.id.lv_new);
		mTvLikeMore = (TextView) mHeader.findViewById(R.id.tv_like_more);
		mLvLike = (ExpandListView) mHeader.findViewById(R.id.lv_like);

		mLlPopular = (LinearLayout) mHeader.findViewById(R.id.ll_popular);
		mLlNew = (LinearLayout) mHeader.findViewById(R.id.ll_new);
		mLlLike = (LinearLayout) mHeader.findViewById(R.id.ll_like);
		mLlWecourse = (LinearLayout) mHeader.findViewById(R.id.ll_wecourse);
	}

	@Override
	protected void setListener() {
		mLvPopular.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The click position is reduced by this list's header count so that it indexes
				// mPopularDatas; the detail screen receives the video id and title.
				bundle.putInt("id", mPopularDatas.get(position
						- mLvPopular.getHeaderViewsCount()).getVideoId());
				bundle.putString("title", mPopularDatas.get(position
						- mLvPopular.getHeaderViewsCount()).getTitle());
				IntentUtils.startActivity(mActivity,
						WeCourseDetailActivity.class, bundle);
			}
		});

		mLvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mNewDatas.get(position
						- mLvNew.getHeaderViewsCount()).getVideoId());
				bundle.putString("title", mNewDatas.get(position
						- mLvNew.getHeaderViewsCount()).getTitle());
				IntentUtils.startActivity(mActivity,
						WeCourseDetailActivity.class, bundle);

			}
		});

		mLvLike.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mLikeDatas.get(position
						- mLvLike.getHeaderViewsCount()).getVideoId());
				bundle.putString("title", mLikeDatas.get(position
						- mLvLike.getHeaderViewsCount()).getTitle());
				IntentUtils.startActivity(mActivity,
						WeCourseDetailActivity.class, bundle);
			}
		});

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header rows are not courses.
				if (position < mListview.getHeaderViewsCount()) {
					return;
				}
				Bundle bundle = new Bundle();
				// Subtracting the header count maps a row back to mListDatas. For example,
				// position 3 with 2 header views opens mListDatas.get(1).
				bundle.putInt("id", mListDatas.get(position
						- mListview.getHeaderViewsCount()).getVideoId());
				bundle.putString("title", mListDatas.get(position
						- mListview.getHeaderViewsCount()).getTitle());
				IntentUtils.startActivity(mActivity,
						WeCourseDetailActivity.class, bundle);

			}
		});

		// All three "more" links share onClick, which tells them apart by view id.
		mTvPopularMore.setOnClickListener(this);
		mTvNewMore.setOnClickListener(this);
		mTvLikeMore.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// 初始化部分布局
		mLlPopular.setVisibility(View.GONE);
		mLlNew.setVisibility(View.GONE);
		mLlLike.setVisibility(View.GONE);
		// Every section stays hidden until displayData finds a non-empty list for it.
		mLlWecourse.setVisibility(View.GONE);

		Bundle bundle = getArguments();
		if (null != bundle) {
			mSmallClassId = bundle.getInt("smallClassId");
		}
		// 最受欢迎的适时课堂
		mPopularAdapter = new CommonAdapter<Video>(getActivity(),
				R.layout.listitem_production) {

			@Override
			protected void convert(ViewHolderHelper helper, Video item,
					int position) {
				// All four adapters bind rows the same way. The divider is hidden only on the last
				// row, found by comparing position with this adapter's own count.
				helper.setText(R.id.tv_title, item.getTitle())
						.setText(R.id.tv_date,
								"发布时间：" + item.getPublicTime())
						.setText(R.id.tv_play_num,
								TypeTransformUtil.parseInt2String(item
										.getPlayNum()))
						.setText(R.id.tv_like,
								TypeTransformUtil.parseInt2String(item
										.getPraiseNum()))
						.setText(R.id.tv_username, item.getExpertName())
						.setText(R.id.tv_job, item.getPosition())
						.setVisibility(
								R.id.divider,
								position == mPopularAdapter.getCount() - 1 ? View.INVISIBLE
										: View.VISIBLE)
						.loadImage(R.id.iv_image, item.getImage());

			}
		};
		mLvPopular.setAdapter(mPopularAdapter);

		// 最新的适时课堂
		mNewAdapter = new CommonAdapter<Video>(getActivity(),
				R.layout.listitem_production) {

			@Override
			protected void convert(ViewHolderHelper helper, Video item,
					int position) {
				helper.setText(R.id.tv_title, item.getTitle())
						.setText(R.id.tv_date,
								"发布时间：" + item.getPublicTime())
						.setText(R.id.tv_play_num,
								TypeTransformUtil.parseInt2String(item
										.getPlayNum()))
						.setText(R.id.tv_like,
								TypeTransformUtil.parseInt2String(item
										.getPraiseNum()))
						.setText(R.id.tv_username, item.getExpertName())
						.setText(R.id.tv_job, item.getPosition())
						.setVisibility(
								R.id.divider,
								position == mNewAdapter.getCount() - 1 ? View.INVISIBLE
										: View.VISIBLE)
						.loadImage(R.id.iv_image, item.getImage());

			}
		};
		mLvNew.setAdapter(mNewAdapter);

		// 最赞的适时课堂
		mLikeAdapter = new CommonAdapter<Video>(getActivity(),
				R.layout.listitem_production) {

			@Override
			protected void convert(ViewHolderHelper helper, Video item,
					int position) {
				helper.setText(R.id.tv_title, item.getTitle())
						.setText(R.id.tv_date,
								"发布时间：" + item.getPublicTime())
						.setText(R.id.tv_play_num,
								TypeTransformUtil.parseInt2String(item
										.getPlayNum()))
						.setText(R.id.tv_like,
								TypeTransformUtil.parseInt2String(item
										.getPraiseNum()))
						.setText(R.id.tv_username, item.getExpertName())
						.setText(R.id.tv_job, item.getPosition())
						.setVisibility(
								R.id.divider,
								position == mLikeAdapter.getCount() - 1 ? View.INVISIBLE
										: View.VISIBLE)
						.loadImage(R.id.iv_image, item.getImage());

			}
		};
		mLvLike.setAdapter(mLikeAdapter);

		// On older Android versions ListView needs header views added before setAdapter, so this
		// call comes before the main adapter is set.
		mListview.addHeaderView(mHeader);

		mListDatas = new ArrayList<Video>();
		mListAdapter = new CommonAdapter<Video>(getActivity(),
				R.layout.listitem_production) {

			@Override
			protected void convert(ViewHolderHelper helper, Video item,
					int position) {
				helper.setText(R.id.tv_title, item.getTitle())
						.setText(R.id.tv_date,
								"发布时间：" + item.getPublicTime())
						.setText(R.id.tv_play_num,
								TypeTransformUtil.parseInt2String(item
										.getPlayNum()))
						.setText(R.id.tv_like,
								TypeTransformUtil.parseInt2String(item
										.getPraiseNum()))
						.setText(R.id.tv_username, item.getExpertName())
						.setText(R.id.tv_job, item.getPosition())
						.setVisibility(
								R.id.divider,
								position == mListAdapter.getCount() - 1 ? View.INVISIBLE
										: View.VISIBLE)
						.loadImage(R.id.iv_image, item.getImage());

			}

		};

		mListAdapter.setDatas(mListDatas);
		mListview.setAdapter(mListAdapter);
		// Load-more starts enabled; displayData turns it off after the last page, and each refresh
		// turns it back on.
		mListview.setPullLoadEnable(true);
		mListview.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);

		// If no visibility hint has started a load yet, init forces one here. setUserVisibleHint
		// still does nothing unless onCreate has already cleared isFirst.
		if (!isLoad) {

			setUserVisibleHint(true);
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param isLoadMore
	 */
	private void loadData(final boolean isLoadMore) {
		RequestParams params = new RequestParams();
		params.put("smallClassId", mSmallClassId);

		String url = null;
		if (isLoadMore) {
			// When every page is already received, only the indicators are stopped. For example,
			// pageNo 2 with totalPage 3 has already disabled pull-up, and pageNo 3 with totalPage
			// 3 returns here.
			if (pageNo >= totalPage) {
				mListview.stopRefresh(true);
				mListview.stopLoadMore();
				return;
			}

			// Type 4 selects the full course list, and the page requested is one past the last
			// page received.
			params.put("type", 4);
			params.put("page", String.valueOf(pageNo + 1));
			params.put("size", "10");
			url = UserInterface.GET_MINI_COURSE_LIST;
		} else {
			// A refresh resets paging and re-enables load-more, so a later pull-up starts again at
			// page 0.
			pageNo = -1;
			totalPage = 0;
			mListview.setPullLoadEnable(true);
			url = UserInterface.GET_MINI_COURSE;
		}

		// The request is posted without a token, and both callbacks stop the refresh and load-more
		// indicators before touching any views.
		AsyncDownloadUtils.getJsonByPostNoToken(url, params, null,
				new StringHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						mListview.stopRefresh(true);
						mListview.stopLoadMore();

						// displayData must run first, because it sets the jsonObject and
						// mListDatas that showOrHideExceptionView reads.
						displayData(isLoadMore, content);
						showOrHideExceptionView();
					}

					// On failure the refresh and load-more indicators are stopped, and the
					// error view depends on whatever jsonObject held before.
					@Override
					public void onFailure(Throwable error, String content) {
						mListview.stopRefresh(true);
						mListview.stopLoadMore();
						showOrHideExceptionView();
					}
				});

	}

	/**
	 * 显示解析后的Json数据
	 * 
	 * @param isLoadMore
	 * @param json
	 */
	private void displayData(boolean isLoadMore, String json) {
		// Only status 1 counts as success; any other status clears jsonObject, so the no-network
		// hint shows.
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		if (1 == baseStatu.getStatus()) {
			jsonObject = baseStatu.getData();
			try {
				if (isLoadMore) {
					// page defaults to 0 and totalPage to 1, so a response without them disables
					// load-more at once, since 0 >= 1 - 1.
					pageNo = baseStatu.getData().optInt("page", 0);
					totalPage = baseStatu.getData().optInt("totalPage", 1);

					// Pages count from 0, so with totalPage 3, load-more is disabled when page 2
					// arrives.
					if (pageNo >= (totalPage - 1)) {
						mListview.setPullLoadEnable(false);
					}

					// getJSONArray throws JSONException when "list" is missing. Control then jumps
					// to the catch, so nothing is appended and jsonObject is cleared.
					List<Video> data = AutoParseJsonUtils.parseJson2List(
							baseStatu.getData().getJSONArray("list").toString(),
							Video.class);

					if (null != data) {
						mListDatas.addAll(data);
					}
					mListAdapter.notifyDataSetChanged();
				} else {
					// Each section shows only when its array parses to a non-empty list. A missing
					// key throws, so the sections after it keep their old state and jsonObject
					// becomes null.
					mPopularDatas = AutoParseJsonUtils.parseJson2List(

					baseStatu.getData().getJSONArray("popularList").toString(),
							Video.class);
					if (null != mPopularDatas && mPopularDatas.size() > 0) {
						mLlPopular.setVisibility(View.VISIBLE);
						mPopularAdapter.setDatas(mPopularDatas);
					} else {
						mLlPopular.setVisibility(View.GONE);
					}
					mNewDatas = AutoParseJsonUtils.parseJson2List(
							baseStatu.getData().getJSONArray("newsList")
									.toString(), Video.class);
					if (null != mNewDatas && mNewDatas.size() > 0) {
						mLlNew.setVisibility(View.VISIBLE);
						mNewAdapter.setDatas(mNewDatas);
					} else {
						mLlNew.setVisibility(View.GONE);
					}
					mLikeDatas = AutoParseJsonUtils.parseJson2List(
							baseStatu.getData().getJSONArray("likeList")
									.toString(), Video.class);
					if (null != mLikeDatas && mLikeDatas.size() > 0) {
						mLlLike.setVisibility(View.VISIBLE);
						mLikeAdapter.setDatas(mLikeDatas);
					} else {
						mLlLike.setVisibility(View.GONE);
					}

					List<Video> data = AutoParseJsonUtils.parseJson2List(
							baseStatu.getData().getJSONArray("allList")
									.toString(), Video.class);
					// The main rows are replaced only when allList is non-empty. An empty allList
					// hides its section header but leaves the previous rows in mListDatas.
					if (null != data && data.size() > 0) {
						mLlWecourse.setVisibility(View.VISIBLE);
						mListDatas.clear();
						mListDatas.addAll(data);
						mListAdapter.notifyDataSetChanged();
					} else {
						mLlWecourse.setVisibility(View.GONE);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}
		} else {
			jsonObject = null;
		}
	}

	/**
	 * Data object of the last successful response, or null after a non-1 status or a parse error.
	 * It is read only by showOrHideExceptionView.
	 */
	private JSONObject jsonObject;

	/**
	 * Picks one of three states in order: a null jsonObject means no network, an empty main list
	 * means no data, and otherwise the list is shown. The header lists are not checked, so they
	 * stay hidden with the list when only allList is empty.
	 */
	private void showOrHideExceptionView() {

		mProgressbar.setVisibility(View.GONE);

		if (null == jsonObject) {
			mListview.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if (mListDatas.size() == 0) {
			mListview.setVisibility(View.GONE);
			mExceptionManager.showNoData();
		} else {
			mExceptionManager.hide();
			mListview.setVisibility(View.VISIBLE);
		}
	}

	private void loadListData(final int listType) {

		RequestParams params = new RequestParams();
		params.put("smallClassId", mSmallClassId);
		params.put("type", listType);

		// 到最后一页时从第一页重新开始，否则请求下一页
		int page = 0;
		switch (listType) {
		case TYPE_LIST_POPULAR:
			// With mPagePopular 0 and mTotalPopular 2, 0 >= 1 is false, so page 1 is requested.
			// After a response of page 2 with totalPage 3, 2 >= 2 is true, and the counter resets
			// to 0 before the request is sent.
			if (mPagePopular >= mTotalPopular - 1) {
				page = mPagePopular = 0;
			} else {
				page = mPagePopular + 1;
			}
			break;

		case TYPE_LIST_NEW:
			if (mPageNew >= mTotalNew - 1) {
				page = mPageNew = 0;
			} else
				page = mPageNew + 1;

			break;

		case TYPE_LIST_LIKE:
			if (mPageLike >= mTotalLike - 1) {
				page = mPageLike = 0;
			} else
				page = mPageLike + 1;
			break;

		// Any other type leaves page at 0.
		default:
			break;
		}

		RequestBiz.getPagingData(UserInterface.GET_MINI_COURSE_LIST, page,
				PAGE_SIZE, params, new StringHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						displayListData(content, listType);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A failed request only shows a toast; the header list and its counters
						// stay as they were.
						ToastUtils.show(mContext,
								getString(R.string.network_error),
								Toast.LENGTH_SHORT);
					}
				});
	}

	private void displayListData(String content, int listType) {

		BaseStatu baseStatu = BaseStatu.parseJson(content);
		// When tokenError returns true, the method ends with no list or counter change.
		if (EnvUtil
				.tokenError(getActivity(), baseStatu.getStatus(),
						baseStatu.getMessage())) {
			return;
		}

		// A missing data object, a missing list array or an empty list leaves the page counters
		// untouched, so the next click computes the same page again.
		if (null == baseStatu.getData()
				|| null == baseStatu.getData().optJSONArray("list")) {
			return;
		}
		List<Video> tempData = AutoParseJsonUtils.parseJson2List(baseStatu
				.getData().optJSONArray("list").toString(), Video.class);
		if (null == tempData || tempData.isEmpty()) {
			return;
		}

		switch (listType) {
		case TYPE_LIST_POPULAR:
			// optInt without a default gives 0 for a missing page or totalPage. With totalPage 0,
			// any page is >= -1, so the next click wraps to page 0.
			mPagePopular = baseStatu.getData().optInt("page");
			mTotalPopular = baseStatu.getData().optInt("totalPage");
			// The list set during refresh is cleared and refilled in place, then the adapter is
			// told to redraw.
			mPopularDatas.clear();
			mPopularDatas.addAll(tempData);
			mPopularAdapter.notifyDataSetChanged();
			break;

		case TYPE_LIST_NEW:
			mPageNew = baseStatu.getData().optInt("page");
			mTotalNew = baseStatu.getData().optInt("totalPage");

			mNewDatas.clear();
			mNewDatas.addAll(tempData);
			mNewAdapter.notifyDataSetChanged();
			break;

		case TYPE_LIST_LIKE:
			mPageLike = baseStatu.getData().optInt("page");
			mTotalLike = baseStatu.getData().optInt("totalPage");

			mLikeDatas.clear();
			mLikeDatas.addAll(tempData);
			mLikeAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing isFirst here lets setUserVisibleHint start loading; hints that arrived before
		// onCreate were ignored.
		isFirst=false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisileToUser) {
		if (isVisileToUser && !isFirst) {
			isLoad = true;
			mExceptionManager.showFirstLoadingList();
			loadData(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_popular_more:
			// Each click logs an analytics event through MobclickAgent before requesting that
			// list's next page.
			MobclickAgent.onEvent(mContext, "Vidio_BestChance");
			loadListData(TYPE_LIST_POPULAR);
			break;

		case R.id.tv_new_more:
			MobclickAgent.onEvent(mContext, "Vidio_NewChance");
			loadListData(TYPE_LIST_NEW);
			break;

		case R.id.tv_like_more:
			MobclickAgent.onEvent(mContext, "Vidio_NewChance");
			loadListData(TYPE_LIST_LIKE);
			break;

		default:
			break;
		}
	}
}
