/*
 * Shows the detail page of one IGS detection item or service. The page is loaded from the server
 * by type and level, and from it the user can share the page or go on to ordering. init reads the
 * type and level from the intent extras, attaches three adapters and calls refreshData, which
 * posts the request. displayData parses the reply into intro sections, two expert pagers and a
 * comment list, then showOrHideExceptionView picks between the content, a no-data hint and a
 * no-network hint. Type 1 and below takes a free-trial path through submitOrder; higher types open
 * the service list, and sharing uses the shareConfig stored from the reply.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.MJsonObject;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.ConsultType;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.Comment;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.Section;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity presents the IGS introduction information
 */
public class IGSIntroDetailsActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ImageButton mImgBtnShare;
	private LinearLayout mLlIGSIntro;
	private LinearLayout mLlServiceIntro;
	private ImageView mIvServiceIcon;
	private TextView mTvServiceIntro;
	private LinearLayout mLlTaiwan;
	private ImageView mIvTwPre;
	private ViewPager mVpTw;
	private ImageView mIvTwNext;
	private LinearLayout mLlCn;
	private ImageView mIvCnPre;
	private ViewPager mVpCn;
	private ImageView mIvCnNext;
	private LinearLayout mLlComment;
	private ExpandListView mLvComment;
	private Button mBtnChoice;
	private LinearLayout mLlContent;
	private ProgressDialog mProgressDialog;
	/**
	 * 台湾专家头像和姓名的ViewPager的Adapter
	 */
	private ExpertGalleryAdapter mTwAdapter;
	/**
	 * Taiwan expert list, null until a reply with status 1 is parsed in displayData.
	 */
	private List<Expert> mTwDatas;

	/**
	 * 大陆专家头像和姓名的ViewPager的Adapter
	 */
	private ExpertGalleryAdapter mCnAdapter;
	private List<Expert> mCnDatas;
	/**
	 * 评论的Adapter
	 */
	private CommonAdapter<Comment> mCommentAdapter;
	private List<Comment> mCommentDatas;

	/**
	 * Shows the no-data or no-network hint in place of mLlContent; it is built in findViewById
	 * with a null second argument.
	 */
	private HintViewManager mExceptionManager;
	/**
	 * Made visible in refreshData and hidden again in showOrHideExceptionView on both success and
	 * failure.
	 */
	private ProgressBar mProgressBar;
	// 服务ID
	private int mType;
	// 调理级别
	private int mLevel;

	/**
	 * Data object of the last reply with status 1; showOrHideExceptionView uses it to tell an
	 * empty reply of exactly {} from a filled one.
	 */
	private JSONObject jsonObject;
	/**
	 * Intro sections from the reply's introList, rebuilt on each successful parse.
	 */
	private List<Section> mSectionList;
	
	/**
	 * 分享的配置信息
	 */
	private JSONObject shareConfig;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_igs_intro_details);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
		mLlContent = (LinearLayout) findViewById(R.id.ll_content);
		mLlIGSIntro = (LinearLayout) findViewById(R.id.ll_igs_intro);
		mLlServiceIntro = (LinearLayout) findViewById(R.id.ll_service_intro);
		mIvServiceIcon = (ImageView) findViewById(R.id.iv_service_icon);
		mTvServiceIntro = (TextView) findViewById(R.id.tv_service_intro);
		mLlTaiwan = (LinearLayout) findViewById(R.id.ll_taiwan);
		mIvTwPre = (ImageView) findViewById(R.id.iv_tw_pre);
		mVpTw = (ViewPager) findViewById(R.id.vp_taiwan);
		mIvTwNext = (ImageView) findViewById(R.id.iv_tw_next);
		mLlCn = (LinearLayout) findViewById(R.id.ll_cn);
		mIvCnPre = (ImageView) findViewById(R.id.iv_cn_pre);
		mVpCn = (ViewPager) findViewById(R.id.vp_cn);
		mIvCnNext = (ImageView) findViewById(R.id.iv_cn_next);
		mIvServiceIcon = (ImageView) findViewById(R.id.iv_service_icon);
		mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
		mLvComment = (ExpandListView) findViewById(R.id.lv_comment);
		mBtnChoice = (Button) findViewById(R.id.btn_choice);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mExceptionManager = new HintViewManager(this, null);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(this);
		mImgBtnShare.setOnClickListener(this);
		mIvTwPre.setOnClickListener(this);
		mIvTwNext.setOnClickListener(this);
		mIvCnPre.setOnClickListener(this);
		mIvCnNext.setOnClickListener(this);
		mBtnChoice.setOnClickListener(this);
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		Bundle bundle = getIntent().getExtras();
		// With no extras both fields keep their field default of 0, so the page loads as a
		// detection item of level 0.
		if (bundle != null) {
			mType = bundle.getInt("id", 0);
			mLevel = bundle.getInt("level", -1);
			// 没有直接传级别时，从jsonobject中读取
			if (-1 == mLevel) {
				MJsonObject jsonObj = bundle.getParcelable("jsonobject");
				// Without the parcel the level becomes 0; a level string that parseInt cannot read
				// throws NumberFormatException and stops init.
				mLevel = jsonObj != null ? Integer.parseInt(jsonObj
						.getValue("level")) : 0;
			}
		}
		mTvTitle.setText("IGS介绍详情页");
		ImageUtils.setImageViewScale(this, mIvServiceIcon, 750, 360, 20, 20);
		// The expert lists are still unassigned here; displayData hands each adapter its parsed
		// list later through setDatas.
		mTwAdapter = new ExpertGalleryAdapter(this, mTwDatas);
		mVpTw.setAdapter(mTwAdapter);
		mCnAdapter = new ExpertGalleryAdapter(this, mCnDatas);
		mVpCn.setAdapter(mCnAdapter);
		mCommentAdapter = new CommonAdapter<Comment>(this,
				R.layout.listitem_igs_comment) {
			@Override
			protected void convert(ViewHolderHelper helper, Comment item,
					int position) {
				// A null item skips all binding for that row; otherwise the score is shown twice,
				// as a rating and as text with the 分 suffix.
				if (item != null) {
					helper.setText(R.id.tv_username, item.getUsername())
							.setRating(R.id.ratingbar,
									item.getCommentScore())
							.setText(R.id.tv_score,
									item.getCommentScore() + "分")
							.setText(R.id.tv_content, item.getContent())
							.setText(R.id.tv_tag, item.getTag())
							.setText(
									R.id.tv_date,
									TypeTransformUtil.formatTime(
											item.getCommentTime(),
											"yyyy-MM-dd HH:mm"))
							.loadImage(R.id.iv_avatar, item.getAvatar(),
									R.mipmap.default_person_icon);
				}
			}
		};
		mLvComment.setAdapter(mCommentAdapter);

		// 判断是否是IGS检测（进入IGS检测界）
		if (1 >= mType) {
			// For detection items these blocks start hidden, and displayData only makes them
			// visible when mType > 1, so they stay hidden.
			mLlServiceIntro.setVisibility(View.GONE);
			mLlTaiwan.setVisibility(View.GONE);
			mLlCn.setVisibility(View.GONE);
			mLlComment.setVisibility(View.GONE);
			mBtnChoice.setText("免费体验");
		}
		refreshData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgbtn_back:
			onBackPressed();
			break;
		case R.id.imgbtn_share:
			share();
			break;
		case R.id.iv_tw_pre:
			if (mVpTw.getCurrentItem() > 0) {
				mVpTw.setCurrentItem(mVpTw.getCurrentItem() - 1, true);
			}
			break;
		case R.id.iv_tw_next:
			// The arrows move one page with smooth scrolling and stop at the ends; e.g. with 5
			// experts on page 4, next checks 4 > 4 and does nothing.
			if (mTwAdapter.getCount() - 1 > mVpTw.getCurrentItem()) {
				mVpTw.setCurrentItem(mVpTw.getCurrentItem() + 1, true);
			}

			break;
		case R.id.iv_cn_pre:
			if (mVpCn.getCurrentItem() > 0) {
				mVpCn.setCurrentItem(mVpCn.getCurrentItem() - 1, true);
			}
			break;
		case R.id.iv_cn_next:
			if (mCnAdapter.getCount() - 1 > mVpCn.getCurrentItem()) {
				mVpCn.setCurrentItem(mVpCn.getCurrentItem() + 1, true);
			}
			break;
		case R.id.btn_choice:
			// IGS检测-免费体验，服务详情-选择
			if (1 >= mType) {
				// Detection items submit a free-consult order directly, with the login check
				// inside submitOrder.
				submitOrder(mType, mLevel);
			} else {
				// Service items open the list tab for this level, e.g. level 2 selects tab 1.
				Bundle bundle = new Bundle();
				bundle.putInt("tabIndex", mLevel - 1);// 下标从0开始
				IntentUtils.startActivity(this, IGSServiceListActivity.class,
						bundle);
			}
			break;
		default:
			break;
		}
	}

	private void refreshData() {
		// Sharing is blocked while loading; displayData re-enables it only after every list in the
		// reply has parsed.
		mImgBtnShare.setEnabled(false);
		mProgressBar.setVisibility(View.VISIBLE);

		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("type", mType);
		params.put("level", mLevel);
		// Posts type and level; a reply goes to displayData, and a failed request passes -1 to
		// showOrHideExceptionView, which shows the no-network hint.
		AsyncDownloadUtils.getJsonByPostNoToken(
				UserInterface.GET_IGS_PROJECT_DETAIL, params, null,
				new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						displayData(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showOrHideExceptionView(-1);
					}
				});
	}

	private void displayData(String content) {
		BaseStatu baseStatu = BaseStatu.parseJson(content);
		// Only status 1 is parsed; any other status skips straight to showOrHideExceptionView,
		// which then shows the no-network hint.
		if (1 == baseStatu.getStatus()) {
			// 获取jsonObject对象
			jsonObject = baseStatu.getData();
			try {
				mTvTitle.setText(jsonObject.optString("igsName"));

				// 解析IGS简介信息
				mSectionList = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
						.getJSONArray("introList").toString(),
						Section.class);
				addSections(mSectionList);

				// 判断是否是其他服务
				if (1 < mType) {
					// 服务简介
					mLlServiceIntro.setVisibility(View.VISIBLE);
					UniversalImageLoadTool.disPlay(
							jsonObject.optString("serviceIcon"), mIvServiceIcon,
							R.drawable.app_default_img);
					mTvServiceIntro.setText(jsonObject
							.optString("serviceIntro"));
				}

				// 专家信息
				// 解析台湾专家信息
				mTwDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
						.getJSONArray("twExpertList").toString(),
						Expert.class);
				// A non-empty list is shown only for service items; an empty or null list hides
				// the block for any type.
				if (mTwDatas != null && mTwDatas.size() > 0) {
					if (1 < mType) {
						mLlTaiwan.setVisibility(View.VISIBLE);
						mTwAdapter.setDatas(mTwDatas);
					}
				} else {
					mLlTaiwan.setVisibility(View.GONE);
				}

				// 解析大陆专家信息
				mCnDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
						.getJSONArray("expertList").toString(),
						Expert.class);
				if (mCnDatas != null && mCnDatas.size() > 0) {
					if (1 < mType) {
						mLlCn.setVisibility(View.VISIBLE);
						mCnAdapter.setDatas(mCnDatas);
					}
				} else {
					mLlCn.setVisibility(View.GONE);
				}

				// 评论
				// 解析评论数据
				mCommentDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
						.getJSONArray("commentList").toString(),
						Comment.class);
				if (mCommentDatas != null && mCommentDatas.size() > 0) {
					if (1 < mType) {
						mLlComment.setVisibility(View.VISIBLE);
						mCommentAdapter.setDatas(mCommentDatas);
					}
				} else {
					mLlComment.setVisibility(View.GONE);
				}
				
				//分享配置
				shareConfig = baseStatu.getData().optJSONObject("shareConfig");
				mImgBtnShare.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showOrHideExceptionView(baseStatu.getStatus());
	}

	private void showOrHideExceptionView(int statusCode) {
		mProgressBar.setVisibility(View.GONE);
		// Status 1 with data of exactly {} shows the no-data hint, and status 1 with other data
		// shows the content. Anything else shows the no-network hint, including -1 from a failed
		// request or a non-1 status.
		if (null != jsonObject && (1 == (statusCode))) {
			if ("{}".equals(jsonObject.toString())) {
				mLlContent.setVisibility(View.GONE);
				mExceptionManager.showNoData();
			} else {
				mExceptionManager.hide();
				mLlContent.setVisibility(View.VISIBLE);
			}
		} else {
			mLlContent.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		}
	}

	/**
	 * 添加IGS简介内容
	 * 
	 * @param mSectionDatas
	 */
	private void addSections(List<Section> mSectionDatas) {
		if(mSectionDatas != null){
			// Old section views are removed first, so a second load does not append duplicates; a
			// null list leaves the previous sections in place.
			mLlIGSIntro.removeAllViews();
			for (Section artSection : mSectionDatas) {
				mLlIGSIntro.addView(createSectionView(artSection));
			}
			mLlIGSIntro.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 创建文章的段落内容View
	 * 
	 * @param section
	 * @return
	 */
	private View createSectionView(Section section) {
		// Inflated without a parent; addSections attaches the returned view afterwards.
		View view = LayoutInflater.from(this).inflate(
				R.layout.listitem_article_section, null);
		ImageView ivArticleSectionIcon = (ImageView) view
				.findViewById(R.id.iv_section_icon);
		TextView tvArticleSectionContent = (TextView) view
				.findViewById(R.id.tv_section_content);
		ImageUtils.setImageViewScale(this, ivArticleSectionIcon, 750, 420, 20,
				20);
		UniversalImageLoadTool.disPlay(section.getIcon(), ivArticleSectionIcon,
				R.drawable.app_default_img);
		// Sections without text show only their image.
		if (TextUtils.isEmpty(section.getDesc())) {
			tvArticleSectionContent.setVisibility(View.GONE);
		} else {
			tvArticleSectionContent.setText(section.getDesc());
			tvArticleSectionContent.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * 提交预约订单
	 * 
	 * @param type
	 */
	private void submitOrder(final int type, final int level) {
		// Guests are sent to login and no order is sent, so the user has to press the button again
		// after logging in.
		if (!AccountUtils.isLogin(this)) {
			IntentUtils.startActivity(this, LoginActivity.class, null);
		} else {
			RequestParams params = new RequestParams();
			params.put("level", level);
			params.put("detectionIGSType", type);
			// The consult type is always the free IGS consult, as only detection items reach this
			// method.
			params.put("consultType", ConsultType.IGS_FREE_CONSULT.getType());
			showProgressDialog();
			AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_ORDER,
					params, null, new StringHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							hideProgressDialog();
							Json4Object<OrderByNoPay> json4Object = Json4Object
									.fromJson(content, OrderByNoPay.class);
							// Success needs status 1 and a data object; the order id, type and
							// level are then passed on to the questionnaire page.
							if (null != json4Object && 1 == json4Object.getStatus()
									&& null != json4Object.getData()) {
								// 进入IGS问卷页
								Bundle bundle = new Bundle();
								bundle.putInt(
										"IGSOrderId",
										json4Object.getData().getOrderId());
								// 传递检测的id进去
								bundle.putInt("detectionIGSType", type);
								// 传递级别进去
								bundle.putInt("level",
										level);
								IntentUtils.startActivity(
										(Activity) mContext,
										IgsQuestionAllActivity.class, bundle);
							} else {
								// EnvUtil.tokenError is asked about the status and message first.
								// The prompt dialog appears only when nothing parsed or tokenError
								// returns false, and it shows the server message unless that
								// message is empty.
								if (null == json4Object || !EnvUtil.tokenError(
										IGSIntroDetailsActivity.this,
										json4Object.getStatus(),
										json4Object.getMsg())) {
									String msg = (null == json4Object || "".equals(json4Object.getMsg())) ? "提交预约订单失败,稍候重试！"
											: json4Object.getMsg();
									NiftyDialogUtil.showPromptNiftyDialog(
											mContext, msg, "我知道了", null);
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							hideProgressDialog();
							// Uses the application context for the toast and a fixed failure text,
							// since the request itself never returned a reply.
							ToastUtils.show(ThreeUOLApplication.context,
									"提交预约订单失败,稍候重试！",
									Toast.LENGTH_LONG);
						}
					});
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// The dialog is built once and reused on later submits; it can be cancelled with back, and
		// with no cancel listener set the request keeps running.
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("正在提交中...");
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgressDialog() {
		// The guard lets both callbacks call this even if the dialog was already cancelled or
		// never shown.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	private void share(){
		// Fallback icon, title, description and link, used for any platform or field the server
		// left out; title and description fall back to a single space.
		String icon = "http://resource.app.example/images/commons/ic_invite_logo.png";
		String title = " ";
		String desc = " ";
		String link = "http://www.app.example/";
		// shareConfig is null before any reply parses or when the reply had none; ShareUtils.share
		// then gets empty strings.
		if(shareConfig == null){
			ShareUtils.share(this, "", "", "");
		}else{
			//分享参数实体
			SnsShareContent shareContent = new SnsShareContent();
			shareContent.setNew(true);
				//新浪分享配置
			if(shareConfig.optJSONObject("shareWeibo") == null){
				shareContent.setImage(icon);
				shareContent.setTitle(title);
				shareContent.setContent(desc);
				shareContent.setWapUrl(link);
			}else{
				shareContent.setImage(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("icon"))
					? icon : shareConfig.optJSONObject("shareWeibo").optString("icon"));
				
				shareContent.setTitle(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("title"))
					? title : shareConfig.optJSONObject("shareWeibo").optString("title"));
				
				shareContent.setContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("desc"))
					? desc : shareConfig.optJSONObject("shareWeibo").optString("desc"));
				
				shareContent.setWapUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("link"))
					? link : shareConfig.optJSONObject("shareWeibo").optString("link"));
			}
				//朋友圈分享配置
			if(shareConfig.optJSONObject("shareTimeline") == null){
				shareContent.setMomentsIcon(icon);
				shareContent.setMomentsTilte(title);
				shareContent.setMomentsContent(desc);
				shareContent.setMomentsUrl(link);
			}else{
				shareContent.setMomentsIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("icon"))
					? icon : shareConfig.optJSONObject("shareTimeline").optString("icon"));
				
				shareContent.setMomentsTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("title"))
					? title : shareConfig.optJSONObject("shareTimeline").optString("title"));
				
				shareContent.setMomentsContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("desc"))
					? desc : shareConfig.optJSONObject("shareTimeline").optString("desc"));
				
				shareContent.setMomentsUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("link"))
					? link : shareConfig.optJSONObject("shareTimeline").optString("link"));
			}
				//微信好友分享配置
			if(shareConfig.optJSONObject("shareWeixin") == null){
				shareContent.setWechatIcon(icon);
				shareContent.setWechatTilte(title);
				shareContent.setWechatContent(desc);
				shareContent.setWechatUrl(link);
			}else{
				shareContent.setWechatIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("icon"))
					? icon : shareConfig.optJSONObject("shareWeixin").optString("icon"));
				
				shareContent.setWechatTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("title"))
					? title : shareConfig.optJSONObject("shareWeixin").optString("title"));
				
				shareContent.setWechatContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("desc"))
					? desc : shareConfig.optJSONObject("shareWeixin").optString("desc"));
				
				shareContent.setWechatUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("link"))
					? link : shareConfig.optJSONObject("shareWeixin").optString("link"));
			}
				//QQ分享配置
			if(shareConfig.optJSONObject("shareQQ") == null){
				shareContent.setQqIcon(icon);
				shareContent.setQqTilte(title);
				shareContent.setQqContent(desc);
				shareContent.setQqUrl(link);
			}else{
				// This block reassigns the local fallbacks as it goes; because it runs last, the
				// values already set for the other platforms are unaffected.
				icon = TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("icon"))
					? icon : shareConfig.optJSONObject("shareQQ").optString("icon");
				shareContent.setQqIcon(icon);
				
				title = TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("title"))
					? title : shareConfig.optJSONObject("shareQQ").optString("title");
				shareContent.setQqTilte(title);
				
				desc = TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("desc"))
					? desc : shareConfig.optJSONObject("shareQQ").optString("desc");
				shareContent.setQqContent(desc);
				
				link = TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("link"))
					? link : shareConfig.optJSONObject("shareQQ").optString("link");
				shareContent.setQqUrl(link);
			}
			//调起分享，微信未安装时给出提示
			SnsShareService.share(this, shareContent,	MultiPlatformSupportShareActivity.class, new SnsShareListener() {
				@Override
				public void onWeChatNoSupport(Context context,boolean requestFriends) {
					ToastUtils.show(IGSIntroDetailsActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！",
							Toast.LENGTH_LONG);
				}
				@Override
				public void onSucceeded(Context context) {
				}
				@Override
				public void onFailed(Context context, String errorMsg) {
				}
			});
		}
	}
}
