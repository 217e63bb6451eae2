/*
 * Shows one organization's page: a pull-to-refresh list whose separately inflated header carries
 * the organization's details, a short course list and a dial button, and whose rows are the
 * organization's experts. loadViewLayout must run before findViewById, because the header views
 * are looked up inside mHeader, and init needs both to have run before it builds the adapters and
 * calls refreshData. A first load posts the organization id, plus location when known, to the
 * detail endpoint and fills the header, courses and first expert rows. Load-more posts page and
 * size to the experts endpoint and appends rows. The fields pageNo, totalPage, jsonObject and
 * isRefresh link the request, parsing and hint-view steps, while the scroll listener fades the
 * title bar in as the header scrolls away.
 */
package com.obnelia.yuerdashi.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.AddressManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.messege.CommentService;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.model2.Course;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.ExpandTextView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构主页
 */
public class OrganizationActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Title bar whose background alpha, title colour and back icon are driven by the scroll
     * position of the header.
     */
    private LinearLayout mLlTitleBar;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private LinearLayout ll_title_content;

    //listview, header and it's ui
    private PullToRefreshListView mListView;
    /**
     * Header view inflated with no parent in loadViewLayout; findViewById looks up its children
     * and init attaches it to mListView.
     */
    private View mHeader;
    /**
     * Its height is the scroll distance over which the title bar fades from transparent to opaque.
     */
    private RelativeLayout mRlHeader;
    private CircularImage mIvIcon;
    private TextView mTvDistance;
    private TextView mTvConsultedNum;
    private TextView mTvExpertNum;
    private TextView mTvHospital;
    private LinearLayout mLlContent;
    private TextView mTvAddress;
    private ExpandTextView mTvOrganizationIntro;
    private LinearLayout mLlIntroMore;
    private TextView mTvIntroMore;
    private Button mBtnDial;
    private ExpandListView mLvCourse;
    private LinearLayout mLlAllCourse;
    private LinearLayout mLlCourse;

    /**
     * Read from the "id" intent extra, which defaults to 0; it is sent as organizationId on every
     * request and passed to the full course list screen.
     */
    private int mOrganizationId;    //机构id
    /**
     * Filled from organizationPhone on each first load and used to build the tel: URI when
     * dialing.
     */
    private String mPhone;

    /**
     * Zero-based index of the last expert page loaded: refresh resets it to 0 and a load-more
     * response replaces it with the server's page value.
     */
    private int pageNo = 0;
    /**
     * Starts at 2 so the first load-more is allowed: with pageNo 0 the check 0 >= 1 fails and page
     * 1 is requested. Each load-more response then replaces it.
     */
    private int totalPage = 2;
    /**
     * Data object of the most recent status-1 response of either kind; it stays null until one
     * arrives, and showOrHideExceptionView uses that to choose the no-network view.
     */
    private JSONObject jsonObject;

    /**
     * The same list instance backs mAdapter. A refresh clears it and then refills it, and
     * load-more appends to it.
     */
    private List<Expert> mDatas;
    private CommonAdapter<Expert> mAdapter;

    /**
     * Replaced on a first load only when courseNum is positive; otherwise the course section is
     * hidden and the old list stays.
     */
    private List<Course> mCourseDatas;
    private CommonAdapter<Course> mCourseAdapter;

    /**
     * 后期数据加载失败时候加载出错提示View
     */
    HintViewManager hintViewManager;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_organization);
        // Inflated without a root so it can be handed to addHeaderView later instead of being
        // attached here.
        mHeader = LayoutInflater.from(OrganizationActivity.this).inflate(R.layout.header_organization, null, false);
    }

    @Override
    protected void findViewById() {
        mLlTitleBar = (LinearLayout) findViewById(R.id.ll_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        ll_title_content = (LinearLayout) findViewById(R.id.ll_title_content);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Created here, before setListener and init, because both use it; setTransparentTitleBar
        // in init calls isShowIng on it.
        hintViewManager = new HintViewManager(this, null);

        mRlHeader = (RelativeLayout) mHeader.findViewById(R.id.rl_header);

        mIvIcon = (CircularImage) mHeader.findViewById(R.id.iv_icon);
        mTvDistance = (TextView) mHeader.findViewById(R.id.tv_distance);
        mTvConsultedNum = (TextView) mHeader.findViewById(R.id.tv_consulted_num);
        mTvExpertNum = (TextView) mHeader.findViewById(R.id.tv_expert_num);
        mTvHospital = (TextView) mHeader.findViewById(R.id.tv_hospital);
        mLlContent = (LinearLayout) mHeader.findViewById(R.id.ll_content);
        mTvAddress = (TextView) mHeader.findViewById(R.id.tv_address);
        mTvOrganizationIntro = (ExpandTextView) mHeader.findViewById(R.id.tv_org_intro);
        mLlIntroMore = (LinearLayout) mHeader.findViewById(R.id.ll_intro_more);
        mTvIntroMore = (TextView) mHeader.findViewById(R.id.tv_intro_more);
        mBtnDial = (Button) mHeader.findViewById(R.id.btn_dial);
        mLlCourse = (LinearLayout) mHeader.findViewById(R.id.ll_course);
        mLvCourse = (ExpandListView) mHeader.findViewById(R.id.lv_course);
        mLlAllCourse = (LinearLayout) mHeader.findViewById(R.id.ll_all_course);
        // The progress bar belongs to the activity layout rather than the header, and
        // showOrHideExceptionView hides it once a request finishes.
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //方法中的参数firstVisibleItem（滑动时第一个可见item的序号），visibleItemCount（当前屏幕可见item的数量），totalItemCount（列表项的总数）
                if (1 >= firstVisibleItem) {
                    // The checks apply only while item 0 or 1 is first visible; past that the bar
                    // keeps the last state set. top is how far the first child has moved above the
                    // list's top edge.
                    int top = -mListView.getChildAt(0).getTop();//滑动时第一个可见item距离屏幕顶端距离的负数，因为第一个可见item与屏幕顶端将产生一段负距离
                    // At or above the rest position the bar is fully transparent.
                    if (top <= 0) {
                        setTransparentTitleBar();
                    } else if (top <= mRlHeader.getHeight()) {
                        // Alpha grows linearly with scroll: for a 420 px header and top 210, alpha
                        // is 0.5, so 127 is used for the status bar, bar background and title
                        // text.
                        float alpha = (float) top / (float) mRlHeader.getHeight();
                        setStatusBarColor(Color.argb((int) (255 * alpha), 204, 204, 204));
                        // mutate() keeps this alpha change from spreading to other drawables
                        // loaded from the same resource.
                        mLlTitleBar.getBackground().mutate().setAlpha((int) (255 * alpha));
                        mTvTitle.setTextColor(Color.argb((int) (255 * alpha), 51, 51, 51));
                        // The back icon stays white for the first third of the header: with a 420
                        // px header, white up to top 140 and black after that.
                        if (top <= mRlHeader.getHeight() / 3) {
                            setWhiteIcon();
                        } else {
                            setBlackIcon();
                        }
                    } else {
                        // Once the header has scrolled fully away, the bar is drawn opaque.
                        setWhiteTitleBar();
                    }
                }
            }
        });

        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so subtracting them gives an index into
                // mDatas. A negative result means a header was tapped, and the tap is ignored.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0) {
                    Bundle data = new Bundle();
                    data.putInt("id", mDatas.get(position).getExpertId());
                    // jobType picks the detail screen (1 expert, 2 non-expert, 3 teacher), and
                    // each receives expertId under "id". Any other jobType opens nothing.
                    if (1 == mDatas.get(position).getJobType()) {
                        IntentUtils.startActivity(OrganizationActivity.this, ExpertDetailActivity.class, data);
                    } else if (2 == mDatas.get(position).getJobType()) {
                        IntentUtils.startActivity(OrganizationActivity.this, NonExpertDetailActivity.class, data);
                    } else if (3 == mDatas.get(position).getJobType()) {
                        IntentUtils.startActivity(OrganizationActivity.this, TeacherDetailsActivity.class, data);
                    }
                }
            }
        });
        mLlIntroMore.setOnClickListener(this);
        mTvOrganizationIntro.setOnStatusChangeListener(new ExpandTextView.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                // Status 1 turns the toggle into 收起 with the collapse icon, -1 turns it into 展开
                // with the expand icon, and 0 hides the toggle row.
                switch (status) {
                    case 1:
                        mTvIntroMore.setCompoundDrawables(CommentService.getTextDrawable(OrganizationActivity.this, R.mipmap.ic_stop2), null, null, null);
                        mTvIntroMore.setText("收起");
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        mTvIntroMore.setCompoundDrawables(CommentService.getTextDrawable(OrganizationActivity.this, R.mipmap.ic_open2), null, null, null);
                        mTvIntroMore.setText("展开");
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        mLlIntroMore.setVisibility(View.GONE);
                        break;
                }
            }
        });
        mBtnDial.setOnClickListener(this);

        mLvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into mCourseDatas, because this class
                // adds no header views to mLvCourse.
                Bundle data = new Bundle();
                data.putInt("courseId", mCourseDatas.get(position).getCourseId());
                IntentUtils.startActivity(OrganizationActivity.this, OrgCourseDetailsActivity.class, data);
            }
        });
        mLlAllCourse.setOnClickListener(this);

        hintViewManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // The hint view's retry runs a full refresh, so the loading view and the isRefresh
                // flag are set again.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {

        mOrganizationId = getIntent().getIntExtra("id", 0);

        // setBlackIcon runs after setTransparentTitleBar, which may have picked white, so the page
        // opens with the black back icon.
        setTransparentTitleBar();
        setBlackIcon();

        ImageUtils.setImageViewScale(this, mRlHeader, 750, 420, 0, 0);
        mTvOrganizationIntro.setShowLines(5);

        //初始化课程listview
        mCourseAdapter = new CommonAdapter<Course>(this, R.layout.listitem_course) {
            @Override
            protected void convert(ViewHolderHelper helper, Course item, int position) {
                helper.setText(R.id.tv_title, item.getCourseName())
                        .setText(R.id.tv_date, "上课日期：" + item.getDate())
                        .setText(R.id.tv_discount, "￥" + item.getDiscount())
                        .loadImage(R.id.iv_image, item.getCourseIcon());

                final TextView tvPrice = (TextView) helper.getView(R.id.tv_price);
                // The original price is struck through only when the discount is lower. With price
                // 199 and discount 99 it shows ￥199 crossed out; with both at 199 it is hidden.
                if (item.getDiscount() >= item.getPrice()) {
                    tvPrice.setVisibility(View.GONE);
                } else {
                    tvPrice.setText("￥" + item.getPrice());
                    tvPrice.getPaint().setAntiAlias(true);
                    // setFlags replaces every paint flag, so anti-aliasing is set again together
                    // with the strike-through.
                    tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tvPrice.setVisibility(View.VISIBLE);
                }
            }
        };
        mLvCourse.setAdapter(mCourseAdapter);

        mDatas = new ArrayList<>();
        // The header is added before setAdapter, which older Android ListView versions require.
        mListView.addHeaderView(mHeader);
        mAdapter = new CommonAdapter<Expert>(this, R.layout.listitem_expert) {
            @Override
            protected void convert(ViewHolderHelper helper, Expert item, int position) {
                helper.setText(R.id.tv_username, item.getExpertName())
                        .setText(R.id.tv_job, item.getPosition())
                        .setText(R.id.tv_info, item.getHospital() + " " + item.getDepartment())
                        //图文
                        .setImageResource(R.id.iv_teletext_icon, 1 == item.getPicConsult() ?
                                R.mipmap.ic_pic_consult_enable : R.mipmap.ic_pic_consult_disabled)
                        .setTextColor(R.id.tv_teletext_status, 1 == item.getPicConsult() ?
                                getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_teletext_status, getStatusText(item.getPicConsult()))
                        //电话
                        .setImageResource(R.id.iv_phone_icon, 1 == item.getPhoneConsult() ?
                                R.mipmap.ic_phone_consult_enable : R.mipmap.ic_phone_consult_disabled)
                        .setTextColor(R.id.tv_phone_status, 1 == item.getPhoneConsult() ?
                                getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_phone_status, getStatusText(item.getPhoneConsult()))

                        .loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon);

                //擅长
                List<String> mListdiseaseId = item.getGoodAtList();
                // Each skill is followed by 、 and the last character is then cut off: ["A","B"]
                // gives "擅长:A、B、", which becomes "擅长:A、B".
                if (mListdiseaseId != null && mListdiseaseId.size() > 0) {
                    StringBuilder str = new StringBuilder();
                    str.append("擅长:");
                    for (String next : mListdiseaseId) {
                        str.append(next + "、");
                    }
                    helper.setText(R.id.tv_good_at, str.toString().substring(0, str.toString().length() - 1));
                    helper.setVisibility(R.id.tv_good_at, View.VISIBLE);
                } else {
                    helper.setText(R.id.tv_good_at, "");
                    helper.setVisibility(R.id.tv_good_at, View.GONE);
                }

                //面诊，默认休息状态
                if (null != item.getAddresseList() && item.getAddresseList().size() > 0) {
                    // Only the first address sets the in-person status. A negative bookStatus
                    // shows 休息, 0 shows 约满, and a positive one shows the book time followed by 可约.
                    Address address = item.getAddresseList().get(0);
                    if (address.getBookStatus() < 0) {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                                .setText(R.id.tv_meet_status, "休息")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                    } else if (address.getBookStatus() == 0) {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                                .setText(R.id.tv_meet_status, "约满")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                    } else {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_enable)
                                .setText(R.id.tv_meet_status, AddressManager.getBookTimeText(address.getBookTime()) + " 可约")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_333333));
                    }
                } else {
                    // An expert with no addresses is shown as 休息, in the disabled style.
                    helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                            .setText(R.id.tv_meet_status, "休息")
                            .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                }

                //活动标签
                if (null != item.getActivitys() && item.getActivitys().size() > 0) {
                    // tag2 is hidden first so that an expert with one activity shows only tag1. At
                    // most two activities are shown, and the rest are skipped by the break.
                    helper.setVisibility(R.id.tv_activity_tag2, View.GONE);
                    for (int index = 0; index < item.getActivitys().size(); index++) {
                        if (index >= 2) {
                            break;
                        }
                        switch (index) {
                            case 0:
                                helper.setText(R.id.tv_activity_tag1, item.getActivitys().get(index))
                                        .setVisibility(R.id.tv_activity_tag1, View.VISIBLE);
                                break;

                            case 1:
                                helper.setText(R.id.tv_activity_tag2, item.getActivitys().get(index))
                                        .setVisibility(R.id.tv_activity_tag2, View.VISIBLE);
                                break;
                        }
                    }
                } else {
                    helper.setVisibility(R.id.tv_activity_tag1, View.GONE)
                            .setVisibility(R.id.tv_activity_tag2, View.GONE);
                }
            }
        };
        // The adapter holds mDatas itself, so later clear and addAll calls take effect through
        // notifyDataSetChanged.
        mAdapter.setDatas(mDatas);
        mListView.setAdapter(mAdapter);

        // Both gestures start disabled. A successful first load turns load-more on, and nothing in
        // this class turns pull-to-refresh back on.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.ll_intro_more://简介展开与收回
                // A status of -1 means collapsed, so the tap expands the text; any other status
                // collapses it.
                if (-1 == mTvOrganizationIntro.getStatus()) {
                    mTvOrganizationIntro.expandText();
                } else {
                    mTvOrganizationIntro.hideText();
                }
                break;
            case R.id.btn_dial://点击直接拨出电话
                // The listener passed last builds a tel: URI from mPhone. ACTION_DIAL opens the
                // dialer with the number filled in and does not place the call itself.
                AppDialogBuilder.showConfirmDialog(
                        OrganizationActivity.this,
                        "选择继续拨打电话,此过程将产生通话费用，由当地运营商收取",
                        "稍后联系",
                        "联系机构",
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("tel:" + mPhone);
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                IntentUtils.startActivity(OrganizationActivity.this, intent);
                            }
                        });
                break;

            case R.id.ll_all_course://全部课程
                // The full course list screen receives the organization id under "id".
                Bundle data = new Bundle();
                data.putInt("id", mOrganizationId);
                IntentUtils.startActivity(OrganizationActivity.this, OrgCourseListActivity.class, data);
                break;
        }
    }

    /**
     * 设置透明的状态栏与标题栏
     */
    private void setTransparentTitleBar() {
        // Every element is set to alpha 0. The back icon turns white unless the hint view is
        // showing, in which case it is black.
        setStatusBarColor(Color.argb(0, 204, 204, 204));
        mLlTitleBar.getBackground().mutate().setAlpha(0);
        mTvTitle.setTextColor(Color.argb(0, 51, 51, 51));
        if (!hintViewManager.isShowIng()) {
            setWhiteIcon();
        } else {
            setBlackIcon();
        }
    }

    /**
     * 设置白色的状态栏与标题栏
     */
    private void setWhiteTitleBar() {
        // Every element is set fully opaque, and the icon is black.
        setStatusBarColor(Color.argb(255, 204, 204, 204));
        mLlTitleBar.getBackground().mutate().setAlpha(255);
        mTvTitle.setTextColor(Color.argb(255, 51, 51, 51));
        setBlackIcon();
    }

    private void setWhiteIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_white);
    }

    private void setBlackIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_black);
    }

    /**
     * 刷新
     */
    private void refreshData() {
        // The flag stays set until showOrHideExceptionView clears it, and while it is set
        // onRefresh ignores pulls.
        isRefresh = true;
        hintViewManager.showFirstLoadingDetail();
        loadData(false);
    }

    /**
     * 从服务器加载数据
     *
     * @param isLoadMore 是否是加载更多
     */
    private void loadData(final boolean isLoadMore) {
        // Both request kinds carry organizationId, and only the endpoint and the extra parameters
        // differ.
        RequestParams params = new RequestParams();
        params.put("organizationId", mOrganizationId);
        String url;
        if (isLoadMore) {
            // No request is sent once the last page is loaded: with pageNo 3 and totalPage 4, 3 >=
            // 3 returns at once.
            if (pageNo >= totalPage - 1) {
                return;
            }
            // Asks for the page after pageNo, 10 experts at a time.
            params.put("page", pageNo + 1);
            params.put("size", 10);
            url = UserInterface.GET_ORGAN_DETAIL_EXPERTS;
        } else {
            //获取地址保存到request参数中
            pageNo = 0;
            if (null != LocationService.result && LocationService.result.getStatus()) {
                params.put("lat", String.valueOf(LocationService.result.getLatitude()));
                params.put("lng", String.valueOf(LocationService.result.getLngitude()));
            }
            url = UserInterface.GET_ORGAN_DETAIL;
        }
        //请求数据
        AsyncDownloadUtils.getJsonByPostNoToken(url, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // The data is parsed and shown first, so that jsonObject is already updated when
                // the hint view is chosen.
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // A failed load-more only shows a toast and keeps the current rows. A failed
                // refresh falls through to the hint view, which shows no-network if no status-1
                // response has arrived yet.
                if (isLoadMore) {
                    ToastUtils.show(ThreeUOLApplication.context, "无法获取网络，请稍后重试！", Toast.LENGTH_SHORT);
                } else {
                    showOrHideExceptionView();
                }
            }
        });
    }

    /**
     * 1 顶部数据
     * 2,设置适配器
     * 解析成功之后将新的网络数据显示在界面中
     *
     * @param isLoadMore 是否是刷新还是加载更多
     * @param json       内容
     */
    private void displayData(boolean isLoadMore, String json) {
        //服务端返回的对象
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        //首先判断是否服务器是否有了相应
        if (1 == baseStatu.getStatus()) {
            // Only status 1 is handled. Any other status leaves jsonObject and the whole UI as
            // they were.
            jsonObject = baseStatu.getData();
            try {
                //列表对象
                List<Expert> tempList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Expert.class);
                if (!isLoadMore) {
                    // The header fields below are filled only on a first load, not on load-more.
                    UniversalImageLoadTool.disPlay(jsonObject.optString("organizationIcon"), mIvIcon, R.drawable.app_default_img);
                    mTvTitle.setText(jsonObject.optString("organizationName"));
                    //有位置才显示距离
                    mTvDistance.setText(null != LocationService.result && LocationService.result.getStatus() ? jsonObject.optString("distance") : "无法获取位置");
                    mTvConsultedNum.setText("咨询量 " + jsonObject.optInt("organizationConsulted"));
                    mTvExpertNum.setText("专家量 " + jsonObject.optInt("doctorNum"));
                    mTvHospital.setText(jsonObject.optString("organizationName"));
                    mLlContent.setVisibility(View.VISIBLE);
                    mTvAddress.setText(jsonObject.optString("address"));
                    // The collapsed status is set before the new text so that each refresh starts
                    // with the intro collapsed.
                    mTvOrganizationIntro.setStatus(-1);
                    mTvOrganizationIntro.setExpandText(jsonObject.optString("organizationIntroduce"));
                    mPhone = jsonObject.optString("organizationPhone");
                    if (TextUtils.isEmpty(mPhone)) {
                        mBtnDial.setVisibility(View.GONE);
                    } else {
                        mBtnDial.setText("电话咨询(" + mPhone + ")");
                        mBtnDial.setVisibility(View.VISIBLE);
                    }

                    //课程列表
                    if (jsonObject.optInt("courseNum") <= 0) {
                        mLlCourse.setVisibility(View.GONE);
                    } else {
                        mLlCourse.setVisibility(View.VISIBLE);
                        mCourseDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("courseList").toString(), Course.class);
                        mCourseAdapter.setDatas(mCourseDatas);

                        if (3 >= jsonObject.optInt("courseNum")) {
                            mLlAllCourse.setVisibility(View.GONE);
                        } else {
                            mLlAllCourse.setVisibility(View.VISIBLE);
                        }
                    }

                    // Clearing before the addAll below makes a refresh replace the expert rows
                    // instead of adding to them, and load-more is turned on from then.
                    mDatas.clear();
                    mListView.setPullLoadEnable(true);
                } else {
                    // Paging state comes from the response, with defaults 0 and 2: page 2 of
                    // totalPage 3 gives 2 >= 2, which turns load-more off.
                    pageNo = baseStatu.getData().optInt("page", 0);
                    totalPage = baseStatu.getData().optInt("totalPage", 2);
                    if (pageNo >= totalPage - 1) {
                        mListView.setPullLoadEnable(false);
                    }
                }
                // Rows are appended only when parsing returned a list, and the adapter is
                // refreshed in both cases.
                if (null != tempList) {
                    mDatas.addAll(tempList);
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by refreshData and cleared by showOrHideExceptionView. A pull-triggered loadData(false)
     * neither sets it nor shows the loading view.
     */
    private boolean isRefresh;

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // While a refresh is in progress the pull only closes its indicator, and no second
            // request is sent.
            if (isRefresh) {
                //如果正在刷新，不需要了
                mListView.stopRefresh(true);
            } else {
                loadData(false);
            }
        }

        @Override
        public void onLoadMore() {
            // Requests the next expert page, and loadData returns at once when the last page is
            // already loaded.
            loadData(true);
        }
    };

    /**
     * 1 处于数据刷新，隐藏异常界面
     * 2  处于第一次数据查询失败，加载异常界面
     * 3，服务器没有数据加载异常界面
     */
    private void showOrHideExceptionView() {
        // Runs after every first-load response and after successful load-more responses: it clears
        // isRefresh, then chooses no-network (jsonObject null), no-data ("{}"), or hides the hint
        // and makes the title content background transparent.
        isRefresh = false;
        mProgressBar.setVisibility(View.GONE);
        if (null == jsonObject) {
            hintViewManager.showNoNetwork();
        } else if ("{}".equals(jsonObject.toString())) {
            hintViewManager.showNoData();
        } else {
            hintViewManager.hide();
            ll_title_content.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private String getStatusText(int status) {
        // 未开放 is both the start value and the result for 0 and for any status other than 1 or 2.
        String result = "未开放";
        switch (status) {
            case 0:
                result = "未开放";
                break;
            case 1:
                result = "开通";
                break;
            case 2:
                result = "关闭";
                break;
        }
        return result;
    }
}
