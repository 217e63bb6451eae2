/*
 * Shows a course home screen: a banner and three course sections loaded from one POST request,
 * with a title bar that fades in as the page scrolls and a share button. findViewById fills the
 * view fields that setListener and init then read, so it must run before both. init builds one
 * CommonAdapter per section, and onResume calls refreshData, which disables sharing and starts
 * loadData. The response goes to displayData, which fills jsonObject, mBanner, shareConfig and the
 * three data lists; showOrHideExceptionView then picks the hint state from jsonObject, and the
 * click handlers and share read the shared fields.
 */
package com.obnelia.yuerdashi.wecourse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Auditorium2;
import com.obnelia.yuerdashi.model2.Banner;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.ExtendScrollView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学堂
 */

public class AuditoriumActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout mLlTitleBar;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private ExtendScrollView mScrollView;
    private ImageView mIvBanner;
    private TextView mTvFreeCourse;
    private ExpandListView mLvFreeCourse;
    private LinearLayout mLlMoreFreeCourse;
    private TextView mTvGoodCourse;
    private ExpandListView mLvGoodCourse;
    private LinearLayout mLlMoreGoodCourse;
    private TextView mTvHighCourse;
    private ExpandListView mLvHighCourse;
    private LinearLayout mLlMoreHighCourse;
    private TextView mExceptionManager;
    /**
     * Created in findViewById; its retry listener is set in init and calls refreshData, the same
     * action as tapping mExceptionManager.
     */
    HintViewManager mHintViewManager;
    /**
     * Data object of the last response whose status was 1. It stays null until such a response
     * arrives and is never cleared afterwards, so showOrHideExceptionView only reports no network
     * before the first good load.
     */
    private JSONObject jsonObject;
    /**
     * Parsed from the banner object of the data; while it is null, banner taps fall through and do
     * nothing.
     */
    private Banner mBanner;
    /**
     * Taken with optJSONObject, so it is null when the key is absent or not an object; share then
     * falls back to ShareUtils with empty strings.
     */
    private JSONObject shareConfig;

    /**
     * Built once in init; displayData only swaps their data, so the list views keep the same
     * adapter for the whole screen.
     */
    private CommonAdapter<Auditorium2> mFreeCourseAdapter, mGoodCourseAdapter, mHighCourseAdapter;
    /**
     * Replaced in displayData, and only for sections whose count is above zero; the click handlers
     * index them by row position, so a list stays null until its section has been shown at least
     * once.
     */
    private List<Auditorium2> mFreeCourseDatas, mGoodCourseDatas, mHighCourseDatas;

    /**
     * Cleared in the first onResume so the loading placeholder appears only on the first visit,
     * not on every reload.
     */
    boolean isFirst = true;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_auditorium);
    }

    @Override
    protected void findViewById() {
        mLlTitleBar = (LinearLayout) findViewById(R.id.ll_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);

        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        mIvBanner = (ImageView) findViewById(R.id.iv_banner);
        mTvFreeCourse = (TextView) findViewById(R.id.tv_free_course);
        mLvFreeCourse = (ExpandListView) findViewById(R.id.lv_free_course);
        mLlMoreFreeCourse = (LinearLayout) findViewById(R.id.ll_more_free_course);

        mTvGoodCourse = (TextView) findViewById(R.id.tv_good_course);
        mLvGoodCourse = (ExpandListView) findViewById(R.id.lv_good_course);
        mLlMoreGoodCourse = (LinearLayout) findViewById(R.id.ll_more_good_course);

        mTvHighCourse = (TextView) findViewById(R.id.tv_high_course);
        mLvHighCourse = (ExpandListView) findViewById(R.id.lv_high_course);
        mLlMoreHighCourse = (LinearLayout) findViewById(R.id.ll_more_high_course);

        mExceptionManager = (TextView) findViewById(R.id.tv_hint);
        mHintViewManager = new HintViewManager(AuditoriumActivity.this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);

        mScrollView.setOnScrollChangeListener(new ExtendScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Three bands of scroll offset t: at or above the top the bar is fully
                // transparent, inside the banner height it fades, and past the banner it is fully
                // opaque.
                if (t <= 0) {    //滑动到顶部
                    setTransparentTitleBar();
                } else if (t <= mIvBanner.getHeight()) {    // 滑动过程中
                    // Fade fraction is offset over banner height; e.g. with a 300 px banner and t
                    // = 150, alpha is 0.5 and every colour below gets alpha 127 after truncation.
                    float alpha = (float) t / mIvBanner.getHeight();
                    setStatusBarColor(Color.argb((int) (alpha * 255), 204, 204, 204));
                    mLlTitleBar.getBackground().mutate().setAlpha((int) (alpha * 255));
                    mTvTitle.setTextColor(Color.argb((int) (alpha * 255), 51, 51, 51));
                    // Icons stay white over the top third of the banner and turn black below it;
                    // with a 300 px banner the switch happens once t passes 100.
                    if (t <= mIvBanner.getHeight() / 3) {
                        setWhiteIcon();
                    } else {
                        setBlackIcon();
                    }
                } else {    // 滑过banner区域
                    setWhiteTitleBar();
                }
            }
        });

        mIvBanner.setOnClickListener(this);
        mLvFreeCourse.setOnItemClickListener(this);
        mLlMoreFreeCourse.setOnClickListener(this);
        mLvGoodCourse.setOnItemClickListener(this);
        mLlMoreGoodCourse.setOnClickListener(this);
        mLvHighCourse.setOnItemClickListener(this);
        mLlMoreHighCourse.setOnClickListener(this);

        // Tapping the hint text retries the whole load.
        mExceptionManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setTransparentTitleBar();
        // Sizes the banner from the screen width with a fixed ratio before any image is loaded, so
        // the scroll fade has a real height to divide by.
        ImageUtils.setImageViewScale(mIvBanner, Env.screenWidth, 2.0833333f);

        // Adapter for the first section: every row gets the "查看" button, which opens the course
        // catalog just like tapping the row itself.
        mFreeCourseAdapter = new CommonAdapter<Auditorium2>(this, R.layout.listitem_auditorium) {
            @Override
            protected void convert(ViewHolderHelper helper, final Auditorium2 item, final int position) {
                // Same cover sizing in all three adapters, so every section lays out its covers
                // alike.
                ImageUtils.setImageViewScale(AuditoriumActivity.this, helper.getView(R.id.iv_cover), 750, 420, 6, 6);
                helper.loadImage(R.id.iv_cover, item.getCourseIcon())
                        .setVisibility(R.id.ll_data, View.VISIBLE)
                        .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getWatchNum()))
                        .setText(R.id.button, "查看")
                        .setBackgroundResource(R.id.button, R.drawable.btn_primary_oval_style)
                        .setOnClickListener(R.id.button, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Reads from the activity's list at the bound position, matching
                                // the row handling in onItemClick for lv_free_course.
                                bundle.putInt("id", mFreeCourseDatas.get(position).getCourseId());
                                bundle.putString("url", mFreeCourseDatas.get(position).getCourseUrl());
                                IntentUtils.startActivity(AuditoriumActivity.this, CourseCatalogActivity.class, bundle);
                            }
                        });
            }
        };
        mLvFreeCourse.setAdapter(mFreeCourseAdapter);


        // Adapter for the second section: shows current price, watch and buy counts, and chooses
        // the button by course state.
        mGoodCourseAdapter = new CommonAdapter<Auditorium2>(this, R.layout.listitem_auditorium) {
            @Override
            protected void convert(ViewHolderHelper helper, final Auditorium2 item, final int position) {
                ImageUtils.setImageViewScale(AuditoriumActivity.this, helper.getView(R.id.iv_cover), 750, 420, 6, 6);
                helper.loadImage(R.id.iv_cover, item.getCourseIcon())
                        .setVisibility(R.id.ll_price, View.VISIBLE)
                        .setText(R.id.tv_discount, "￥" + item.getCurrPrice())
                        .setVisibility(R.id.ll_data, View.VISIBLE)
                        .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getWatchNum()))
                        .setVisibility(R.id.tv_purchase_num, View.VISIBLE)
                        .setText(R.id.tv_purchase_num, TypeTransformUtil.parseInt2String(item.getBuyNum()));
                // The original price appears only when it is higher than the current one; e.g.
                // original 99 and current 49 show "￥99" struck through, while equal prices hide
                // the field.
                TextView tvPrice = (TextView) helper.getView(R.id.tv_price);
                if (item.getOrigPrice() <= item.getCurrPrice()) {
                    tvPrice.setVisibility(View.GONE);
                } else {
                    tvPrice.setText("￥" + item.getOrigPrice());
                    tvPrice.getPaint().setAntiAlias(true);
                    // setFlags replaces the paint flags, so the anti-alias flag is passed again
                    // together with the strike-through flag.
                    tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tvPrice.setVisibility(View.VISIBLE);
                }


                // State 1 gives a "查看" button that opens the catalog; any other value gives a "购买"
                // button that submits an order.
                if (1 == item.getCourseState()) {
                    helper.setText(R.id.button, "查看")
                            .setBackgroundResource(R.id.button, R.drawable.btn_primary_oval_style)
                            .setOnClickListener(R.id.button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", mDatas.get(position).getCourseId());
                                    bundle.putString("url", mDatas.get(position).getCourseUrl());
                                    IntentUtils.startActivity(AuditoriumActivity.this, CourseCatalogActivity.class, bundle);
                                }
                            });
                } else {
                    helper.setText(R.id.button, "购买")
                            .setBackgroundResource(R.id.button, R.drawable.btn_red_f37857_oval_style)
                            .setOnClickListener(R.id.button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Orders for this section pass type code 2; the package
                                    // section passes 3 with a package id instead of a course id.
                                    RequestBiz.submitCourseOrder(AuditoriumActivity.this, mDatas.get(position).getCourseId(), 2);
                                }
                            });
                }
            }
        };
        mLvGoodCourse.setAdapter(mGoodCourseAdapter);

        // Adapter for the third section: it binds package fields (image url, price, package name)
        // instead of the course fields the other two use.
        mHighCourseAdapter = new CommonAdapter<Auditorium2>(this, R.layout.listitem_auditorium) {
            @Override
            protected void convert(ViewHolderHelper helper, final Auditorium2 item, final int position) {
                ImageUtils.setImageViewScale(AuditoriumActivity.this, helper.getView(R.id.iv_cover), 750, 420, 6, 6);
                helper.loadImage(R.id.iv_cover, item.getImageUrl())
                        .setVisibility(R.id.ll_price, View.VISIBLE)
                        .setText(R.id.tv_discount, "￥" + item.getPrice())
                        .setVisibility(R.id.tv_title, View.VISIBLE)
                        .setText(R.id.tv_title, item.getPackageName());

                // Package state 1 opens the collection screen; any other value starts an order,
                // mirroring the course adapter above.
                if (1 == item.getPackageState()) {
                    helper.setText(R.id.button, "查看")
                            .setBackgroundResource(R.id.button, R.drawable.btn_primary_oval_style)
                            .setOnClickListener(R.id.button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", mDatas.get(position).getPackageId());
                                    // The collection screen receives the purchase flag computed
                                    // from the same state checked at bind time.
                                    bundle.putBoolean("isPurchase", 1 == mDatas.get(position).getPackageState());
                                    IntentUtils.startActivity(AuditoriumActivity.this, CourseCollectionActivity.class, bundle);
                                }
                            });
                } else {
                    helper.setText(R.id.button, "购买")
                            .setBackgroundResource(R.id.button, R.drawable.btn_red_f37857_oval_style)
                            .setOnClickListener(R.id.button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RequestBiz.submitCourseOrder(AuditoriumActivity.this, mDatas.get(position).getPackageId(), 3);
                                }
                            });
                }
            }
        };
        // Gives the hint view's own retry action the same reload path as the hint text.
        mHintViewManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
        mLvHighCourse.setAdapter(mHighCourseAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 这个的作用就是在第一次加载的时候显示 内容加载中
        if (isFirst) {
            mHintViewManager.showFirstLoadingList();
            isFirst = false;
        }

        // Reloads on every resume, not just the first, so the sections reflect server state each
        // time the screen returns.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the banner, the three "more" links and the two title-bar
        // buttons.
        switch (v.getId()) {
            case R.id.iv_banner:
                if (mBanner != null) {
                    // Banner type picks the target: 0 opens a web view with title and url, 1 and 2
                    // open course details with id and url, 3 opens a collection by id, and any
                    // other type does nothing.
                    switch (mBanner.getType()) {
                        case 0:
                            Bundle bundle = new Bundle();
                            bundle.putString("title", mBanner.getTitle());
                            bundle.putString("url", mBanner.getUrl());
                            // A short toast is shown before the web view opens.
                            Toast.makeText(this, "类型0，跳转到webview", Toast.LENGTH_SHORT).show();
                            IntentUtils.startActivity(this, BaseWebViewActivity.class, bundle);
                            break;
                        case 1:
                        case 2:
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("id", mBanner.getMultiId());
                            bundle1.putString("url", mBanner.getUrl());
                            IntentUtils.startActivity(this, CourseDetailsActivity.class, bundle1);
                            break;
                        case 3:
                            Bundle bundle3 = new Bundle();
                            bundle3.putInt("id", mBanner.getMultiId());
                            IntentUtils.startActivity(this, CourseCollectionActivity.class, bundle3);
                            break;
                    }
                }
                break;
            case R.id.ll_more_free_course:
                Bundle bundle = new Bundle();
                // The course list screen gets type 1 for the first section and type 2 for the
                // second; the third section opens a different list screen with no extras.
                bundle.putInt("type", 1);
                IntentUtils.startActivity(this, CourseListActivity.class, bundle);
                break;
            case R.id.ll_more_good_course:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                IntentUtils.startActivity(this, CourseListActivity.class, bundle2);
                break;
            case R.id.ll_more_high_course:
                IntentUtils.startActivity(this, CourseCollectionListActivity.class, null);
                break;
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.imgbtn_share:
                share();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are routed by the id of the list view that was tapped; position indexes the
        // matching data list filled by displayData.
        switch (parent.getId()) {
            case R.id.lv_free_course:
                Bundle bundle = new Bundle();
                bundle.putInt("id", mFreeCourseDatas.get(position).getCourseId());
                bundle.putString("url", mFreeCourseDatas.get(position).getCourseUrl());
                IntentUtils.startActivity(this, CourseCatalogActivity.class, bundle);
                break;
            case R.id.lv_good_course:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("id", mGoodCourseDatas.get(position).getCourseId());
                bundle2.putString("url", mGoodCourseDatas.get(position).getCourseUrl());
                IntentUtils.startActivity(this, CourseCatalogActivity.class, bundle2);
                break;
            case R.id.lv_high_course:
                Bundle bundle3 = new Bundle();
                // Package rows only pass the package id, without the purchase flag the adapter
                // button sends.
                bundle3.putInt("id", mHighCourseDatas.get(position).getPackageId());
                IntentUtils.startActivity(this, CourseCollectionActivity.class, bundle3);
                break;
        }
    }


    /**
     * Fully transparent state used at the top of the page and on the first call from init.
     */
    private void setTransparentTitleBar() {
        setStatusBarColor(Color.argb(0, 204, 204, 204));
        // mutate keeps this alpha change on this background only, instead of on the drawable state
        // it may share with other views.
        mLlTitleBar.getBackground().mutate().setAlpha(0);
        mTvTitle.setTextColor(Color.argb(0, 51, 51, 51));
        setWhiteIcon();
    }

    /**
     * Fully opaque state used once the scroll has passed the banner.
     */
    private void setWhiteTitleBar() {
        setStatusBarColor(Color.argb(255, 204, 204, 204));
        mLlTitleBar.getBackground().mutate().setAlpha(255);
        mTvTitle.setTextColor(Color.argb(255, 51, 51, 51));
        setBlackIcon();
    }

    /**
     * White icons for the transparent bar over the banner image.
     */
    private void setWhiteIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_white);
        mImgBtnShare.setImageResource(R.mipmap.ic_share_white2);
    }

    /**
     * Black icons for the light bar once it is mostly opaque.
     */
    private void setBlackIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_black);
        mImgBtnShare.setImageResource(R.mipmap.ic_share_black2);
    }


    private void refreshData() {
        // Sharing stays disabled until displayData reaches the end of a successful parse; a status
        // other than 1 or a JSON error leaves it disabled.
        mImgBtnShare.setEnabled(false);
        loadData();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The home request carries no parameters.
        RequestParams params = new RequestParams();
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_AUDITORIUM_HOME, params, null, new
                StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Data is applied first, so the hint decision sees the jsonObject this
                        // response just set.
                        displayData(content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On failure the hint is chosen from whatever jsonObject already holds, so
                        // a failed reload after a good one keeps the old content visible.
                        showOrHideExceptionView();
                    }
                });
    }


    /**
     * 展示数据
     */
    private void displayData(String json) {
        // Only status 1 is applied; any other status leaves every field and view from the previous
        // load as it was.
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            jsonObject = baseStatu.getData();
            try {
                // getJSONObject throws when banner is missing, and the catch then skips every
                // section update and the re-enabling of sharing.
                mBanner = AutoParseJsonUtils.parseJson2Object(baseStatu.getData().getJSONObject("banner").toString(), Banner.class);
                if (mBanner != null) {
                    UniversalImageLoadTool.disPlay(mBanner.getImage(), mIvBanner, R.drawable.app_default_img);
                }

                // 0元课
                if (jsonObject.optInt("freeCourseNum") <= 0) {
                    mTvFreeCourse.setVisibility(View.GONE);
                    mLvFreeCourse.setVisibility(View.GONE);
                    mLlMoreFreeCourse.setVisibility(View.GONE);
                } else {
                    mTvFreeCourse.setVisibility(View.VISIBLE);
                    mLvFreeCourse.setVisibility(View.VISIBLE);
                    // getJSONArray throws when the array is missing, which also ends the remaining
                    // steps through the catch.
                    mFreeCourseDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("freeList").toString(), Auditorium2.class);
                    mFreeCourseAdapter.setDatas(mFreeCourseDatas);
                    // The more link appears only above three items; e.g. a count of 3 hides it and
                    // 4 shows it.
                    if (3 >= jsonObject.optInt("freeCourseNum")) {
                        mLlMoreFreeCourse.setVisibility(View.GONE);
                    } else {
                        mLlMoreFreeCourse.setVisibility(View.VISIBLE);
                    }
                }

                // 精品课
                if (jsonObject.optInt("chargeCourseNum") <= 0) {
                    mTvGoodCourse.setVisibility(View.GONE);
                    mLvGoodCourse.setVisibility(View.GONE);
                    mLlMoreGoodCourse.setVisibility(View.GONE);
                } else {
                    mTvGoodCourse.setVisibility(View.VISIBLE);
                    mLvGoodCourse.setVisibility(View.VISIBLE);
                    mGoodCourseDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("chargeList").toString(), Auditorium2.class);
                    mGoodCourseAdapter.setDatas(mGoodCourseDatas);
                    if (3 >= jsonObject.optInt("chargeCourseNum")) {
                        mLlMoreGoodCourse.setVisibility(View.GONE);
                    } else {
                        mLlMoreGoodCourse.setVisibility(View.VISIBLE);
                    }
                }

                // 高端课
                if (jsonObject.optInt("packageNum") <= 0) {
                    mTvHighCourse.setVisibility(View.GONE);
                    mLvHighCourse.setVisibility(View.GONE);
                    mLlMoreHighCourse.setVisibility(View.GONE);
                } else {
                    mTvHighCourse.setVisibility(View.VISIBLE);
                    mLvHighCourse.setVisibility(View.VISIBLE);
                    mHighCourseDatas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("packageList").toString(), Auditorium2.class);
                    mHighCourseAdapter.setDatas(mHighCourseDatas);
                    if (3 >= jsonObject.optInt("packageNum")) {
                        mLlMoreHighCourse.setVisibility(View.GONE);
                    } else {
                        mLlMoreHighCourse.setVisibility(View.VISIBLE);
                    }
                }

                // Read last, so sharing is enabled only after every section above has parsed.
                shareConfig = baseStatu.getData().optJSONObject("shareConfig");
                mImgBtnShare.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showOrHideExceptionView() {
        // Null means no response with status 1 has been applied yet, which the hint treats as no
        // network.
        if (jsonObject == null) {
            // 没有网络
            mHintViewManager.showNoNetwork();
        } else {
            // An empty data object serialises to "{}", which is treated as no data; anything else
            // hides the hint.
            if ("{}".equals(jsonObject.toString())) {
                // 没有数据
                mHintViewManager.showNoData();
            } else {
                mHintViewManager.hide();
            }
        }
    }

    private void share() {
        // Defaults used for any platform or field that shareConfig leaves out; title and
        // description default to a single space.
        String icon = "http://cdn.example/images/commons/ic_invite_logo.png";
        String title = " ";
        String desc = " ";
        String link = "http://www.example/";
        // Without a config, sharing goes through ShareUtils with empty strings instead of the
        // multi-platform path below.
        if (shareConfig == null) {
            ShareUtils.share(AuditoriumActivity.this, "", "", "");
        } else {
            SnsShareContent content = new SnsShareContent();
            content.setNew(true);

            // Four blocks follow the same pattern for the keys shareWeibo, shareTimeline,
            // shareWeixin and shareQQ: a missing block uses all defaults, and inside a present
            // block each field falls back on its own.
            if (shareConfig.optJSONObject("shareWeibo") == null) {
                content.setImage(icon);
                content.setTitle(title);
                content.setContent(desc);
                content.setWapUrl(link);
            } else {
                // optString returns an empty string for a missing key, so TextUtils.isEmpty also
                // covers absent fields; e.g. a block with only a title keeps the default icon,
                // description and link.
                content.setImage(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeibo").optString("icon")) ? icon : shareConfig.optJSONObject
                        ("shareWeibo").optString("icon"));
                content.setTitle(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeibo").optString("title")) ? title : shareConfig.optJSONObject
                        ("shareWeibo").optString("title"));
                content.setContent(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeibo").optString("desc")) ? desc : shareConfig.optJSONObject
                        ("shareWeibo").optString("desc"));
                content.setWapUrl(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeibo").optString("link")) ? link : shareConfig.optJSONObject
                        ("shareWeibo").optString("link"));
            }

            // The timeline block fills the moments fields of the content.
            if (shareConfig.optJSONObject("shareTimeline") == null) {
                content.setMomentsIcon(icon);
                content.setMomentsTilte(title);
                content.setMomentsContent(desc);
                content.setMomentsUrl(link);
            } else {
                content.setMomentsIcon(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareTimeline").optString("icon")) ? icon : shareConfig.optJSONObject
                        ("shareTimeline").optString("icon"));
                content.setMomentsTilte(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareTimeline").optString("title")) ? title : shareConfig.optJSONObject
                        ("shareTimeline").optString("title"));
                content.setMomentsContent(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareTimeline").optString("desc")) ? desc : shareConfig.optJSONObject
                        ("shareTimeline").optString("desc"));
                content.setMomentsUrl(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareTimeline").optString("link")) ? link : shareConfig.optJSONObject
                        ("shareTimeline").optString("link"));
            }

            // The weixin block fills the wechat fields.
            if (shareConfig.optJSONObject("shareWeixin") == null) {
                content.setWechatIcon(icon);
                content.setWechatTilte(title);
                content.setWechatContent(desc);
                content.setWechatUrl(link);
            } else {
                content.setWechatIcon(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeixin").optString("icon")) ? icon : shareConfig.optJSONObject
                        ("shareWeixin").optString("icon"));
                content.setWechatTilte(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeixin").optString("title")) ? title : shareConfig.optJSONObject
                        ("shareWeixin").optString("title"));
                content.setWechatContent(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeixin").optString("desc")) ? desc : shareConfig.optJSONObject
                        ("shareWeixin").optString("desc"));
                content.setWechatUrl(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareWeixin").optString("link")) ? link : shareConfig.optJSONObject
                        ("shareWeixin").optString("link"));
            }

            // The QQ block fills the qq fields.
            if (shareConfig.optJSONObject("shareQQ") == null) {
                content.setQqIcon(icon);
                content.setQqTilte(title);
                content.setQqContent(desc);
                content.setQqUrl(link);
            } else {
                content.setQqIcon(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareQQ").optString("icon")) ? icon : shareConfig.optJSONObject
                        ("shareQQ").optString("icon"));
                content.setQqTilte(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareQQ").optString("title")) ? title : shareConfig.optJSONObject
                        ("shareQQ").optString("title"));
                content.setQqContent(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareQQ").optString("desc")) ? desc : shareConfig.optJSONObject
                        ("shareQQ").optString("desc"));
                content.setQqUrl(TextUtils.isEmpty(shareConfig.optJSONObject
                        ("shareQQ").optString("link")) ? link : shareConfig.optJSONObject
                        ("shareQQ").optString("link"));
            }

            // Opens the platform picker screen with the assembled content; success and failure
            // need no handling here.
            SnsShareService.share(AuditoriumActivity.this, content, MultiPlatformSupportShareActivity.class, new SnsShareListener() {
                @Override
                public void onSucceeded(Context context) {
                }

                @Override
                public void onFailed(Context context, String message) {
                }

                @Override
                public void onWeChatNoSupport(Context context, boolean isSupportVersion) {
                    // Shown when the share service reports that the WeChat client is missing or
                    // too old.
                    ToastUtils.show(AuditoriumActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
                }
            });
        }
    }
}
