/*
 * Shows one expert's detail page and keeps it in step with the server. The expert id comes from
 * the launching intent. loadData posts that id, today's date and, when a location fix exists, the
 * coordinates. displayData then fills the header, the service-location row and three tabbed
 * fragments from the reply. displayData writes status and mExpertModel, and
 * showOrHideExceptionView reads them to choose between the content, the network-error view and the
 * data-error text. Picking a service location stores its index and requests that location's
 * schedule, which TimeScheduleManager draws. The collect and share actions reuse the expert id and
 * the parsed model.
 */
package com.obnelia.yuerdashi.book;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.pulltorefresh.PullToRefreshBase;
import com.obnelia.yuerdashi.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.EvaluateModel;
import com.obnelia.yuerdashi.model.ExpertModel;
import com.obnelia.yuerdashi.model.ServiceLocation;
import com.obnelia.yuerdashi.model.TimeSchedule;
import com.obnelia.yuerdashi.model.WorksModel;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.EllipsizeTextView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the header, address-row and tab views, plus the last parsed reply (status, mExpertModel,
 * works and evaluation lists), which the click handlers and share read back later.
 */
public class ExpertDetailActivity extends BaseFragmentActivity {

	private ImageView mIvBack;
	private TextView mTvTitle;
	private ImageView mIvShare;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private ImageView mIvHeadPortrai;
	private Button mBtnCollect;
	private TextView mTvUsername;
	private RatingBar mRatingBar;
	private TextView mTvScore;
	private TextView mTvJob;
	private TextView mTvHospital;
	private EllipsizeTextView mTvExpertise;

	private LinearLayout mLlAddress;
	private TextView mTvDistance;
	private TextView mTvAddress;
	private TextView mTvService;
	private ImageView mIvAddressArrow;
	private TextView mTvIntroduction;
	private TextView mTvWorks;
	private TextView mTvEvaluation;

	private ProgressBar mProgressBar;
	private LinearLayout mLlNetworkException;
	private Button mBtnRefresh;
	private TextView mTvDataException;

	/**
	 * Status of the last detail reply: taken from Json4Object, or set to 0 when parsing returns
	 * null; showOrHideExceptionView treats only 1 as success.
	 */
	private int status;
	private ExpertModel mExpertModel;
	private List<WorksModel> mWorksDatas;
	private List<EvaluateModel> mEvaluateDatas;

	/**
	 * Read from the intent's "id" extra in init and left at 0 when there are no extras; every
	 * request here sends it as expertId.
	 */
	private int mExpertId;

	/**
	 * Filled only when the reply has two or more service locations; while it is null the address
	 * chooser does not open.
	 */
	private String[] mAddressDatas; // 服务地点内容集合
	/**
	 * Stays -1 until displayData picks index 0. The chooser preselects it, and the confirm handler
	 * uses it to index getServiceLocation, so both lists must keep the same order.
	 */
	private int mSelectedItem = -1; // 服务地点选中项索引

	private IntroductionFragment mIntroductionFragment; // 个人简介Fragment
	private ProductionFragment mWorksFragment; // 作品Fragment
	private EvaluationFragment mEvaluationFragment; // 评论Fragment

	/**
	 * Created in init with this activity; it draws the schedule returned for the chosen location.
	 */
	private TimeScheduleManager mManager; // 时间表管理器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_book_expert_detail);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		// The generic right-hand toolbar image acts as the share button; the click switch matches
		// its id iv_right.
		mIvShare = (ImageView) findViewById(R.id.iv_right);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);

		mIvHeadPortrai = (ImageView) findViewById(R.id.iv_head_portrai);
		mBtnCollect = (Button) findViewById(R.id.btn_collect);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		mTvScore = (TextView) findViewById(R.id.tv_score);
		mTvJob = (TextView) findViewById(R.id.tv_job);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		mTvExpertise = (EllipsizeTextView) findViewById(R.id.tv_expertise);

		mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
		mTvDistance = (TextView) findViewById(R.id.tv_distance);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvService = (TextView) findViewById(R.id.tv_service);
		mIvAddressArrow = (ImageView) findViewById(R.id.iv_address_arrow);

		mTvIntroduction = (TextView) findViewById(R.id.tv_introduction);
		mTvWorks = (TextView) findViewById(R.id.tv_works);
		mTvEvaluation = (TextView) findViewById(R.id.tv_evaluation);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mLlNetworkException = (LinearLayout) findViewById(R.id.ll_network_exception);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(mOnClickListener);
		mIvShare.setOnClickListener(mOnClickListener);
		mBtnRefresh.setOnClickListener(mOnClickListener);
		mBtnCollect.setOnClickListener(mOnClickListener);
		mLlAddress.setOnClickListener(mOnClickListener);

		mTvIntroduction.setOnClickListener(mIndicatorSelectListener);
		mTvWorks.setOnClickListener(mIndicatorSelectListener);
		mTvEvaluation.setOnClickListener(mIndicatorSelectListener);

		// 下拉更新监听器
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});

	}

	@Override
	protected void init() {
		// Relies on findViewById having run first, because mTvTitle, mIvShare and mLlAddress are
		// used right below.
		mManager = new TimeScheduleManager(this);
		mTvTitle.setText("专家详情");
		mIvShare.setVisibility(View.VISIBLE);
		// The address row stays hidden until a reply lists at least one service location.
		mLlAddress.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mExpertId = bundle.getInt("id", 0);
		}

		// Each fragment is created once and reused across tab switches and reloads, so later
		// setWebViewData and refreshData calls update these same instances.
		mIntroductionFragment = new IntroductionFragment();
		mWorksFragment = new ProductionFragment();
		mEvaluationFragment = new EvaluationFragment();
		// Must run after the fragments exist, because it adds mIntroductionFragment to the
		// container.
		setDefaultIndicator();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// onResume calls this, so every return to the activity shows the progress bar and reloads
		// the page.
		mProgressBar.setVisibility(View.VISIBLE);
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Share stays disabled while the request is pending. It is enabled again only in
		// showOrHideExceptionView, when status is 1 and the model is not null.
		mIvShare.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("expertId", String.valueOf(mExpertId));
		params.put("currentDate", getToday());
		// Coordinates are sent only when LocationService.result exists and reports a true status.
		// The same test later decides between a km distance and the fallback text.
		if (LocationService.result != null && LocationService.result.getStatus()) {
			params.put("lat", String.valueOf(LocationService.result.getLatitude()));
			params.put("lng", String.valueOf(LocationService.result.getLngitude()));
		}

		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_EXPERT_DETAIL, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Must run before showOrHideExceptionView, which reads the status and mExpertModel
				// set here.
				displayData(content);
				// The pull-to-refresh indicator is completed on both success and failure.
				mPullRefreshScrollView.onRefreshComplete();
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// status is not changed here. After an earlier successful load the content
				// therefore stays visible. On a first load status is still 0, so the network-error
				// view appears.
				mPullRefreshScrollView.onRefreshComplete();
				showOrHideExceptionView();
			}
		});
	}

	/**
	 * 加载排班数据并显示时间表
	 * 
	 * @param locationId 地点ID
	 */
	private void loadSchedulingData(final int locationId) {
		// The request goes through the no-token post variant; locationId is final so the callbacks
		// can pass it to the manager.
		RequestParams params = new RequestParams();
		params.put("expertId", String.valueOf(mExpertId));
		params.put("locationId", String.valueOf(locationId));

		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_SCHEDULING_SUMMARY, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				List<TimeSchedule> schedules = TimeSchedule.fromJSON2List(content);
				mManager.displayTimeSchedule(schedules, mExpertId, locationId);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtils.show(ThreeUOLApplication.context, "加载排班数据失败", Toast.LENGTH_SHORT);
				// The manager is still called on failure, with null schedules, so the schedule
				// area is redrawn for the new location rather than keeping the old one.
				mManager.displayTimeSchedule(null, mExpertId, locationId);
			}
		});
	}

	/**
	 * 加载Fragment中数据
	 * 
	 * @param json json数据
	 */
	@SuppressWarnings("unchecked")
	private void displayData(String json) {
		// A status of 1 means success; any other value leaves the previous UI untouched.
		Json4Object<ExpertModel> json4List = Json4Object.fromJson(json, ExpertModel.class);
		if (json4List == null) {
			// An unparsable reply is counted as a failure, which brings up the network-error view.
			status = 0;
			return;
		}
		status = json4List.getStatus();
		if (1 == status) {
			mExpertModel = json4List.getData();
			if (mExpertModel != null) {
				mTvUsername.setText(mExpertModel.getExpertName());
				mRatingBar.setRating(mExpertModel.getScore());
				mTvScore.setText(mExpertModel.getScore() + "分");
				mTvJob.setText(mExpertModel.getJobTitle());
				mTvHospital.setText(mExpertModel.getHospital());
				mTvExpertise.setText("擅长疾病：" + mExpertModel.getGoodAt());

				// 设置个人简介
				mIntroductionFragment.setWebViewData(mExpertModel.getExpertInfo());
				// When isCollection is 1 the button is disabled and labelled as already collected;
				// any other value leaves it enabled.
				mBtnCollect.setEnabled(1 != mExpertModel.getIsCollection());
				mBtnCollect.setText(1 == mExpertModel.getIsCollection() ? "已收藏" : "收藏");

				// 加载图片
				String iconUrl = mExpertModel.getExpertIcon();
				UniversalImageLoadTool.disPlay(iconUrl, mIvHeadPortrai, R.mipmap.default_head_portrai);

				// 设置服务地点
				List<ServiceLocation> locationDatas = mExpertModel.getServiceLocation();
				if (locationDatas != null) {
					// Example: with three locations the row shows "(有3个服务地点可选)" and the arrow, and
					// it displays the first location's distance and text. mSelectedItem becomes 0,
					// the schedule for that location's id is loaded, and mAddressDatas gets three
					// strings for the chooser.
					if (1 < locationDatas.size()) {
						mLlAddress.setVisibility(View.VISIBLE);
						mTvService.setVisibility(View.VISIBLE);
						mTvService.setText("(有" + locationDatas.size() + "个服务地点可选)");
						mIvAddressArrow.setVisibility(View.VISIBLE);
						mTvDistance.setText(LocationService.result != null && LocationService.result.getStatus() ? locationDatas.get(0).getDiatance() + "km" : "无法获取位置");
						mTvAddress.setText(locationDatas.get(0).getLocationInfo());
						mSelectedItem = 0;
						loadSchedulingData(locationDatas.get(0).getLocationId());

						mAddressDatas = new String[locationDatas.size()];
						for (int i = 0; i < locationDatas.size(); i++) {
							mAddressDatas[i] = locationDatas.get(i).getLocationInfo();
						}
					} else if (0 < locationDatas.size() && 2 > locationDatas.size()) {
						mLlAddress.setVisibility(View.VISIBLE);
						mTvService.setVisibility(View.GONE);
						mIvAddressArrow.setVisibility(View.GONE);

						mTvDistance.setText(LocationService.result != null && LocationService.result.getStatus() ? locationDatas.get(0).getDiatance() + "km" : "无法获取位置");
						mTvAddress.setText(locationDatas.get(0).getLocationInfo());
						mSelectedItem = 0;
						loadSchedulingData(locationDatas.get(0).getLocationId());
					} else {
						mLlAddress.setVisibility(View.GONE);
					}
				} else {
					mLlAddress.setVisibility(View.GONE);
				}

				// 默认选中个人简介页
				mTvIntroduction.performClick();

				// 设置作品数据
				mWorksDatas = getWorksDatas(json);
				// 设置评价数据
				mEvaluateDatas = getEvaluateDatas(json);

				// The totals come from the model, so a fragment can show a count larger than the
				// list delivered here.
				mWorksFragment.refreshData(mExpertId, mWorksDatas, mExpertModel.getExpertWorksNum());
				mEvaluationFragment.refreshData(mExpertId, mEvaluateDatas, mExpertModel.getUserEvaluateNum());
			}
		}
	}

	/**
	 * 展示或隐藏数据异常布局
	 */
	private void showOrHideExceptionView() {
		// Example: status 0 shows the network-error view; status 1 with no data shows the
		// data-error text; status 1 with a model shows the scroll view and enables share.
		mProgressBar.setVisibility(View.GONE);

		if (1 != status) {
			mPullRefreshScrollView.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.GONE);
			mLlNetworkException.setVisibility(View.VISIBLE);
		} else {
			if (mExpertModel == null) {
				mPullRefreshScrollView.setVisibility(View.GONE);
				mLlNetworkException.setVisibility(View.GONE);
				mTvDataException.setVisibility(View.VISIBLE);
			} else {
				mTvDataException.setVisibility(View.GONE);
				mLlNetworkException.setVisibility(View.GONE);
				mLlNetworkException.setVisibility(View.GONE);
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				mIvShare.setEnabled(true);
			}
		}
	}

	/**
	 * 重置指示器的状态
	 */
	private void resetStatus() {
		mTvIntroduction.setSelected(false);
		mTvWorks.setSelected(false);
		mTvEvaluation.setSelected(false);
	}

	/**
	 * 设置默认选中指示器
	 */
	private void setDefaultIndicator() {
		resetStatus();
		mTvIntroduction.setSelected(true);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Uses add because the container is empty at this point; later tab switches use replace.
		transaction.add(R.id.fl_container, mIntroductionFragment);
		transaction.commit();
	}

	/*************************************************** 点击事件设置 *****************************************************/
	/**
	 * 统一设置点击事件监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_address: // 选择地址
				// Opens only when the chooser list exists and the displayed address is longer than
				// one character.
				if (mAddressDatas != null && 1 < mTvAddress.length()) {
					NiftyDialogUtil.showChoiceItemsNiftyDialog(ExpertDetailActivity.this, mAddressDatas, mSelectedItem, "确定", new NiftyDialogUtil.OnChoiceClickListener() {
						@Override
						public void onItemClick(NiftyDialogBuilder materialDialog, int which) {
						}

						@Override
						public void onButtonClick(NiftyDialogBuilder materialDialog, int which) {
							// onItemClick is empty, so a choice takes effect only when the
							// dialog's button is pressed; which indexes both mAddressDatas and the
							// location list.
							mSelectedItem = which;
							mTvAddress.setText(mAddressDatas[which]); // 显示地址内容
							if (materialDialog != null && materialDialog.isShowing()) {
								materialDialog.dismiss();
							}

							// Reads the locations from the current model, so the index refers to
							// the list from the latest reply.
							List<ServiceLocation> locationDatas = mExpertModel.getServiceLocation();
							if (locationDatas != null && -1 < locationDatas.size()) {
								mTvDistance.setText(LocationService.result != null && LocationService.result.getStatus() ? locationDatas.get(mSelectedItem).getDiatance() + "km" : "无法获取位置");
								loadSchedulingData(locationDatas.get(mSelectedItem).getLocationId()); // 加载相应的排班数据
							}
						}
					});
				}
				break;
			case R.id.btn_refresh: // 重新加载数据
				// The retry button calls loadData directly, so the central progress bar is not
				// shown again.
				loadData();
				break;
			case R.id.iv_back: // 返回
				onBackPressed();
				break;
			case R.id.iv_right: // 分享
				share();
				break;
			case R.id.btn_collect: // 收藏专家
				// Guests are sent to login and no collect request is made; after login, onResume
				// reloads and refreshes the button state.
				if (!AccountUtils.isLogin(mContext)) { // 游客用户跳转到登录界面
					IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
				} else {
					sendCollect();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 统一设置各指示器选中事件
	 */
	private View.OnClickListener mIndicatorSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignoring a tap on the current tab keeps a fragment from being replaced by itself and
			// pushing a useless back-stack entry.
			if (v.isSelected()) {
				return;
			}

			resetStatus();
			v.setSelected(true);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			switch (v.getId()) { // 替换Fragment布局容器的布局
			case R.id.tv_introduction:
				transaction.replace(R.id.fl_container, mIntroductionFragment);
				break;
			case R.id.tv_works:
				transaction.replace(R.id.fl_container, mWorksFragment);
				break;
			case R.id.tv_evaluation:
				transaction.replace(R.id.fl_container, mEvaluationFragment);
				break;
			default:
				break;
			}

			// Each switch goes on the back stack, so Back returns to the previous tab before
			// leaving. commitAllowingStateLoss lets the commit go through even after the state has
			// been saved.
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	};

	/**
	 * 获取今日日期(yyyy-MM-dd)
	 * 
	 * @return 今天日期
	 */
	private String getToday() {
		// Formats the current instant in the device's default time zone as year-month-day; the
		// server receives it as currentDate.
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = simpleDateFormat.format(date);
		return today;
	}

	/**
	 * 分享方法
	 */
	public void share() {
		SnsShareContent snsShareContent = new SnsShareContent();
		String title = "【育儿大师】-- " + mExpertModel.getExpertName() + "医生名片";
		String hideContent = "随时随地预约，享受专业、权威的咨询服务";
		// Both link fields fall back to the fixed share address when the model or its H5 url is
		// null; the image falls back to a fixed logo when the icon is an empty string.
		snsShareContent.setWapUrl(mExpertModel != null && (mExpertModel.getExpertH5Url() != null) ? mExpertModel.getExpertH5Url() : "http://share.example/");
		snsShareContent.setTitle(title);
		snsShareContent.setUrl(mExpertModel != null && (mExpertModel.getExpertH5Url() != null) ? mExpertModel.getExpertH5Url() : "http://share.example/");
		if (mExpertModel != null && !"".equals(mExpertModel.getExpertIcon())) {
			snsShareContent.setImage(mExpertModel.getExpertIcon());
		} else {
			snsShareContent.setImage("http://static.example/images/minicourse/logo.png");
		}
		// The same one sentence fills the content, description and both hidden-content fields.
		snsShareContent.setContent(hideContent);
		snsShareContent.setDescription(hideContent);
		snsShareContent.setHideContent(hideContent);
		snsShareContent.setQqWeiboHideContent(hideContent);

		// MultiPlatformSupportShareActivity is passed to the share service as the screen class. Of
		// the callbacks, only the WeChat-unsupported case gives feedback, a long toast.
		SnsShareService.share(this, snsShareContent, MultiPlatformSupportShareActivity.class, new SnsShareListener() {
			@Override
			public void onSucceeded(Context context) {
			}

			@Override
			public void onFailed(Context context, String reason) {
			}

			@Override
			public void onWeChatNoSupport(Context context, boolean supported) {
				ToastUtils.show(ExpertDetailActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * 获取作品集合
	 * 
	 * @param json json字符串
	 * @return 作品集合
	 */
	private List<WorksModel> getWorksDatas(String json) {
		List<WorksModel> datas = null;
		try {
			JSONObject jsonObj = new JSONObject(json);

			JSONObject tempObject = jsonObj.optJSONObject("data");
			JSONArray jsonArray = tempObject.optJSONArray("expertWorks");

			if (jsonArray != null) {
				datas = new ArrayList<WorksModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					WorksModel model = WorksModel.fromJSON(jsonArray.optJSONObject(i));
					datas.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * 获取评价集合
	 * 
	 * @param json json字符串
	 * @return 评价集合
	 */
	private List<EvaluateModel> getEvaluateDatas(String json) {
		List<EvaluateModel> datas = null;
		try {
			JSONObject jsonObj = new JSONObject(json);

			jsonObj.optJSONObject("data").optJSONObject("userEvaluate");
			JSONArray jsonArray = jsonObj.optJSONObject("data").optJSONArray("userEvaluate");

			if (jsonArray != null) {
				datas = new ArrayList<EvaluateModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					EvaluateModel model = EvaluateModel.fromJSON(jsonArray.optJSONObject(i));
					datas.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume call is paired with the pause call in onPause.
		MobclickAgent.onResume(this);
		refreshData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 收藏专家
	 */
	private void sendCollect() {
		// Only the expert id is sent; the token-carrying post variant is used, unlike the schedule
		// request.
		RequestParams params = new RequestParams();
		params.put("expertId", String.valueOf(mExpertId));

		AsyncDownloadUtils.getJsonByPost(UserInterface.COLLECT_EXPERT, params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// This local status shadows the field, so a collect reply never changes which page
				// views are shown.
				int status = BaseStatu.parseJson(content).getStatus();
				if (1 == status) {

					ToastUtils.show(ThreeUOLApplication.context, "收藏专家成功！", Toast.LENGTH_SHORT);
					mBtnCollect.setEnabled(false);
					mBtnCollect.setText("已收藏");
				} else {
					// On any non-success the button stays enabled with its old text, so the user
					// can try again.
					ToastUtils.show(ThreeUOLApplication.context, "收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtils.show(ThreeUOLApplication.context, "收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
			}
		});
	}

}
