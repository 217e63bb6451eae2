/*
 * Shows the details of one course package. The package id comes from the launching intent, and
 * every resume posts it to the details endpoint. displayData parses the JSON into a
 * CourseCollection and fills the header views and the course list. showOrHideExceptionView then
 * shows either the content or a no-network hint. The two methods share the status and
 * mCourseCollection fields, so displayData must run before the visibility step. The click handlers
 * read mCourseCollection to share the package, share its haggle content, or submit an order.
 * Tapping a course row opens CourseDetailsActivity.
 */
package com.obnelia.yuerdashi.wecourse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.CourseCollection;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

/**
 * 课程套餐详情
 *
 */

public class CourseCollectionActivity extends BaseAppCompatActivity implements View.OnClickListener{
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ImageButton mImgBtnShare;
	private ScrollView mScrollView;
	private TextView mTvName;
	private TextView mTvDesc;
	private TextView mTvPageView;
	private TextView mTvPurchaseNum;
	private TextView mTvPrice;
	private TextView mTvContent;
	private ExpandListView mLvCourse;
	private LinearLayout mLlBottomBar;
	private Button mBtnShare;
	private Button mBtnBuy;
	private HintViewManager mExceptionManager;
	private ProgressBar mProgressBar;

	/**
	 * Read from the "id" intent extra in init, defaulting to 0, and sent as packageId on every
	 * load.
	 */
	private int mId; // 课程套餐id
	/**
	 * Assigned only when a response has status 1; the share and buy click handlers read their
	 * values from it.
	 */
	private CourseCollection mCourseCollection;
	private List<CourseCollection.Course> mDatas;
	private CommonAdapter<CourseCollection.Course> mAdapter;

	/**
	 * The first resume shows the full-screen loading hint; later resumes only show the progress
	 * bar over the existing screen.
	 */
	boolean isFirst = true;
	/**
	 * Result code of the last parsed response: 1 means success, and it is forced to 0 when the
	 * JSON cannot be parsed.
	 */
	private int status;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_course_collection);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);
		mTvPageView = (TextView) findViewById(R.id.tv_page_view);
		mTvPurchaseNum = (TextView) findViewById(R.id.tv_purchase_num);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mLvCourse = (ExpandListView) findViewById(R.id.lv_course);
		mLlBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mBtnBuy = (Button) findViewById(R.id.btn_buy);
		mExceptionManager = new HintViewManager(this, null);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(this);
		mImgBtnShare.setOnClickListener(this);
		//分享
		mBtnShare.setOnClickListener(this);
		//购买
		mBtnBuy.setOnClickListener(this);
		
		// The position indexes mDatas directly, which is the same list handed to the adapter in
		// displayData, so rows and data line up. The course id, page url and title are passed on
		// as extras.
		mLvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mDatas.get(position).getCourseId());
				bundle.putString("url", mDatas.get(position).getCourseListUrl());
				bundle.putString("title", mDatas.get(position).getTitle());
				IntentUtils.startActivity(CourseCollectionActivity.this, CourseDetailsActivity.class, bundle);
			}
		});
		// The retry tap on the hint view reruns the full load cycle.
		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				refreshData();
			}
		});
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		mTvTitle.setText(getString(R.string.course_collection_details));
		mId = getIntent().getIntExtra("id", 0);

		// Each list row uses listitem_auditorium2, and convert binds one Course to it.
		mAdapter = new CommonAdapter<CourseCollection.Course>(this, R.layout.listitem_auditorium2) {
			@Override
			protected void convert(ViewHolderHelper helper, CourseCollection.Course item, int position) {
				ImageUtils.setImageViewScale(CourseCollectionActivity.this, helper.getView(R.id.iv_cover), 750f, 420f, 6, 6);
				// The avatar falls back to default_person_icon, and the price is shown with a yuan
				// sign in front.
				helper.loadImage(R.id.iv_cover, item.getCourseImage())
						.loadImage(R.id.iv_avatar, item.getExpertIcon(), R.mipmap.default_person_icon)
						.setText(R.id.tv_title, item.getTitle())
						.setText(R.id.tv_username, item.getName())
						.setText(R.id.tv_job, item.getDepartment())
						.setText(R.id.tv_price, "￥" + item.getPrice());
			}
		};
		mLvCourse.setAdapter(mAdapter);	
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data reloads on every resume, for example after coming back from login or payment. This
		// lets the purchased flag and the counts be read again.
		if (isFirst) {
			mExceptionManager.showFirstLoadingList();
			isFirst = false;
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.imgbtn_back:
			onBackPressed();
			break;
		// 分享
		case R.id.imgbtn_share:
			// The top-bar share uses the package name, share icon and share url, with fixed
			// promotional text as the body.
			ShareUtils.share(this, mCourseCollection.getShareIcon(), mCourseCollection.getPackageName(), "育儿大师，一分钟预约专家名医，免费学习育儿微课，让育儿更简单！", mCourseCollection.getShareUrl());
			break;
		// 分享
		case R.id.btn_share:
			// The bottom share sends the haggle icon, title, content and link, and it needs a
			// logged-in account. Users who are not logged in are sent to LoginActivity, and the
			// data reloads via onResume when they return.
			if (AccountUtils.isLogin(this)) {
				share(this, mCourseCollection.getHaggleIcon(), mCourseCollection.getHaggleTitle(), mCourseCollection.getHaggleContent(), mCourseCollection.getKanLink());
			} else {
				IntentUtils.startActivity(this, LoginActivity.class, null);
			}
			break;
		// 购买
		case R.id.btn_buy:
			// Orders this package by its package id, with order type 3.
			RequestBiz.submitCourseOrder(this, mCourseCollection.getPackageId(), 3);
			break;
		}
	}

	private void refreshData() {
		// Content is hidden and the top share is disabled until displayData parses a valid package
		// and enables it again. This keeps the share from being tapped mid-load.
		mScrollView.setVisibility(View.GONE);
		mLlBottomBar.setVisibility(View.GONE);
		mImgBtnShare.setEnabled(false);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("packageId", mId);
		// Both callbacks end in showOrHideExceptionView, so the progress bar and hint are settled
		// whatever the outcome.
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COURSE_COLLECTION_DETAILS, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				displayData(content);
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showOrHideExceptionView();
			}
		});
	}

	private void displayData(String json) {
		// A null result means the body could not be parsed, so status becomes 0 and the no-network
		// view follows.
		Json4Object<CourseCollection> json4List = Json4Object.fromJson(json, CourseCollection.class);
		if (json4List == null) {
			status = 0;
			return;
		}
		status = json4List.getStatus();
		// Views are filled only when status is 1 and data is present.
		if (1 == status) {
			mCourseCollection = json4List.getData();
			if (mCourseCollection != null) {
				mImgBtnShare.setEnabled(true);
				mTvName.setText(mCourseCollection.getPackageName());
				mTvDesc.setText(mCourseCollection.getDesc());
				mTvPageView.setText(TypeTransformUtil.parseInt2String(mCourseCollection.getWatchNum()));
				mTvPurchaseNum.setText(TypeTransformUtil.parseInt2String(mCourseCollection.getPurchaseNum()));
				mTvPrice.setText("套餐价格：￥" + mCourseCollection.getPrice());
				mTvContent.setText("套餐课程(共"+mCourseCollection.getCourseNum()+"个)");
				mBtnBuy.setText("购买(￥"+mCourseCollection.getPrice()+")");
				// The same list is kept in mDatas so the item click handler can index it.
				mDatas = mCourseCollection.getCourseList();
				mAdapter.setDatas(mDatas);
			}
		}
	}

	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		// Content shows only when status is 1 and a package exists. The bottom bar is hidden when
		// isbuy() is true, so share and buy appear only for packages not yet bought.
		if (1 == status && mCourseCollection != null) {
			mExceptionManager.hide();
			mScrollView.setVisibility(View.VISIBLE);
			mLlBottomBar.setVisibility(mCourseCollection.isbuy() ? View.GONE : View.VISIBLE);
		} else {
			mExceptionManager.showNoNetwork();
			mScrollView.setVisibility(View.GONE);
			mLlBottomBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The same hideContent text fills the content, description and both hidden-content fields. An
	 * empty icon is replaced by a fixed default image url. CourseHaggleShareActivity is passed to
	 * the share service, and the success and failure callbacks do nothing. Only the
	 * unsupported-WeChat case shows a long toast.
	 */
	private void share(final Activity activity, String icon, String title, String hideContent, String url) {
		//分享内容
		SnsShareContent content = new SnsShareContent();
		content.setWapUrl(url);
		content.setTitle(title);
		content.setUrl(url);
		content.setImage(TextUtils.isEmpty(icon)?"http://resource.kidsapp.example/images/commons/ic_invite_logo.png":icon);
		content.setContent(hideContent);
		content.setDescription(hideContent);
		content.setHideContent(hideContent);
		content.setQqWeiboHideContent(hideContent);
		SnsShareService.share(activity, content, CourseHaggleShareActivity.class,
				new SnsShareListener() {
					@Override
					public void onSucceeded(Context context) {}
					@Override
					public void onFailed(Context context, String message) {}
					@Override
					public void onWeChatNoSupport(Context context, boolean isFriendWay) {
						ToastUtils.show(activity,"您没有安装最新版本微信，请先下载并安装再使用分享功能！",Toast.LENGTH_LONG);
					}
				});
	}
}
