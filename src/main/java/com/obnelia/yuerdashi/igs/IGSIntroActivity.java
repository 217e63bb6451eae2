/*
 * Shows an introduction screen for a detection service. The screen is filled from one POST request
 * whose data drives a service banner, two expert pagers, a comment list and a project list split
 * into a children tab and a parents tab. loadData posts the city id, displayData parses the reply
 * into lists and views, and showOrHideExceptionView picks the content, empty or network-error
 * state from the status and the stored data object. mTabCurrIndex is shared state: tab clicks set
 * it, refreshData resets it to 0, and the project rows, the popup list and the order level all
 * read it. A button opens a popup of the current tab's projects. Picking one with type at most 1
 * submits an order and opens a questionnaire; any other type opens an expert list.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.pageindicator.TitleTabLayout;
import com.obnelia.yuerdashi.config.ConsultType;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.HomeFragment;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.Comment;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.IGSProject;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppPopupWindow;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TextFormatUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：天赋检测介绍页面 <br>
 *
 */
public class IGSIntroActivity extends BaseAppCompatActivity implements View.OnClickListener
{

	private TextView mTvTitle;
	private ImageView mIvBack;
	private ImageView mIvServiceIcon;
	private ImageView mIvTwPre, mIvTwNext, mIvCnPre, mIvCnNext;
	private TextView mTvServiceIntro;
	private Button mBtnChoice;

	private LinearLayout mLlContent, mLlTw, mLlCn, mLlServiceIntro, mLlComment, mLlIGSList;

	private ScrollView mScrollView;

	private HintViewManager mExceptionManager;

	/**
	 * Data object of the last reply with status 1; showOrHideExceptionView reads it to tell an
	 * empty "{}" payload from real content.
	 */
	private JSONObject jsonObject;

	private ExpandListView mLvComment;

	private ProgressBar mProgressBar;

	private AppPopupWindow mPopupWindow;

	/**
	 * Created in code rather than inflated, and hosted inside mPopupWindow; it shows the projects
	 * of the current tab.
	 */
	private ListView mListView;

	/**
	 * Projects for tab 0; the item click and btn_choice read it by position, so it must match what
	 * the popup adapter holds.
	 */
	private List<IGSProject> mChildrenList;

	/**
	 * Projects for tab 1; parsed on load but only rendered once the user switches to that tab.
	 */
	private List<IGSProject> mParentList;

	private List<Expert> mCnDatas, mTwDatas;

	private CommonAdapter<IGSProject> mListAdapter;

	private List<Comment> mCommentDatas;

	private CommonAdapter<Comment> mCommentAdapter;

	private TitleTabLayout mTabLayout;

	/**
	 * Order matches mTabCurrIndex: index 0 is the children version, index 1 the parents version.
	 */
	private String[] mTitles =
	{ "儿童版", "家长版" };

	/**
	 * 0 for children, 1 for parents; adding 1 gives the level value sent to later screens and to
	 * the order request.
	 */
	private int mTabCurrIndex;

	private ViewPager mVpTw, mVpCn;

	private ExpertGalleryAdapter mTwAdapter, mCnAdapter;

	@Override
	protected void loadViewLayout()
	{
		setTheme(R.style.Theme_PageIndicatorDefaults);
		setContentView(R.layout.activity_igs_intro);
	}

	@Override
	protected void findViewById()
	{
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLlContent = (LinearLayout) findViewById(R.id.ll_content);
		mTabLayout = (TitleTabLayout) findViewById(R.id.tablayout);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mLlIGSList = (LinearLayout) findViewById(R.id.ll_igs_list);
		mLlServiceIntro = (LinearLayout) findViewById(R.id.ll_service_intro);
		mIvServiceIcon = (ImageView) findViewById(R.id.iv_service_icon);
		mTvServiceIntro = (TextView) findViewById(R.id.tv_service_intro);
		mLlTw = (LinearLayout) findViewById(R.id.ll_taiwan);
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

		// Shows loading, empty and no-network hints; its retry click calls refreshData.
		mExceptionManager = new HintViewManager(this, null);

		mListView = new ListView(this);
		mPopupWindow = new AppPopupWindow(this, mListView);
	}

	@Override
	protected void setListener()
	{
		mIvBack.setOnClickListener(this);
		mIvTwPre.setOnClickListener(this);
		mIvTwNext.setOnClickListener(this);
		mIvCnPre.setOnClickListener(this);
		mIvCnNext.setOnClickListener(this);
		mBtnChoice.setOnClickListener(this);

		mTabLayout.setTabClickListener(new TitleTabLayout.OnTabClickListener()
		{

			@Override
			public void onTabClick(View view, int position)
			{
				// Clicking the already selected tab does nothing, so the views are not rebuilt
				// needlessly.
				if (mTabCurrIndex != position)
				{
					// The index is set before rebinding because the popup adapter's convert reads
					// it to prefix each row name.
					mTabCurrIndex = position;
					if (position == 0)
					{
						addIGSProjects(mChildrenList);
						mListAdapter.setDatas(mChildrenList);
					}
					else
					{
						addIGSProjects(mParentList);
						mListAdapter.setDatas(mParentList);
					}
					// The adapter is set again after its data changes, which forces every popup
					// row to be redrawn with the new prefix.
					mListView.setAdapter(mListAdapter);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				// The level follows the tab: 1 for the children list, 2 for the parents list.
				if(mTabCurrIndex == 0)
				{
					bundle.putInt("type", mChildrenList.get(position).getType());
					bundle.putInt("level", 1);
					// Types 1 and below go straight to an order plus questionnaire; in that branch
					// the bundle built above is not used.
					if(1>=mChildrenList.get(position).getType()){//跳转问卷页面
						submitOrder(mChildrenList.get(position).getType(),1);
					}else{
						IntentUtils.startActivity(IGSIntroActivity.this, IGSExpertListActivity.class, bundle);
					}
				}
				else
				{
					bundle.putInt("type", mParentList.get(position).getType());
					bundle.putInt("level", 2);
					if(1>=mParentList.get(position).getType()){//跳转问卷页面
						submitOrder(mParentList.get(position).getType(),2);
					}else{
						IntentUtils.startActivity(IGSIntroActivity.this, IGSExpertListActivity.class, bundle);
					}

				}
				// The popup is dismissed after either branch, including when submitOrder only
				// redirects to login.
				mPopupWindow.dismiss();
			}
		});

		mExceptionManager.setListener(new HintViewManager.OnExceptionListener()
		{

			@Override
			public void onClick()
			{
				refreshData();
			}
		});
	}

	@Override
	protected void init()
	{
		setGrayStatusBar();
		mTvTitle.setText("天赋检测");

		mTabLayout.setTabText(mTitles);

		// The same scale call is used for each project cover, so the banner and the covers share
		// one ratio.
		ImageUtils.setImageViewScale(this, mIvServiceIcon, 750, 360, 20, 20);

		// Both pagers get adapters now, before any data exists; displayData later supplies their
		// lists through setDatas.
		mTwAdapter = new ExpertGalleryAdapter(this, mTwDatas);
		mVpTw.setAdapter(mTwAdapter);
		mCnAdapter = new ExpertGalleryAdapter(this, mCnDatas);
		mVpCn.setAdapter(mCnAdapter);

		mCommentAdapter = new CommonAdapter<Comment>(this, R.layout.listitem_igs_comment)
		{

			@Override
			protected void convert(ViewHolderHelper helper, Comment item, int position)
			{
				if (item != null)
				{
					// The score is shown twice, as a rating bar and as text with the unit
					// appended; the time is formatted as year-month-day hour:minute.
					helper.setText(R.id.tv_username, item.getUsername()).setRating(R.id.ratingbar, item.getCommentScore()).setText(R.id.tv_score, item.getCommentScore() + "分").setText(R.id.tv_content, item
							.getContent()).setText(R.id.tv_tag, item.getTag()).setText(R.id.tv_date, TypeTransformUtil.formatTime(item.getCommentTime(), "yyyy-MM-dd HH:mm")).loadImage(R.id.iv_avatar,
							item.getAvatar(),
							R.mipmap.default_person_icon);
				}
			}
		};
		mLvComment.setAdapter(mCommentAdapter);

		mListAdapter = new CommonAdapter<IGSProject>(this, R.layout.listitem_igs_price)
		{
			@Override
			protected void convert(ViewHolderHelper helper, IGSProject item, int position)
			{
				// The tab prefix comes from mTabCurrIndex at bind time, not from the item, so rows
				// must be rebound after a tab change.
				helper.setText(R.id.tv_name, (mTabCurrIndex == 0 ? "儿童版" : "家长版") + item.getName()).setText(R.id.tv_price, item.getPriceRange());
			}
		};
		mListView.setDividerHeight(0);
		mListView.setAdapter(mListAdapter);

		refreshData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_tw_pre:
			// Moves one page back only when not on the first page.
			if (mVpTw.getCurrentItem() > 0)
			{
				mVpTw.setCurrentItem(mVpTw.getCurrentItem() - 1, true);
			}
			break;
		case R.id.iv_tw_next:
			// Moves forward only while a later page exists; with 3 experts and page 2 showing, 3 -
			// 1 > 2 is false, so nothing happens.
			if (mTwAdapter.getCount() - 1 > mVpTw.getCurrentItem())
			{
				mVpTw.setCurrentItem(mVpTw.getCurrentItem() + 1, true);
			}
			break;
		case R.id.iv_cn_pre:
			if (mVpCn.getCurrentItem() > 0)
			{
				mVpCn.setCurrentItem(mVpCn.getCurrentItem() - 1, true);
			}
			break;
		case R.id.iv_cn_next:
			if (mCnAdapter.getCount() - 1 > mVpCn.getCurrentItem())
			{
				mVpCn.setCurrentItem(mVpCn.getCurrentItem() + 1, true);
			}
			break;
		case R.id.btn_choice:
			// The popup opens only when the current tab's list holds at least one project;
			// otherwise the click is ignored.
			if ((mTabCurrIndex == 0 && mChildrenList != null && mChildrenList.size() > 0) || (1 == mTabCurrIndex && mParentList != null && mParentList.size() > 0))
			{
				mPopupWindow.show();
				// Focus is requested so the list inside the popup can take touch and key input at
				// once.
				mListView.requestFocus();
				mListView.setFocusable(true);
			}
			break;
		}
	}

	private void refreshData()
	{
		mExceptionManager.showFirstLoadingList();
		// The index goes back to 0 because displayData always renders and binds the children list.
		mTabCurrIndex = 0;
		loadData();
	}

	private void loadData()
	{
		RequestParams params = new RequestParams();
		// Sends -1 as the city id when HomeFragment has no position city.
		params.put("cId", HomeFragment.mPositionCity == null ? -1 : HomeFragment.mPositionCity.getcId());

		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_IGS_HOME, params, null, new StringHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, String content)
			{
				displayData(content);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// -1 never equals the success status, so any request failure ends in the
				// no-network hint.
				showOrHideExceptionView(-1);
			}
		});

	}

	private void displayData(String json)
	{
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		if (1 == baseStatu.getStatus())
		{
			// Stored before the lists are parsed. A JSONException partway through leaves the later
			// sections as they were, yet status 1 still reveals the content.
			jsonObject = baseStatu.getData();
			try
			{
				// getJSONArray throws when the key is missing, which jumps to the catch and skips
				// every later section.
				mChildrenList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("childrenList").toString(), IGSProject.class);
				// The inline project list is built from the children list to match the reset tab
				// index.
				addIGSProjects(mChildrenList);
				mListAdapter.setDatas(mChildrenList);
				mParentList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("parentList").toString(), IGSProject.class);

				// optString returns an empty string for a missing key, so the icon and intro never
				// throw.
				UniversalImageLoadTool.disPlay(jsonObject.optString("serviceIcon"), mIvServiceIcon, R.drawable.app_default_img);
				mTvServiceIntro.setText(jsonObject.optString("serviceIntro"));

				mTwDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("twExpertList").toString(), Expert.class);
				// Each expert section is hidden when its list is null or empty, so no blank pager
				// is shown.
				if (mTwDatas != null && mTwDatas.size() > 0)
				{
					mLlTw.setVisibility(View.VISIBLE);
					mTwAdapter.setDatas(mTwDatas);
				}
				else
				{
					mLlTw.setVisibility(View.GONE);
				}

				mCnDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("expertList").toString(), Expert.class);
				if (mCnDatas != null && mCnDatas.size() > 0)
				{
					mLlCn.setVisibility(View.VISIBLE);
					mCnAdapter.setDatas(mCnDatas);
				}
				else
				{
					mLlCn.setVisibility(View.GONE);
				}

				mCommentDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("commentList").toString(), Comment.class);
				if (mCommentDatas != null && mCommentDatas.size() > 0)
				{
					mLlComment.setVisibility(View.VISIBLE);
					mCommentAdapter.setDatas(mCommentDatas);
				}
				else
				{
					mLlComment.setVisibility(View.GONE);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Runs for every reply, so the progress bar is hidden and a state is chosen even when the
		// status is not 1.
		showOrHideExceptionView(baseStatu.getStatus());
	}

	private void showOrHideExceptionView(int errorCode)
	{
		mProgressBar.setVisibility(View.GONE);
		// Both checks are needed: a jsonObject kept from an earlier load must not show content
		// when the current status fails.
		if (jsonObject != null && 1 == errorCode)
		{
			// A data object with no keys counts as no data, giving the empty hint rather than the
			// content.
			if ("{}".equals(jsonObject.toString()))
			{
				mLlContent.setVisibility(View.GONE);
				mExceptionManager.showNoData();
			}
			else
			{
				mExceptionManager.hide();
				mLlContent.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mLlContent.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		}
	}

	/**
	 * Description：项目列表
	 */
	private void addIGSProjects(List<IGSProject> list)
	{
		// Old rows are cleared first, so switching tabs replaces the list instead of appending to
		// it; a null list leaves it empty.
		mLlIGSList.removeAllViews();
		if (list != null)
		{
			for (IGSProject project : list)
			{
				mLlIGSList.addView(createIGSProjectView(project));
			}
		}
	}

	/**
	 * Description：创建项目列表内容
	 */
	private View createIGSProjectView(final IGSProject igsProject)
	{
		// Inflated with no parent, then added by addIGSProjects to mLlIGSList.
		View view = LayoutInflater.from(this).inflate(R.layout.listitem_igs_project, null);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);
		TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		TextView tvJoinNum = (TextView) view.findViewById(R.id.tv_join_num);

		ImageUtils.setImageViewScale(this, ivCover, 750, 360, 20, 20);

		tvName.setText(igsProject.getName());
		tvPrice.setText(igsProject.getPriceRange());
		UniversalImageLoadTool.disPlay(igsProject.getCover(), ivCover, R.drawable.app_default_img);
		tvDesc.setText(igsProject.getDesc());
		// With joinNum 25 the text is 共25人参与, length 6, so the colour range passed is 1 to 3, the
		// positions around the digits.
		String text = "共" + igsProject.getJoinNum() + "人参与";
		tvJoinNum.setText(TextFormatUtils.getMutilColorText(text, getResources().getColor(R.color.colorPrimary), 1, text.length() - 3));

		view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// The project type is passed under the key "id", and the level is the tab index
				// plus 1, as in the popup item click.
				bundle.putInt("id", igsProject.getType());
				bundle.putInt("level", mTabCurrIndex + 1);
				IntentUtils.startActivity(IGSIntroActivity.this, IGSIntroDetailsActivity.class, bundle);
			}
		});
		return view;
	}

	/**
	 * 提交订单
	 */
	private void submitOrder(final int type, final int level)
	{

		//先判断登录没有，如果没有登录先登录
		if (!AccountUtils.isLogin(this))
		{
			// Only opens login; the order is not resubmitted afterwards, so the user must pick the
			// project again.
			IntentUtils.startActivity(IGSIntroActivity.this, LoginActivity.class,null);
		}
		else
		{

				RequestParams requestParams = new RequestParams();
				requestParams.put("level",level);
				requestParams.put("detectionIGSType", type);
				requestParams.put("consultType", ConsultType.IGS_FREE_CONSULT.getType());
				// Shown before the request starts and hidden in both callbacks, so it never
				// outlives the request.
				showProgressDialog();
				AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_ORDER, requestParams, null, new StringHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, String content)
					{
						hideProgressDialog();
						Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content, OrderByNoPay.class);
						// The questionnaire opens only for status 1 with a non-null data body; its
						// order id travels with the same type and level.
						if (json4Object != null && 1 == json4Object.getStatus() && json4Object.getData() != null)
						{

							//跳到问卷调查
							Bundle bundle = new Bundle();
							bundle.putInt("IGSOrderId",json4Object.getData().getOrderId());
							bundle.putInt("detectionIGSType",type);
							bundle.putInt("level",level);
							IntentUtils.startActivity((Activity) mContext, IgsQuestionAllActivity.class, bundle);
						}
						else
						{
							// A prompt is shown when the reply failed to parse or when
							// EnvUtil.tokenError returns false; when it returns true, no prompt is
							// shown here.
							if (json4Object == null || !EnvUtil.tokenError(IGSIntroActivity.this, json4Object.getStatus(), json4Object.getMsg()))
							{
								// Falls back to a fixed failure text when the reply is null or its
								// message is an empty string.
								String msg = (json4Object == null || "".equals(json4Object.getMsg())) ? "提交预约订单失败,稍候重试！" : json4Object.getMsg();
								NiftyDialogUtil.showPromptNiftyDialog(mContext, msg, "我知道了", null);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content)
					{
						hideProgressDialog();
						ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
					}
				});
		}
	}

	private ProgressDialog mProgressDialog;

	private void showProgressDialog()
	{
		// Created once and reused on later submits; it can be cancelled, so the user may dismiss
		// it before the reply arrives.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("正在提交中...");
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	private void hideProgressDialog()
	{
		// The isShowing check makes this a no-op when the user has already cancelled the dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}

}
