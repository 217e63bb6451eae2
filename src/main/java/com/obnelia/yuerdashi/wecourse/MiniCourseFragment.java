/*
 * Builds the mini-course home screen: a pull-to-refresh list whose header holds a banner gallery,
 * a grid of course columns, a live-now list and a notice list, followed by recommended videos. The
 * first page comes from one home request. Its raw response is cached in preferences so the next
 * launch can draw the cached copy at once while a fresh request runs. The header and the
 * recommended rows are filled from that response by displayData. loadMoreData appends later
 * recommendation pages using the pageNo and totalPage counters. The scroll listener fades the
 * title bar from transparent to opaque as the banner scrolls away, and the shared jsonObject field
 * decides whether the error or empty hint replaces the list.
 */
package com.obnelia.yuerdashi.wecourse;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.ui.FocuseCircleView;
import com.obnelia.yuerdashi.common.ui.HeaderGallery;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.NetworkUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.home.SearchActivity;
import com.obnelia.yuerdashi.home.adapter.BannerAdapter;
import com.obnelia.yuerdashi.igs.IGSHomeActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.master.activity.MasterArticleDetailsActivity;
import com.obnelia.yuerdashi.messege.CommentService;
import com.obnelia.yuerdashi.model2.Banner;
import com.obnelia.yuerdashi.model2.ColumnType;
import com.obnelia.yuerdashi.model2.Gaam;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.topic.TopicDetailsActivity;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniCourseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String PAGE_SIZE = "4";
    private View mHeader;
    private LinearLayout mLlTitleBar;
    private int mHeaderViewHeight;
    private int mHeaderViewWidth;
    private TextView mTvSearch;
    private PullToRefreshListView mListView;
    private FrameLayout mFlBanner;
    private HeaderGallery mBanner;
    private FocuseCircleView mBannerPoint;
    private ExpandGridView mGvType;
    /**
     * Lazily built by getImageParams and shared by every live and notice row, so all poster images
     * get the same screen-derived size.
     */
    private FrameLayout.LayoutParams mImageParams;
    private TextView mTvPopularMore;
    private ExpandListView mLvPopular;
    private TextView mTvNewMore;
    private ExpandListView mLvNew;
    private TextView mTvLikeMark;
    private TextView mTvLikeMore;
    private LinearLayout mLlLike;
    private LinearLayout mLlNew;
    private BannerAdapter mBannerAdapter;
    private ArrayList<Banner> mBannerDatas;
    private CommonAdapter<ColumnType> mTypeAdapter;
    private List<ColumnType> mTypeDatas;
    /**
     * The full column list from the last response; mTypeDatas may be a trimmed copy of it, but the
     * grid click handler passes this untrimmed list on to the next screen.
     */
    private List<ColumnType> mOldTypeDatas;
    private CommonAdapter<Gaam> mLiveAdapter;
    private List<Gaam> mLiveDatas;
    private CommonAdapter<Gaam> mNoticeAdapter;
    private List<Gaam> mNoticeDatas;
    private List<Video> mListDatas;
    private CommonAdapter<Video> mListAdapter;
    private int smallClassId;
    /**
     * Paging state for the recommended list; loadData resets both to 0 and 2, and loadMoreData
     * overwrites them from each page response.
     */
    private int pageNo = 0;
    private int totalPage = 2;
    /**
     * Holds the data object of whichever response arrived last (home, next page or booking);
     * showOrHideExceptionView reads it to choose between the list, the no-network hint and the
     * no-data hint.
     */
    private JSONObject jsonObject;
    public static final int TYPE_LIST_POPULAR = 1;
    public static final int TYPE_LIST_NEW = 2;
    public static final int TYPE_LIST_LIKE = 3;
    public static final int TYPE_LIST_ALL = 4;
    private ProgressBar mProgressBar;
    private TextView mTvWecourseTitle;
    private HintViewManager mExceptionManager;
    private LinearLayout mLlPopular;
    private TextView mTvPopularMark;
    private TextView mTvNewMark;

    /**
     * Inflates the fragment root into mView and the list header separately; the header is inflated
     * with no parent so it can be added to the list later with addHeaderView.
     */
    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_mini_course, container, false);
        mHeader = inflater.inflate(R.layout.header_minicourse, null, false);
    }

    /**
     * Looks up views in both the fragment root and the detached header, so it depends on
     * loadViewLayout having inflated mHeader first.
     */
    @Override
    protected void findViewById() {
        mLlTitleBar = (LinearLayout) findViewById(R.id.ll_titlebar);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Everything from here down belongs to the header view, which is not yet attached to the
        // list, so it must be searched directly rather than through the fragment root.
        mFlBanner = (FrameLayout) mHeader.findViewById(R.id.fl_banner);
        mBanner = (HeaderGallery) mHeader.findViewById(R.id.banner);
        mBannerPoint = (FocuseCircleView) mHeader.findViewById(R.id.banner_point);
        mGvType = (ExpandGridView) mHeader.findViewById(R.id.gv_type);

        mTvPopularMark = (TextView) mHeader.findViewById(R.id.tv_popular_mark);
        mTvPopularMore = (TextView) mHeader.findViewById(R.id.tv_popular_more);
        mLvPopular = (ExpandListView) mHeader.findViewById(R.id.lv_popular);
        mTvNewMark = (TextView) mHeader.findViewById(R.id.tv_new_mark);
        mTvNewMore = (TextView) mHeader.findViewById(R.id.tv_new_more);
        mLvNew = (ExpandListView) mHeader.findViewById(R.id.lv_new);
        mTvLikeMark = (TextView) mHeader.findViewById(R.id.tv_like_mark);
        mTvLikeMore = (TextView) mHeader.findViewById(R.id.tv_like_more);
        mLlLike = (LinearLayout) mHeader.findViewById(R.id.ll_like);
        mLlNew = (LinearLayout) mHeader.findViewById(R.id.ll_new);
        mTvWecourseTitle = (TextView) mHeader.findViewById(R.id.tv_wecourse_title);

        mLlPopular = (LinearLayout) mHeader.findViewById(R.id.ll_popular);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The hint manager is given the fragment root, so the no-network and no-data hints it
        // shows live in the same view tree as the list.
        mExceptionManager = new HintViewManager(getActivity(), mView);
    }

    /**
     * Wires the title-bar fade, the pull callbacks, item and click handlers, and the retry action
     * of the hint view.
     */
    @Override
    protected void setListener() {
        mTvSearch.setOnClickListener(this);
        // Only onScroll does work; scroll-state changes are ignored.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("AndroidXuzx", "firstVisibleItem: " + firstVisibleItem);
                // The fade is only computed while the header row is at or near the top; once later
                // rows are first visible the bar keeps whatever state it last had.
                if (1 >= firstVisibleItem) {
                    // getChildAt(0) is the first visible row, so top is how many pixels of it have
                    // scrolled above the list's top edge; 0 or less means the banner is fully
                    // shown.
                    int top = -mListView.getChildAt(0).getTop();
                    if(top <= 0){
                        setTransparentTitleBar();
                    }else if(top <= mFlBanner.getHeight()) {
                        // Fade the title bar in as the banner scrolls out of view
                        float ratio = (float)top / mFlBanner.getHeight();
                        setStatusBarColor(Color.argb((int) (ratio * 255), 204, 204, 204));
                        // mutate() gives this view its own copy of the drawable state, so changing
                        // the alpha does not change other views that share the same background
                        // resource.
                        mLlTitleBar.getBackground().mutate().setAlpha((int) (ratio * 255));
                        // For the first third of the banner height the search box keeps its white
                        // style, then switches to the dark style. With a 300 px banner, top 60
                        // gives ratio 0.2, alpha 51 and the white style (60 ≤ 100); top 150 gives
                        // ratio 0.5, alpha 127 and the dark style.
                        if(top <= mFlBanner.getHeight()/3){
                            mTvSearch.setBackgroundResource(R.drawable.bg_search_white);
                            mTvSearch.setHintTextColor(Color.argb((int)(ratio*255), 255, 255, 255));
                            setWhiteIcon();
                        }else{
                            mTvSearch.setBackgroundResource(R.drawable.bg_search);
                            mTvSearch.setHintTextColor(Color.argb((int)(ratio*255), 102, 102, 102));
                            setBlackIcon();
                        }
                    }else{
                        setWhiteTitleBar();
                    }
                }
            }
        });
        // The title bar is hidden while the user pulls down and shown again when the pull ends, so
        // it does not cover the refresh header.
        mListView.setPullStartAndPullEndListener(new PullToRefreshListView.OnPullStartAndPullEndListener() {
            @Override
            public void pullStart() {
                mLlTitleBar.setVisibility(View.GONE);
            }

            @Override
            public void pullEnd() {
                mLlTitleBar.setVisibility(View.VISIBLE);
            }
        });

        mBanner.setOnItemClickListener(mBannerClickListener);
        mBanner.setOnItemSelectedListener(mBannerSelectedListener);
        mGvType.setOnItemClickListener(this);
        mTvPopularMore.setOnClickListener(this);
        mTvNewMore.setOnClickListener(this);
        mTvLikeMore.setOnClickListener(this);
        mLvPopular.setOnItemClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);

        // 设置异常监听器
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            // Tapping the hint asks the list to show its refresh header and refresh, which leads
            // back to a new home request.
            @Override
            public void onClick() {
                mListView.showHeaderAndRefresh();
            }
        });
    }

    /**
     * Sets up the initial title-bar state, hides every header section until data arrives, builds
     * all adapters, then draws cached content if any and always starts a fresh load.
     */
    @Override
    protected void init() {
        // Starts in the transparent state because the list starts scrolled to the top, over the
        // banner.
        setTransparentTitleBar();
        mLlPopular.setVisibility(View.GONE);
        mLlNew.setVisibility(View.GONE);
        mLlLike.setVisibility(View.GONE);
        mTvWecourseTitle.setVisibility(View.GONE);

        mTvPopularMark.setText("正在直播");
        mTvPopularMore.setVisibility(View.GONE);
        mTvNewMark.setText("直播预告");
        mTvNewMore.setVisibility(View.GONE);
        // BannerView
        mBannerDatas = new ArrayList<Banner>();
        // The banner list starts empty and is filled in place by displayData, so this adapter
        // keeps pointing at the same list instance.
        mBannerAdapter = new BannerAdapter(getActivity(), mBannerDatas, 750, 360, R.mipmap.app_banner_default_1080x406);
        mBanner.setAdapter(mBannerAdapter);

        // With no banners yet the indicator count is 0; displayData resets it once banners arrive.
        mBannerPoint.setCount(mBannerDatas.size());
        mBannerPoint.invalidate();

        initSwitchPoint();
        mBannerAdapter.notifyDataSetChanged();

        // TypeView
        mTypeAdapter = new CommonAdapter<ColumnType>(getActivity(), R.layout.listitem_home_column) {
            // Entries with column id -1 draw a local resource icon instead of loading a remote
            // one; the grid click handler uses the same -1 check to open the all-columns screen.
            @Override
            protected void convert(ViewHolderHelper helper, ColumnType item, int position) {
                helper.setText(R.id.tv_consult_name, item.getColumnName());
                if (item.getColumnId() == -1) {
                    helper.setImageResource(R.id.iv_icon, item.getResId());
                } else {
                    helper.loadImage(R.id.iv_icon, item.getColumnIcon(), R.drawable.app_default_img);
                }
            }
        };
        mGvType.setAdapter(mTypeAdapter);

        // LiveView
        mLiveAdapter = new CommonAdapter<Gaam>(getActivity(), R.layout.item_course_gaam) {
            // Live rows hide the booking box and show an animated marker.
            @Override
            protected void convert(ViewHolderHelper helper, Gaam item, int position) {
                helper.setLayoutParams(R.id.iv_gaam_icon, getImageParams())
                      .loadImage(R.id.iv_gaam_icon, item.getImage(), R.drawable.app_default_img)
                      .setVisibility(R.id.tv_book, View.GONE)
                      .setVisibility(R.id.iv_bounce, View.VISIBLE);
                // The cast requires the iv_bounce image in item_course_gaam to carry an
                // AnimationDrawable; it is started on every bind so recycled rows keep animating.
                AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) helper.getView(R.id.iv_bounce)).getDrawable();
                animationDrawable.start();
            }
        };
        mLvPopular.setAdapter(mLiveAdapter);

        // GaamNoticeView
        mNoticeAdapter = new CommonAdapter<Gaam>(getActivity(), R.layout.item_course_gaam) {
            @Override
            protected void convert(ViewHolderHelper helper, final Gaam item, int position) {
                helper.loadImage(R.id.iv_gaam_icon, item.getImage(), R.drawable.app_default_img)
                      .setLayoutParams(R.id.iv_gaam_icon, getImageParams())
                      .setVisibility(R.id.tv_book, View.VISIBLE)
                      .setVisibility(R.id.iv_bounce, View.GONE);

                // The booked state and label are set on every bind because row views are recycled
                // and the checkbox may still show another item's state.
                CheckBox tvBook = (CheckBox) helper.getView(R.id.tv_book);
                if (item.isBook()) {
                    tvBook.setChecked(true);
                    tvBook.setText("已预约");
                } else {
                    tvBook.setChecked(false);
                    tvBook.setText("预约");
                }
                // The item is captured as final so the click acts on the notice shown in this row.
                helper.setOnClickListener(R.id.tv_book, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When logged out, clicking has already toggled the checkbox, so it is put
                        // back to the unbooked look before opening the login screen.
                        if (!AccountUtils.isLogin(mActivity)) {
                            ((CheckBox) v).setChecked(false);
                            ((CheckBox) v).setText("预约");
                            IntentUtils.startActivity(mActivity, LoginActivity.class, null);
                        } else {
                            // When logged in, loadGaamData sends the book or cancel request and
                            // updates the item once the server confirms.
                            loadGaamData(v, item);
                        }
                    }
                });
                // Tapping the poster of a notice opens its live url in the article details screen,
                // the same target used for live rows.
                helper.setOnClickListener(R.id.iv_gaam_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", item.getTitle());
                        bundle.putString("url", item.getLiveUrl());
                        IntentUtils.startActivity(getActivity(), MasterArticleDetailsActivity.class, bundle);
                    }
                });
            }
        };
        mLvNew.setAdapter(mNoticeAdapter);

        // The header is added before setAdapter; older ListView versions only accept header views
        // added before the adapter is set.
        mListView.addHeaderView(mHeader);
        mListDatas = new ArrayList<Video>();
        mListAdapter = new CommonAdapter<Video>(getActivity(), R.layout.listitem_video) {
            @Override
            protected void convert(ViewHolderHelper helper, Video item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                      .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getPlayNum()))
                      .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getPraiseNum()))
                      .loadImage(R.id.iv_image, item.getImage());
            }
        };
        // The adapter keeps a reference to mListDatas, so later clear and addAll calls on that
        // list plus notifyDataSetChanged are enough to refresh the rows.
        mListAdapter.setDatas(mListDatas);
        mListView.setAdapter(mListAdapter);
        mListView.setPullLoadEnable(true);

        // A cached home response draws the screen right away; with no cache only the progress bar
        // shows until loadData returns.
        String cacheContent = PreferencesUtils.getPreference(getActivity(), MainActivity.CACHE, MainActivity.COURSE_FRAGMENT, null);
        if (cacheContent == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            displayData(cacheContent);
        }
        // Runs in both cases, so cached content is always replaced by the server's current data
        // when the request succeeds.
        loadData();
    }

    /**
     * Only the search box is handled here; the more links registered in setListener reach the
     * default branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_search:
            MobclickAgent.onEvent(mContext, "Vidio_Search");
            IntentUtils.startActivity(getActivity(), SearchActivity.class, null);
            break;
        default:
            break;
        }
    }

    /**
     * A single handler serves the main list, the column grid and the live list, told apart by the
     * id of the parent view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.listview: {
            // The header rows are not courses.
            if (position < mListView.getHeaderViewsCount()) {
                break;
            }
            Bundle bundle = new Bundle();
            // Positions count the header rows, so they are shifted back into mListDatas; if
            // getHeaderViewsCount() returns 1, position 3 reads item 2.
            bundle.putInt("id", mListDatas.get(position - mListView.getHeaderViewsCount()).getVideoId());
            bundle.putString("title", mListDatas.get(position - mListView.getHeaderViewsCount()).getTitle());
            IntentUtils.startActivity(mActivity, WeCourseDetailActivity.class, bundle);
        }
            break;
        // Each branch receives the full column list in typeDatas, though the live-column branch
        // passes no bundle at all.
        case R.id.gv_type: {
            ColumnType colucmnType = mTypeAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("typeDatas", (Serializable) mOldTypeDatas);
            // Live columns are checked first, so a live column opens the auditorium screen even if
            // it also has id -1.
            if (colucmnType.isLive()) {
                IntentUtils.startActivity(mActivity, AuditoriumActivity.class, null);
            } else if (colucmnType.getColumnId() == -1) {
                bundle.putInt("openType", WeCourseTypeAllActivity.OPEN_MAIN);
                IntentUtils.startActivity(mActivity, WeCourseTypeAllActivity.class, bundle);
            } else {
                bundle.putInt("typeId", colucmnType.getColumnId());
                IntentUtils.startActivity(mActivity, WeCourseTypeListActivity.class, bundle);
            }
        }
            break;
        // Live rows are looked up directly in mLiveDatas, since this nested list has no header
        // rows.
        case R.id.lv_popular: {
            Gaam gaam = mLiveDatas.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("title", gaam.getTitle());
            bundle.putString("url", gaam.getLiveUrl());
            IntentUtils.startActivity(getActivity(), MasterArticleDetailsActivity.class, bundle);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Fully transparent bar and status bar with a white search box and white icon, used while the
     * banner is fully visible.
     */
    private void setTransparentTitleBar(){
        setStatusBarColor(Color.argb(0, 204, 204, 204));
        mLlTitleBar.getBackground().mutate().setAlpha(0);
        mTvSearch.setBackgroundResource(R.drawable.bg_search_white);
        mTvSearch.setHintTextColor(Color.argb(255, 255, 255, 255));
        setWhiteIcon();
    }

    /**
     * Fully opaque bar and status bar with the dark search box and icon, used once the banner has
     * scrolled out of view.
     */
    private void setWhiteTitleBar(){
        setStatusBarColor(Color.argb(255, 204, 204, 204));
        mLlTitleBar.getBackground().mutate().setAlpha(255);
        mTvSearch.setBackgroundResource(R.drawable.bg_search);
        mTvSearch.setHintTextColor(Color.argb(255, 102, 102, 102));
        setBlackIcon();
    }

    /**
     * Replaces only the left compound drawable of the search box; the top, right and bottom slots
     * are cleared.
     */
    private void setWhiteIcon(){
        mTvSearch.setCompoundDrawables(CommentService.getTextDrawable(ThreeUOLApplication.context, R.mipmap.ic_app_search_white), null, null, null);
    }

    private void setBlackIcon(){
        mTvSearch.setCompoundDrawables(CommentService.getTextDrawable(ThreeUOLApplication.context, R.mipmap.ic_app_search_pressed), null, null, null);
    }

    /**
     * Both callbacks check the network first and stop the matching spinner with a toast when
     * offline, so the list never waits for a request that was not sent.
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getActivity(), getString(R.string.no_network_exception), Toast.LENGTH_SHORT);
                mListView.stopRefresh();
            } else {
                loadData();
            }
        }

        @Override
        public void onLoadMore() {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getActivity(), getString(R.string.no_network_exception), Toast.LENGTH_SHORT);
                mListView.stopLoadMore();
            } else {
                loadMoreData();
            }

        }
    };

    /**
     * Requests the whole home page; on success it caches and draws the response, and on either
     * outcome it updates the hint view.
     */
    private void loadData() {
        // Paging restarts here, so a pull-to-refresh followed by load-more asks for page 1 again.
        pageNo = 0;
        totalPage = 2;
        RequestParams params = new RequestParams();
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MINI_COURSE_HOME_NEW, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                // Both spinners are stopped because a refresh can finish while a load-more is
                // still shown.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // The cache is written before parsing, so it stores the raw response even when its
                // status is not 1.
                PreferencesUtils.setPreferences(getActivity(), MainActivity.CACHE, MainActivity.COURSE_FRAGMENT, content);
                displayData(content);
                showOrHideExceptionView();
            }

            // Only the refresh spinner is stopped; jsonObject keeps its previous value, so the
            // hint view reflects the last successful or cached data.
            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * Parses one home response, from the network or from the cache, and fills each header section
     * and the recommended list in turn.
     */
    private void displayData(String content) {
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // Any status other than 1 leaves the screen as it was; a toast with the server message
        // appears unless EnvUtil.tokenError handles the status first.
        if (1 == baseStatu.getStatus()) {
            jsonObject = baseStatu.getData();
            mFlBanner.setVisibility(View.VISIBLE);
            // getJSONArray throws JSONException when a key is absent, which jumps to the catch
            // below and skips every section after that key.
            try {
                List<Banner> parseJson2List = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("bannerList").toString(), Banner.class);
                // Cleared in place because mBannerAdapter holds this same list instance.
                mBannerDatas.clear();
                if (parseJson2List != null && parseJson2List.size() > 0) {
                    mBannerDatas.addAll(parseJson2List);
                    mFlBanner.setVisibility(View.VISIBLE);
                    // The indicator is emptied and recounted so its dots match the new banner
                    // count.
                    mBannerPoint.removeAllViews();
                    mBannerPoint.invalidate();
                    mBannerPoint.setCount(mBannerDatas.size());
                    mBannerPoint.invalidate();
                    // The gallery starts at a large fixed position; both banner listeners reduce
                    // positions modulo the banner count, so any position maps back into the list.
                    int oldPosition = 1073741820;
                    mBanner.setSelection(oldPosition);

                    // Resets the indicator focus to the first dot after the new selection was set.
                    initSwitchPoint();
                    mBannerAdapter.notifyDataSetChanged();
                    // Auto switching starts only when at least one banner exists; with none the
                    // banner frame is hidden.
                    mBanner.startAutoSwitc();
                } else {
                    mFlBanner.setVisibility(View.GONE);
                }

                // Columns feed the grid; mOldTypeDatas always gets the full parsed list when it is
                // not empty.
                List<ColumnType> typeList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("columnList").toString(), ColumnType.class);
                if (typeList != null && typeList.size() > 0) {
                    int size = typeList.size();
                    // With 10 columns the grid shows columns 0 to 6 plus one extra entry, 8 in
                    // all, while the full 10 go on to the next screen.
                    mOldTypeDatas = typeList;
                    if (size > 7) {
                        // Show the first seven columns plus an "all channels" entry
                        mTypeDatas = new ArrayList<ColumnType>();
                        for (int i = 0; i < 7; i++) {
                            mTypeDatas.add(typeList.get(i));
                        }
                        mTypeDatas.add(new ColumnType(R.mipmap.ic_all_column, "全部频道"));
                    } else {
                        // Seven or fewer columns are shown as parsed, with no extra entry.
                        mTypeDatas = typeList;
                    }
                    mGvType.setVisibility(View.VISIBLE);
                } else {
                    mGvType.setVisibility(View.GONE);
                }
                // Runs even when the list was empty or null, in which case the grid keeps the
                // previous mTypeDatas while hidden.
                mTypeAdapter.setDatas(mTypeDatas);

                // Live items and notice items use the same Gaam model and row layout; each section
                // is shown only when its list has items.
                mLiveDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("liveList").toString(), Gaam.class);
                if (mLiveDatas != null && mLiveDatas.size() > 0) {
                    mLlPopular.setVisibility(View.VISIBLE);
                    mLiveAdapter.setDatas(mLiveDatas);
                } else {
                    mLlPopular.setVisibility(View.GONE);
                }

                mNoticeDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("noticeList").toString(), Gaam.class);
                if (mNoticeDatas != null && mNoticeDatas.size() > 0) {
                    mLlNew.setVisibility(View.VISIBLE);
                    mNoticeAdapter.setDatas(mNoticeDatas);
                } else {
                    mLlNew.setVisibility(View.GONE);
                }

                // The recommended rows are replaced only when the response has items, so an empty
                // list leaves the previous rows in place.
                List<Video> parseJson2List2 = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("recommendList").toString(), Video.class);
                if (parseJson2List2 != null && parseJson2List2.size() > 0) {
                    mTvWecourseTitle.setVisibility(View.VISIBLE);
                    mListDatas.clear();
                    mListDatas.addAll(parseJson2List2);
                }
                // Paging is re-enabled on every full load because loadMoreData turns it off after
                // the last page.
                mListAdapter.notifyDataSetChanged();
                mListView.setPullLoadEnable(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
            // Non-success statuses that are not token errors are shown to the user as the server's
            // message.
            ToastUtils.show(getActivity(), baseStatu.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fetches the next page of recommended videos, 10 per page, and appends it below the current
     * rows.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        // With the reset values pageNo 0 and totalPage 2 the check fails and page 1 is requested;
        // once pageNo reaches totalPage - 1 no request is sent and the spinners are just stopped.
        if (pageNo >= totalPage - 1) {
            mListView.stopRefresh(true);
            mListView.stopLoadMore();
        } else {
            // The page sent is one past the last page read, so the server's page counter is taken
            // as 0-based here.
            params.put("page", String.valueOf(pageNo + 1));
            params.put("size", "10");

            AsyncDownloadUtils.getJsonByPost(UserInterface.RECOMMEND_MINICOURSE_LIST, params, null, new StringHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        // Spinners are stopped before parsing so they end even if parsing throws.
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        jsonObject = baseStatu.getData();

                        if (1 == baseStatu.getStatus()) {
                            // The server's page numbers replace the local ones, defaulting to 0
                            // and 2 when absent. A response with page 1 and totalPage 2 gives 1 ≥
                            // 1, so load-more is turned off.
                            pageNo = baseStatu.getData().optInt("page", 0);
                            totalPage = baseStatu.getData().optInt("totalPage", 2);
                            if (pageNo >= totalPage-1) {
                                mListView.setPullLoadEnable(false);

                            }
                            // A null list adds nothing, but the page counters above have already
                            // advanced.
                            List<Video> listDatas = AutoParseJsonUtils.parseJson2List(jsonObject.getJSONArray("list").toString(), Video.class);
                            if (listDatas != null) {
                                mListDatas.addAll(listDatas);
                                mListAdapter.notifyDataSetChanged();
                            }
                            showOrHideExceptionView();
                        } else if (!EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
                            ToastUtils.show(getActivity(), baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The page counters are unchanged on failure, so the next load-more asks for the
                // same page.
                @Override
                public void onFailure(Throwable error, String content) {
                    ToastUtils.show(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT);
                    mListView.stopLoadMore();
                }
            });
        }
    }

    /**
     * Always hides the progress bar, then picks one of three states from jsonObject: no response
     * data means the no-network hint, an empty object "{}" means the no-data hint, and anything
     * else shows the list.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (jsonObject == null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if ("{}".equals(jsonObject.toString())) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Books or cancels one live notice, choosing the endpoint from the item's current isBook
     * state, and flips that state only after the server reports status 1.
     */
    private void loadGaamData(final View view, final Gaam item) {
        String URL = "";
        final String msg;
        // The checkbox stays unclickable while the request runs, so repeated taps cannot send a
        // second request for the same item.
        view.setClickable(false);
        RequestParams params = new RequestParams();
        params.put("liveId", item.getLiveId());
        // isBook decides both the endpoint and the toast text, so the text always matches the
        // action sent.
        if (item.isBook()) {
            URL = UserInterface.DIRECT_SEEDING_LIST_CANCEL_SUBSCRIBE;
            msg = "已取消预约";
        } else {
            URL = UserInterface.GET_MINI_COURSE_LIVE_RESERVE;
            msg = "预约成功";
        }
        // msg is final so the response handler can show the text chosen here.
        AsyncDownloadUtils.getJsonByPost(URL, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    jsonObject = baseStatu.getData();
                    if (1 == baseStatu.getStatus()) {
                        // The booked flag is toggled locally rather than re-read from the server,
                        // so it depends on isBook not changing while the request is in flight.
                        if (item.isBook()) {
                            item.setIsBook(false);
                        } else {
                            item.setIsBook(true);
                        }
                        ToastUtils.show(getActivity(), msg, Toast.LENGTH_SHORT);
                    } else if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
                        // A token error returns before the list is refreshed or the checkbox is
                        // re-enabled.
                        return;
                    } else {
                        ToastUtils.show(getActivity(), baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                    // Rebinding the notice rows resets each checkbox from the item's isBook value,
                    // which also undoes the toggle from the click when the server refused the
                    // change.
                    mNoticeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The checkbox is made clickable again after both success and non-token failures.
                view.setClickable(true);
            }

            // A network failure shows a toast and re-enables the checkbox; the item's booked flag
            // is unchanged.
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.show(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT);
                view.setClickable(true);
            }
        });
    }

    /** 设置切换点图片 */
    private void initSwitchPoint() {
        // Focus is set to the first dot; onItemSelected moves it as the gallery changes selection.
        mBannerPoint.setCurrentFocuse(0, R.drawable.app_banner_indicator_unselect, R.drawable.app_banner_indicator_selected);
        // The listener returns false, so every touch still reaches the gallery's own handling.
        mBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Maps a tapped banner to the screen for its type; the click is also logged with the banner
     * index.
     */
    AdapterView.OnItemClickListener mBannerClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Gallery positions can exceed the list size, so the index is taken modulo the banner
            // count; with 3 banners, position 10 gives index 1.
            int index = position % mBannerDatas.size();
            // The event name carries the reduced index, so position 10 of 3 banners is logged as
            // Home_Banner1.
            MobclickAgent.onEvent(mContext, "Home_Banner" + index);
            Banner banner = mBannerDatas.get(index);
            // Types 1 and 4 and types 2 and 3 pass the same id but open different screens; types
            // not listed here are ignored.
            switch (banner.getType()) {
            // A web banner with an empty url does nothing, so no blank page is opened.
            case 0: {
                if (!TextUtils.isEmpty(banner.getUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", banner.getTitle());
                    bundle.putString("url", banner.getUrl());
                    bundle.putBoolean("isShowShare", banner.isEnableShare());
                    bundle.putString("shareIcon", banner.getShareIcon());
                    bundle.putString("shareTitle", banner.getShareTitle());
                    bundle.putString("shareContent", banner.getShareContent());
                    bundle.putString("shareUrl", banner.getShareUrl());
                    IntentUtils.startActivity(getActivity(), BaseWebViewActivity.class, bundle);
                }
            }
                break;
            // Only the target id is passed for expert banners; the title and share fields are not
            // sent.
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", banner.getMultiId());
                IntentUtils.startActivity(getActivity(), ExpertDetailActivity.class, bundle);
            }
                break;
            case 4: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", banner.getMultiId());
                IntentUtils.startActivity(getActivity(), NonExpertDetailActivity.class, bundle);
            }
                break;
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", banner.getMultiId());
                bundle.putString("title", banner.getTitle());

                IntentUtils.startActivity(getActivity(), WeCourseDetailActivity.class, bundle);
            }
                break;
            case 3: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", banner.getMultiId());
                bundle.putString("title", banner.getTitle());
                IntentUtils.startActivity(getActivity(), TopicDetailsActivity.class, bundle);
            }
                break;
            // Type 5 opens its screen with no extras.
            case 5:
                IntentUtils.startActivity(getActivity(), IGSHomeActivity.class, null);
                break;
            // Types 6 and 7 open the same catalog screen with the same extras.
            case 6:
            case 7: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", banner.getMultiId());
                bundle.putString("url", banner.getUrl());
                bundle.putString("shareTitle", banner.getShareTitle());
                bundle.putString("shareIcon", banner.getShareIcon());
                bundle.putString("shareContent", banner.getShareContent());
                bundle.putString("shareUrl", banner.getShareUrl());
                IntentUtils.startActivity(getActivity(), CourseCatalogActivity.class, bundle);
            }
                break;
            case 8: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", banner.getMultiId());
                bundle.putString("shareTitle", banner.getShareTitle());
                bundle.putString("shareIcon", banner.getShareIcon());
                bundle.putString("shareContent", banner.getShareContent());
                bundle.putString("shareUrl", banner.getShareUrl());
                IntentUtils.startActivity(getActivity(), CourseCollectionActivity.class, bundle);
            }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Keeps the indicator dot in step with the gallery, using the same modulo mapping as the click
     * handler.
     */
    AdapterView.OnItemSelectedListener mBannerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The size check avoids a modulo by zero before any banners have been loaded.
            if (mBannerDatas != null && mBannerDatas.size() > 0) {
                int pos = position % mBannerDatas.size();
                mBannerPoint.setCurrentFocuse(pos, R.drawable.app_banner_indicator_unselect, R.drawable.app_banner_indicator_selected);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the shared poster size once, full screen width with a 75:42 ratio; a 1080 px wide
     * screen gives 1080 * 42 / 75 = 604 px height after integer division.
     */
    private FrameLayout.LayoutParams getImageParams() {
        if (mImageParams == null) {
            // The size is read once, so a later change to Env.screenWidth does not resize the
            // posters.
            int h = Env.screenWidth * 42 / 75;
            mImageParams = new FrameLayout.LayoutParams(Env.screenWidth, h);
        }
        return mImageParams;
    }
}
