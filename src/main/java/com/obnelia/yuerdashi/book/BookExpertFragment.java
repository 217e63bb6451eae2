/*
 * Runs the appointment screen: a title bar with the current city and a search button, a looping
 * banner gallery with dot indicators, and three tabs that swap doctor, hospital and disease child
 * fragments into one container. init creates the city popup manager and seeds the banner with one
 * default image. It then builds the child fragments, adds the hospital one and sends two requests,
 * one for banner ads and one for the city's area and disease lists. When the city popup closes,
 * the banner reloads; if a different city was picked, the title and lists reload as well. Refresh
 * callbacks from the hospital and disease fragments repeat both requests.
 */
package com.obnelia.yuerdashi.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.CacheParams;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.adapter.FoucsAdapter;
import com.obnelia.yuerdashi.common.ui.FocuseCircleView;
import com.obnelia.yuerdashi.common.ui.HeaderGallery;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.CityModel;
import com.obnelia.yuerdashi.model.DiseaseModel;
import com.obnelia.yuerdashi.model.FocusModel;
import com.obnelia.yuerdashi.search.SearchActivity;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 预约区域主界面
 */
public class BookExpertFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public static count of banner items, rewritten whenever the banner list is seeded or
     * replaced.
     */
    public static int FOCUS_SIZE = 0;
    private AreaPopupWindowManager mManager; //popupwindow管理类
    // 普通成员变量
    private FoucsAdapter mFoucsAdapter;

    private ArrayList<FocusModel> mFocusDatas;
    private List<CityModel> mAreaDatas;
    private List<DiseaseModel> mDiseaseDatas;
    // UI
    private TextView mTvTitleBarArea; // 标题栏城市名称
    private ImageView mIvSearch;      // 搜索按钮
    private HeaderGallery mHeaderGallery;
    private FocuseCircleView mFocuseCircleView;
    private LinearLayout mLlRecommend;
    private LinearLayout mLlArea;
    private LinearLayout mLlType;
    private TextView mTvRecommend;
    private TextView mTvArea;
    private TextView mTvType;

    private View mFlContainer; // 整个容器 FrameLayout
    private ProgressBar mProgressBar;
    private RelativeLayout mRlTitlebar;
    
    private HospitalFragment mHospitalFragment;
    private DiseaseFragment mDiseaseFragment;
    private DoctorFragment mDoctorFragment;


    /**
     * The gallery's positions run far beyond the list size, so the modulo maps them back to an
     * item; e.g. position 1073741821 with 3 items gives index 1. Items whose ad URL is empty open
     * nothing.
     */
    AdapterView.OnItemClickListener mFocuesClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pos = position % mFocusDatas.size();
            if (!"".equals(mFocusDatas.get(pos).getAdUrl())) {
                Bundle bundle = new Bundle();
                bundle.putString("title", mFocusDatas.get(pos).getAdDesction());
                bundle.putString("url", mFocusDatas.get(pos).getAdUrl());
                IntentUtils.startActivity(getActivity(), BaseWebViewActivity.class, bundle);
            }
        }
    };

    /**
     * Moves the highlighted dot to the same item the gallery shows; the size check keeps the
     * modulo away from a zero divisor.
     */
    AdapterView.OnItemSelectedListener mFocuesSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mFocusDatas != null && mFocusDatas.size() > 0) {
                int pos = position % mFocusDatas.size();
                mFocuseCircleView.setCurrentFocuse(pos,
                        R.mipmap.app_focus_point_unselect,
                        R.mipmap.app_focus_point_selected);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
    /**
     * Clicking the tab that is already selected does nothing. Otherwise every tab is cleared, the
     * clicked container and its label are marked, and the matching child fragment replaces the
     * container content: recommend shows doctors, area shows hospitals, type shows diseases.
     */
    private View.OnClickListener mIndicatorSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!v.isSelected()){
                resetStatus();
                v.setSelected(true);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                switch (v.getId()){
                    case R.id.ll_recommend:
                        fragmentTransaction.replace(R.id.fl_container,mDoctorFragment);
                        mTvRecommend.setSelected(true);
                        break;
                    case R.id.ll_area:
                        fragmentTransaction.replace(R.id.fl_container,mHospitalFragment);
                        mTvArea.setSelected(true);
                        break;
                    case R.id.ll_type:
                        fragmentTransaction.replace(R.id.fl_container,mDiseaseFragment);
                        mTvType.setSelected(true);
                        break;
                    default:break;
                }
                // Each swap goes on the back stack. commitAllowingStateLoss still commits when the
                // click is triggered after state was saved, as can happen with the programmatic
                // click in displayData after an asynchronous response.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    };
    private boolean isFirst = false;

    /**
     * Callback the hospital and disease fragments get, so they can ask this screen to reload both
     * the banner and the lists.
     */
    public interface OnRefreshClickListener{
        void onClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 定位服务，进入APP，检查定位是否可用
        LocationService.startLocation(getActivity(), new LocationService.LocationListener() {
            @Override
            public void onSuccess(LocationService.LocationResult locationResult) {
                if (!locationResult.getStatus()) {
                    // 提示用用户定位服务未开启
                    ToastUtils.show(ThreeUOLApplication.context, "无法获取您当前的位置，请开启定位服务！",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_book_expert, container, false);
    }

    @Override
    protected void findViewById() {
        mRlTitlebar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mTvTitleBarArea = (TextView) findViewById(R.id.tv_title_bar_area);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mHeaderGallery = (HeaderGallery) findViewById(R.id.focus_gallery);
        mFocuseCircleView = (FocuseCircleView) findViewById(R.id.focus_point);
        mLlRecommend = (LinearLayout) findViewById(R.id.ll_recommend);
        mLlArea = (LinearLayout)findViewById(R.id.ll_area);
        mLlType = (LinearLayout)findViewById(R.id.ll_type);
        mTvRecommend = (TextView) findViewById(R.id.tv_recommend);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mTvType = (TextView)findViewById(R.id.tv_type);
        mFlContainer = findViewById(R.id.fl_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void setListener() {
        // 控件点击事件
        mTvTitleBarArea.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);

        mHeaderGallery.setOnItemClickListener(mFocuesClickListener);
        mHeaderGallery.setOnItemSelectedListener(mFocuesSelectedListener);
        
        mLlRecommend.setOnClickListener(mIndicatorSelectListener);
        mLlArea.setOnClickListener(mIndicatorSelectListener);
        mLlType.setOnClickListener(mIndicatorSelectListener);
    }

    @Override
    protected void init() {
        // 加载Popupwindow
        mManager = new AreaPopupWindowManager(getActivity(), mRlTitlebar);
        // Runs after every close, whether a city was tapped or the outside area was.
        mManager.getmPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Location is retried when there is no result yet or the last one failed.
                if(LocationService.result==null || !LocationService.result.getStatus()){
                    LocationService.startLocation(getActivity(),null);
                }

                // 重新请求焦点区数据
                loadFoucsData();

                // 改变显示城市名称，重新请求数据
                if (mManager.isChanged()) {
                    // The flag is cleared before reloading, so a later close with no new pick
                    // doesn't reload the lists again.
                    mManager.setIsChanged(false);
                    mTvTitleBarArea.setText(mManager.getmSelectedCity().getCityName());
                    loadData();
                }
            }
        });

        mTvTitleBarArea.setText(mManager.getmSelectedCity().getCityName());
        mTvTitleBarArea.setVisibility(View.VISIBLE);
        mIvSearch.setVisibility(View.VISIBLE);

        // 加载焦点图数据，默认只有一条
        mFocusDatas = getDefaultFocusData();
        mFoucsAdapter = new FoucsAdapter(getActivity(), mFocusDatas);
        mFoucsAdapter.setImageSize(mFocusDatas.size());
        mHeaderGallery.setAdapter(mFoucsAdapter);

        // Count and dots start at 1 to match the single default banner.
        FOCUS_SIZE = mFocusDatas.size();
        mFocuseCircleView.setCount(FOCUS_SIZE);
        mFocuseCircleView.invalidate();

        // Highlights the first dot for the default banner.
        initSwitchPoint();
        mFoucsAdapter.notifyDataSetChanged();

        // 初始化Fragment
        mHospitalFragment = HospitalFragment.newInstance();
        // Both refresh listeners reload the banner and the lists for the currently selected city;
        // the doctor fragment gets no listener.
        mHospitalFragment.setRefreshClickListener(new OnRefreshClickListener() {
            @Override
            public void onClick() {
                loadFoucsData();
                loadData();
            }
        });
        mDiseaseFragment = DiseaseFragment.newInstance();
        mDiseaseFragment.setRefreshClickListener(new OnRefreshClickListener() {
            @Override
            public void onClick() {
                loadFoucsData();
                loadData();
            }
        });
        mDoctorFragment = DoctorFragment.newInstance();

        // 设置默认指示器
        setDefaultIndicator();

        // 请求焦点区数据
        loadFoucsData();
        // 请求列表数据
        loadData();
    }

    /**
     * Swaps the container for the spinner, then sends the selected city id both as a post
     * parameter and in the query string. Success and failure both hide the spinner; on failure the
     * fragments keep what they already show.
     */
    private void loadData() {
        showOrHideLoading(View.VISIBLE);

        final RequestParams params = new RequestParams();
        params.put("cityId", String.valueOf(mManager.getmSelectedCity().getCityId()));
        // 设置缓存，有效期12小时
        CacheParams cacheParams = new CacheParams(1, 43200000L, false);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.READ_AREA + "?cityId=" + mManager.getmSelectedCity().getCityId(), params, cacheParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                displayData(content);
                showOrHideLoading(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showOrHideLoading(View.GONE);
            }
        });
    }

    /**
     * Only status 1 replaces the area and disease lists; otherwise, or on a JSON error, the
     * previously held lists are passed to the fragments again.
     */
    private void displayData(String content) {
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if (1 == baseStatu.getStatus()) {
            try {
                mAreaDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("areaList").toString(), CityModel.class);
                mDiseaseDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("diseaseList").toString(),DiseaseModel.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 重新设置医院按钮
        mLlArea.performClick();

        // 刷新Fragment数据
        mHospitalFragment.refreshOneLevelData(mAreaDatas);
        mDiseaseFragment.refreshOneLevelData(mDiseaseDatas);
    }

    /**
     * The two views are always swapped: VISIBLE shows the spinner and hides the container, and any
     * other value, such as GONE, does the reverse.
     */
    private void showOrHideLoading(int visibility) {
        if (visibility == View.VISIBLE) {
            mFlContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

        } else {
            mProgressBar.setVisibility(View.GONE);
            mFlContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 加载焦点区数据
     */
    private void loadFoucsData() {
        // Automatic switching is paused while new ads load; failure restarts it here, and success
        // restarts it in displayFocusData only when the status is 1.
        if(mHeaderGallery!=null){
            mHeaderGallery.onPouse();
        }

        final RequestParams params = new RequestParams();
        params.put("type", "1");

        // Banner ads are requested without cache parameters, unlike the list request.
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_AD, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                displayFocusData(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the banner list already held, at least the default image, is redrawn
                // and switching resumes.
                if(mHeaderGallery!=null){
                    // 请求失败还是要显示一个默认的数据
                    mFoucsAdapter.notifyDataSetChanged();
                    // 请求失败，也要自动切换
                    mHeaderGallery.startAutoSwitc();
                }
            }
        });
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initSwitchPoint() {
        // Resets the highlight to the first dot; the touch listener returns false so touches still
        // reach the gallery's own handling.
        mFocuseCircleView.setCurrentFocuse(0, R.mipmap.app_focus_point_unselect, R.mipmap.app_focus_point_selected);
        mHeaderGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 显示焦点区
     */
    private void displayFocusData(String content) {
        // Only status 1 changes anything: the list is cleared and refilled in place rather than
        // reassigned, and the default banner is used when the server list is null or empty.
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        int status = baseStatu.getStatus();
        try {
            if (1 == status) {
                List<FocusModel> focusDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), FocusModel.class);
                mFocusDatas.clear();
                if (focusDatas == null || focusDatas.size() == 0) {
                    mFocusDatas.addAll(getDefaultFocusData());
                } else {
                    mFocusDatas.addAll(focusDatas);
                }

                mFoucsAdapter.setImageSize(mFocusDatas.size());
                //---------------圆点重新设置
                mFocuseCircleView.removeAllViews();
                mFocuseCircleView.invalidate();
                
                FOCUS_SIZE = mFocusDatas.size();
                mFocuseCircleView.setCount(FOCUS_SIZE);
                mFocuseCircleView.invalidate();

                // 从中间位置开始，便于左右循环滑动
                int oldPosition = 1073741820;
                mHeaderGallery.setSelection(oldPosition);
                
                // Puts the highlight back on the first dot to match the new selection.
                initSwitchPoint();

                if(mHeaderGallery!=null){
                    mFoucsAdapter.notifyDataSetChanged();
                    // 数据更新完后，重新开启自动切换
                    mHeaderGallery.startAutoSwitc();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The city title opens the city popup; the search icon opens the search screen with no
        // extras.
        switch (v.getId()) {
            case R.id.tv_title_bar_area: // 城市状态
                mManager.showOrDismissPopupWindow();
                break;
            case R.id.iv_search: // 搜索
                IntentUtils.startActivity(getActivity(), SearchActivity.class, null);
                break;
        }
    }

    /**
     * Clears both the tab containers and their labels; each caller then marks the chosen ones
     * again.
     */
    private void resetStatus(){
        mLlRecommend.setSelected(false);
        mLlArea.setSelected(false);
        mLlType.setSelected(false);
        
        mTvRecommend.setSelected(false);
        mTvArea.setSelected(false);
        mTvType.setSelected(false);
    }
    /**
     * 设置默认指示器
     */
    private void setDefaultIndicator(){
        // Unlike a tab click, this marks only the hospital label, adds rather than replaces the
        // hospital fragment, and leaves no back stack entry.
        resetStatus();
        // 设置默认选项
        mTvArea.setSelected(true); // 默认选择医院

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_container, mHospitalFragment);
        fragmentTransaction.commit();
    }

    /**
     * 创建焦点区默认数据（图片）
     */
    private ArrayList<FocusModel> getDefaultFocusData() {
        // A single local placeholder banner built from the app's default image; it is used at
        // startup and whenever the server returns no ads.
        ArrayList<FocusModel> focusDatas = new ArrayList<>();
        FocusModel focusModel = new FocusModel("", "", 1, R.mipmap.app_banner_default, true);
        focusDatas.add(focusModel);
        return focusDatas;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics calls use the same page name in onResume and onPause
        // so they pair up.
        MobclickAgent.onPageStart("预约医生TAB");
        // Resume is forwarded to the hospital and disease fragments; the doctor fragment gets no
        // such call.
        mHospitalFragment.onResume();
        mDiseaseFragment.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("预约医生TAB");
    }

}
