/*
 * Shows a detail page for one disease. init reads the disease id and type from the launching
 * Intent, and loadData posts them to the detail endpoint. displayData parses a successful
 * response: it fills the title and introduction and refills the expert, article and small-class
 * lists. It then fills up to three fixed expert slots and appends article and small-class sections
 * to the parent panel. Failed or empty results go through showOrHideExceptionView, whose hint view
 * can retry loadData with the same stored id and type. Back, "more" and expert-slot clicks all
 * arrive in the shared onClick; list items open their own detail or list activities.
 */
package com.obnelia.yuerdashi.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.master.entity.ArticleList;
import com.obnelia.yuerdashi.master.entity.ExpertsList;
import com.obnelia.yuerdashi.master.entity.MasterDetails;
import com.obnelia.yuerdashi.master.entity.SmallClassList;
import com.obnelia.yuerdashi.master.view.MasterDetailsTypeView;
import com.obnelia.yuerdashi.ui.RoundImageView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The activity is its own click listener. setListener wires the back button, and setExpertsList
 * wires the "more" link and each filled expert slot, so all of these arrive in onClick.
 */
public class MasterDetailsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mParentPanel;// 创建View对象parentPanel
	private ImageView mIvBack;// 创建ImageView对象iv_back

	private TextView mTvTitle;// 创建TextView对象标题title
	// 创建推荐列表LinearLayout对象recommend_doctor_ll
	private LinearLayout mRecommendDoctorLl;
	// 创建标题简介LinearLayout对象title_introduce
	private LinearLayout mTitleIntroduce;
	// 创建ScrollView对象parent_scroll_view
	private ScrollView mPparentScrollView;
	// 创建LinearLayout对象recommend_ll
	private LinearLayout mDoctorLl;
	// 创建TextView对象recommend_doctor
	private TextView mRecommendDoctor;
	// 创建TextView对象mDoctorMore
	private TextView mDoctorMore;

	// 创建ExpertsList的ViewHolder集合expertsViewHolder
	private List<ExpertsViewHolder> mExpertsViewHolder = new ArrayList<ExpertsViewHolder>();
	// 创建TextView对象title_explain
	private TextView mTitleExplainTv;
	// 创建TextView对象explain
	private TextView mExplainTv;

	// 创建ProgressBar对象progressbar
	private ProgressBar mProgressbar;
	// 创建TextView对象tv_hint
	private TextView mTvHint;

	// 创建ExceptionManager对象exceptionManager
	private HintViewManager mExceptionManager;

	// 创建MasterDetails对象masterDetails
	private MasterDetails mMasterDetails;
	// 创建ArticleList的List集合articleListData
	private List<ArticleList> mArticleListData;
	// 创建ExpertsList的List集合expertsListData
	private List<ExpertsList> mExpertsListData;
	// 创建SmallClassList的List集合smallClassListData
	private List<SmallClassList> mSmallClassListData;

	// 疾病Id：diseaseId
	private int mDiseaseId;
	// 类型ID：type
	private int mDiseaseType;

	@Override
	protected void loadViewLayout() {
		setContentView( R.layout.activity_master_details );
	}

	@Override
	protected void findViewById() {
		mParentPanel = (LinearLayout) findViewById( R.id.parent_panel );
		mIvBack = (ImageView) findViewById( R.id.iv_back );
		mTvTitle = (TextView) findViewById( R.id.tv_title );
		mRecommendDoctorLl = (LinearLayout) findViewById( R.id.recommend_doctor_ll );
		mTitleIntroduce = (LinearLayout) findViewById( R.id.title_introduce );
		mPparentScrollView = (ScrollView) findViewById( R.id.parent_scroll_view );

		mDoctorLl = (LinearLayout) findViewById( R.id.recommend_ll );
		mRecommendDoctor = (TextView) findViewById( R.id.recommend_doctor );
		mDoctorMore = (TextView) findViewById( R.id.tv_doctor_more );

		// Builds one holder per fixed expert slot in the layout. The holders are added to the list
		// in the order one, two, three, so index i of the list matches expert i of the response.
		ExpertsViewHolder one = new ExpertsViewHolder();
		one.recommendLl = (LinearLayout) findViewById( R.id.ll_recommend_one );
		one.doctorIcon = (RoundImageView) findViewById( R.id.doctor_icon_1 );
		one.doctorName = (TextView) findViewById( R.id.doctor_name_1 );
		one.doctorClass = (TextView) findViewById( R.id.doctor_class_1 );
		one.doctorLevel = (TextView) findViewById( R.id.doctor_level_1 );
		one.doctorConsultation = (TextView) findViewById( R.id.doctor_consultation_1 );

		ExpertsViewHolder two = new ExpertsViewHolder();
		two.recommendLl = (LinearLayout) findViewById( R.id.ll_recommend_two );
		two.doctorIcon = (RoundImageView) findViewById( R.id.doctor_icon_2 );
		two.doctorName = (TextView) findViewById( R.id.doctor_name_2 );
		two.doctorClass = (TextView) findViewById( R.id.doctor_class_2 );
		two.doctorLevel = (TextView) findViewById( R.id.doctor_level_2 );
		two.doctorConsultation = (TextView) findViewById( R.id.doctor_consultation_2 );

		ExpertsViewHolder three = new ExpertsViewHolder();
		three.recommendLl = (LinearLayout) findViewById( R.id.ll_recommend_three );
		three.doctorIcon = (RoundImageView) findViewById( R.id.doctor_icon_3 );
		three.doctorName = (TextView) findViewById( R.id.doctor_name_3 );
		three.doctorClass = (TextView) findViewById( R.id.doctor_class_3 );
		three.doctorLevel = (TextView) findViewById( R.id.doctor_level_3 );
		three.doctorConsultation = (TextView) findViewById( R.id.doctor_consultation_3 );

		mExpertsViewHolder.add( one );
		mExpertsViewHolder.add( two );
		mExpertsViewHolder.add( three );

		mTitleExplainTv = (TextView) findViewById( R.id.tv_title_explain );
		mExplainTv = (TextView) findViewById( R.id.tv_explain );

		mProgressbar = (ProgressBar) findViewById( R.id.progressbar );
		mTvHint = (TextView) findViewById( R.id.tv_hint );
		// The retry listener re-runs loadData with the id and type that init stored, so a retry
		// repeats the original request unchanged.
		mExceptionManager = new HintViewManager( this, null );
		mExceptionManager.setListener( new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				loadData( mDiseaseId, mDiseaseType );
			}
		} );
	}

	/**
	 * Groups the views of one recommendation slot. doctorIcon is declared as ImageView, while the
	 * layout view is cast to RoundImageView when it is looked up.
	 */
	class ExpertsViewHolder {
		LinearLayout recommendLl;
		ImageView doctorIcon;
		TextView doctorName;
		TextView doctorClass;
		TextView doctorLevel;
		TextView doctorConsultation;
	}

	/**
	 * 设置推荐专家列表
	 */
	private void setExpertsList() {
		// Drives the expert section from the list that displayData just refilled, and fills at
		// most as many slots as there are holders.
		int size = mExpertsListData.size();
		// With no experts, both the section header and the slot container are hidden, and no slot
		// gets a click listener.
		if ( size == 0 ) {
			mRecommendDoctorLl.setVisibility( View.GONE );
			mDoctorLl.setVisibility( View.GONE );
		} else {
			mRecommendDoctorLl.setVisibility( View.VISIBLE );
			mDoctorLl.setVisibility( View.VISIBLE );

			// The "more" link appears from three experts up. Three experts show all three slots
			// plus the link; two experts fill slots one and two and hide it.
			if ( size > 2 ) {
				mDoctorMore.setVisibility( View.VISIBLE );
				mDoctorMore.setOnClickListener( this );
			} else {
				mDoctorMore.setVisibility( View.GONE );
			}

			// Slots past the number of experts are not touched here, so they keep the visibility
			// the layout gives them. A click listener is set only on filled slots, which keeps the
			// get(index) calls in onClick inside the list.
			for ( int i = 0; i < size && i < mExpertsViewHolder.size(); i++ ) {
				ExpertsList experts = mExpertsListData.get( i );
				// Only three holders exist, so the loop stops at the last holder and any further
				// experts are reached through the "more" link.
				ExpertsViewHolder viewHolder = mExpertsViewHolder.get( i );
				UniversalImageLoadTool.disPlay( experts.getExpertIcon(),
						viewHolder.doctorIcon,
						R.mipmap.default_person_icon );
				viewHolder.doctorName.setText( experts.getExpertName() );
				viewHolder.doctorLevel.setText( experts.getJobTitle() );
				// The consult count is joined with a localized suffix string to form the slot's
				// last line.
				viewHolder.doctorConsultation.setText( experts.getConsultNum()
						+ getString( R.string.ren_zixun_guo ) );
				viewHolder.recommendLl.setVisibility( View.VISIBLE );
				viewHolder.recommendLl.setOnClickListener( this );
			}
		}
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener( this );
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		// Both extras default to -1 when absent, and that value is sent to the server unchanged.
		mDiseaseId = intent.getIntExtra( "id", -1 );
		mDiseaseType = intent.getIntExtra( "diseaseType", -1 );

		// The lists are created empty here. displayData later clears and refills these same
		// instances rather than replacing them.
		mMasterDetails = new MasterDetails();
		mExpertsListData = new ArrayList<ExpertsList>();
		mArticleListData = new ArrayList<ArticleList>();
		mSmallClassListData = new ArrayList<SmallClassList>();

		// The first request starts as soon as the intent values and empty containers are in place.
		loadData( mDiseaseId, mDiseaseType );
	}

	/**
	 * 创建科普文章的布局
	 */
	private void createArticle() {
		// Adds an article section only when the list has items; an empty list adds nothing. Each
		// call appends a new view to the parent panel below what is already there.
		if ( mArticleListData != null && mArticleListData.size() > 0 ) {
			// The third argument is 0 for the article section and 1 for the small-class section
			// built in createSmallClassList.
			MasterDetailsTypeView typeView = new MasterDetailsTypeView( this,
					getString( R.string.recommend_article ), 0 );
			mParentPanel.addView( typeView.getArticleTypeView( mArticleListData ) );
			typeView.setOnEnentListener( new MasterDetailsTypeView.EnentArticleListener() {

				@Override
				public void onItemClick( ArticleList article ) {
					// 动态列表项目被点击
					Bundle bundle = new Bundle();
					// The article detail screen receives id, title and url in a bundle.
					bundle.putInt( "id", article.getArticleId() );
					bundle.putString( "title", article.getArticleTitle() );
					bundle.putString( "url", article.getUrl() );
					IntentUtils.startActivity( MasterDetailsActivity.this,
							MasterArticleDetailsActivity.class, bundle );
				}

				@Override
				public void onMoreClick() {
					// 加载更多被点击
					Intent mIntent = new Intent( MasterDetailsActivity.this,
							ArticleListActivity.class );
					// The full article list is opened with the disease id under the key
					// "searchId".
					mIntent.putExtra( "searchId", mDiseaseId );
					startActivity( mIntent );
				}
			} );
		}
	}

	/**
	 * 创建微课的布局
	 */
	private void createSmallClassList() {
		// Works like createArticle but for the small-class list. Items open the course detail
		// screen with only id and title, and "more" opens the small-class list with the disease
		// id.
		if ( mSmallClassListData != null && mSmallClassListData.size() > 0 ) {
			MasterDetailsTypeView typeView = new MasterDetailsTypeView( this,
					getString( R.string.recommend_small_class ), 1 );
			mParentPanel.addView( typeView.getSmallClassTypeView( mSmallClassListData ) );
			typeView.setOnSmallClassEnentListener( new MasterDetailsTypeView.EnentSmallClassListener() {
				@Override
				public void onItemClick( SmallClassList smallClass ) {
					// 动态列表项目被点击
					Bundle bundle = new Bundle();
					bundle.putInt( "id", smallClass.getSmallClassId() );
					bundle.putString( "title", smallClass.getSmallClassTitle() );
					IntentUtils.startActivity( MasterDetailsActivity.this,
							WeCourseDetailActivity.class, bundle );
				}

				@Override
				public void onMoreClick() {
					// 加载更多被点击
					Intent mIntent = new Intent( MasterDetailsActivity.this,
							MasterSmallClassListActivity.class );
					mIntent.putExtra( "searchId", mDiseaseId );
					startActivity( mIntent );
				}
			} );
		}
	}

	/**
	 * 从网络上加载数据
	 * 
	 * @param searchId
	 *            疾病ID
	 * @param mDiseaseType
	 *            疾病类型
	 */
	private void loadData( int searchId, int mDiseaseType ) {
		// Shows the first-load state before posting. On success the raw response goes to
		// displayData; on failure the no-network state is shown.
		mExceptionManager.showFirstLoadingList();
		RequestParams params = new RequestParams();
		params.put( "searchId", searchId );
		params.put( "diseaseType", mDiseaseType );
		// Location is sent as empty strings for both coordinates.
		params.put( "lng", "" );
		params.put( "lat", "" );

		AsyncDownloadUtils.getJsonByPost(
				UserInterface.MASTER_DEPARTMENTS_TAG_DATAIL, params, null,
				new StringHttpResponseHandler() {
					@Override
					public void onSuccess( int statusCode, String content ) {
						// The progress bar is hidden and the scroll view shown before parsing, so
						// both stay that way even if displayData then fails to parse.
						mProgressbar.setVisibility( View.GONE );
						mPparentScrollView.setVisibility( View.VISIBLE );
						displayData( content );
					}

					@Override
					public void onFailure( Throwable error, String content ) {
						// Every transport failure is shown as no network, whatever the error.
						showOrHideExceptionView( 0 );
					}
				} );

	}

	/**
	 * 显示或隐藏异常信息
	 * 
	 * @param type
	 *            0: 没有网络； 1: 没有数据； 2: 有数据
	 */
	private void showOrHideExceptionView( int type ) {
		// The progress bar is hidden in every case. Types 0 and 1 hide the content panel behind
		// the hint view; any other value hides the hint and shows the panel.
		mProgressbar.setVisibility( View.GONE );
		if ( type == 0 ) {
			mParentPanel.setVisibility( View.GONE );
			mExceptionManager.showNoNetwork();
		} else if ( type == 1 ) {
			mParentPanel.setVisibility( View.GONE );
			mExceptionManager.showNoData();
		} else {
			mExceptionManager.hide();
			mParentPanel.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * 显示列表数据
	 * 
	 * @param data
	 *            数据
	 */
	private void displayData( String data ) {
		// Only status 1 counts as success; every other status takes the else-if branch.
		BaseStatu baseStatu = BaseStatu.parseJson( data );
		if ( 1 == baseStatu.getStatus() ) {
			try {
				mMasterDetails.setDiseaseName( baseStatu.getData()
						.getString( "diseaseName" ) );
				mMasterDetails.setIntroduction( baseStatu.getData()
						.getString( "introduction" ) );
				mTvTitle.setText( mMasterDetails.getDiseaseName() );
				mTitleExplainTv.setText( mMasterDetails.getDiseaseName() );
				// The introduction block is made visible only for a non-empty introduction.
				// Otherwise its visibility is left as it was.
				if ( !TextUtils.isEmpty( mMasterDetails.getIntroduction() ) ) {
					mTitleIntroduce.setVisibility( View.VISIBLE );
					mExplainTv.setText( mMasterDetails.getIntroduction() );
				}

				// All three arrays are read before any list is changed. If a key is missing,
				// JSONException is thrown and the previous list contents stay as they were,
				// although the title has already been set.
				String expertsList = baseStatu.getData().getJSONArray(
						"expertsList" ).toString();
				String articleList = baseStatu.getData().getJSONArray(
						"articleList" ).toString();
				String smallClassList = baseStatu.getData().getJSONArray(
						"smallClassList" ).toString();

				// Clearing first keeps the lists from piling up entries when data is loaded more
				// than once.
				mExpertsListData.clear();
				mArticleListData.clear();
				mSmallClassListData.clear();

				mExpertsListData.addAll( AutoParseJsonUtils.parseJson2List(
						expertsList, ExpertsList.class ) );
				mArticleListData.addAll( AutoParseJsonUtils.parseJson2List(
						articleList, ArticleList.class ) );
				mSmallClassListData.addAll( AutoParseJsonUtils.parseJson2List(
						smallClassList, SmallClassList.class ) );

				// Experts go into the fixed slots, while articles and then small classes are
				// appended to the panel in that order.
				setExpertsList();
				createArticle();
				createSmallClassList();

				// The hint is hidden and the panel shown only after all sections are built.
				showOrHideExceptionView( 2 );
			} catch ( JSONException e ) {
				// A JSON error is only printed; the hint and panel states are not updated.
				e.printStackTrace();
			}
		} else if ( !EnvUtil.tokenError( this, baseStatu.getStatus(),
				baseStatu.getMessage() ) ) {
			// When the status is not 1, the no-data state is shown only if EnvUtil.tokenError
			// returns false.
			showOrHideExceptionView( 1 );
		}
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.iv_back:
			onBackPressed(); // 返回按钮被点击
			break;
		case R.id.tv_doctor_more:
			openMasterExpertListActivity(); // 更多专家按钮被点击
			break;
		case R.id.ll_recommend_one:
			// Slot indexes 0 to 2 match the order in which findViewById added the holders.
			openExpertDetailActivity( mExpertsListData.get( 0 ) ); // 专家1被点击
			break;
		case R.id.ll_recommend_two:
			openExpertDetailActivity( mExpertsListData.get( 1 ) ); // 专家2被点击
			break;
		case R.id.ll_recommend_three:
			openExpertDetailActivity( mExpertsListData.get( 2 ) ); // 专家3被点击
			break;
		default:
			break;
		}

	}

	// 进入专家主页/普通用户主页
	private void openExpertDetailActivity( ExpertsList experts ) {
		// isExpert chooses between the expert page and the non-expert page. Both receive the
		// expert id under "id".
		Bundle bundle = new Bundle();
		bundle.putInt( "id", experts.getExpertId() );
		IntentUtils.startActivity( this,
				experts.isExpert() ? ExpertDetailActivity.class
						: NonExpertDetailActivity.class, bundle );
	}

	private void openMasterExpertListActivity() {
		Intent intent = new Intent( this, MasterSimpleExpertListActivity.class );
		intent.putExtra( "diseaseType", mDiseaseType );
		intent.putExtra( "diseaseId", mDiseaseId );
		// The expert list is opened for this disease with departmentId fixed at 0 and the disease
		// name as its title.
		intent.putExtra( "departmentId", 0 );
		intent.putExtra( "title", mMasterDetails.getDiseaseName() );
		startActivity( intent );
	}
}
