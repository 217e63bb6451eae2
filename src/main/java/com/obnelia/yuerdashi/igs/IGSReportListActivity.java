/*
 * Shows a paged list of IGS reports fetched from the server, with a header giving the report count
 * and a share button. refreshData swaps the list for a spinner and calls loadData, which posts the
 * page and size and hands each successful reply to displayData; showOrHideExceptionView then
 * chooses between the list, an empty-data hint and a no-network hint. pageNo and totalPage are set
 * only from successful replies and gate load-more, while mDatas collects rows across pages and is
 * cleared on each first-page reply. The share settings from the first page are kept in shareConfig
 * and turned into per-platform share content when the share button is pressed.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.ConsultType;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Report;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGS 报告列表
 */
public class IGSReportListActivity extends BaseAppCompatActivity {

    /**
     * Inflated without a parent in loadViewLayout and added as the list header in init; it must
     * exist before findViewById reads mTvReportNum from it.
     */
    private View mHearderView;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private CommonAdapter<Report> mAdapter;
    /**
     * Stays null until the first onSuccess callback; showOrHideExceptionView reads null as a
     * network failure and an empty list as no data.
     */
    private List<Report> mDatas;
    private HintViewManager mExceptionManager;
    private TextView mTvReportNum;
    /**
     * Replaced on every first-page reply and null when the reply has no shareConfig object, in
     * which case share falls back to ShareUtils with empty strings.
     */
    private JSONObject shareConfig; // 分享信息

    /**
     * Zero-based index of the last page received. With totalPage at 1 before any reply, a
     * load-more request returns at once because 0 >= 1 - 1.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    /**
     * Pull-down reloads from page 0; pull-up asks for the page after pageNo.
     */
    PullToRefreshListView.PullAndRefreshListViewListener mListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list_share);
        mHearderView = LayoutInflater.from(this).inflate(R.layout.header_igs, null, false);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
        mTvReportNum = (TextView) mHearderView.findViewById(R.id.tv_report_num);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImgBtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
        mListView.setPullAndRefreshListViewListener(mListener);
        // The retry tap on the hint view restarts loading from page 0 with the spinner shown.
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
        mTvTitle.setText(getString(R.string.igs));
        // The header is added before setAdapter, so it sits above every report row.
        mListView.addHeaderView(mHearderView);
        mAdapter = new CommonAdapter<Report>(this, R.layout.listitem_igs_report) {

            @Override
            protected void convert(ViewHolderHelper helper, final Report item, int position) {
                ImageView ivCover = (ImageView) helper.getView(R.id.iv_cover);
                ImageUtils.setImageViewScale(IGSReportListActivity.this, ivCover, 750,
                        360, 18, 18);
                helper.loadImage(R.id.iv_cover, item.getCover())
                        .loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon)
                        .setText(R.id.tv_username, item.getName());
                // reportStatus picks the button: 1 resumes the questionnaire, 2 opens the report,
                // 3 shows a disabled waiting label, and any other value shows a disabled
                // "Unknown".
                if (1 == item.getReportStatus()) {
                    helper.setText(R.id.btn_report, "继续填写资料").setEnabled(R.id.btn_report, true)
                            .setOnClickListener(R.id.btn_report, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The order id goes under "IGSOrderId" here but under
                                    // "orderId" for status 2, so each target screen reads its own
                                    // key.
                                    bundle.putInt("IGSOrderId", item.getOrderId());
                                    bundle.putInt("detectionIGSType", item.getType());
                                    bundle.putInt("level", item.getLevel());
                                    bundle.putInt("openQuestionType", 2);
                                    IntentUtils.startActivity((Activity) mContext,
                                            IgsQuestionAllActivity.class, bundle);
                                }
                            });
                } else if (2 == item.getReportStatus()) {
                    helper.setText(R.id.btn_report, "查看完整报告").setEnabled(R.id.btn_report, true)
                            .setOnClickListener(R.id.btn_report, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("orderId", item.getOrderId());
                                    bundle.putInt("detectionIGSType", item.getType());
                                    // Free IGS consults open IGSReportActivity and every other
                                    // consult type opens ReportDownloadActivity, both with the
                                    // same bundle.
                                    if (item.getConsultType() == ConsultType.IGS_FREE_CONSULT.getType()) {
                                        IntentUtils.startActivity(IGSReportListActivity.this, IGSReportActivity.class, bundle);
                                    } else {
                                        IntentUtils.startActivity(IGSReportListActivity.this, ReportDownloadActivity.class, bundle);
                                    }
                                }
                            });
                } else if (3 == item.getReportStatus()) {
                    // The listener is set to null, not just disabled, so a view bound earlier to a
                    // status 1 or 2 row does not keep that row's click action.
                    helper.setText(R.id.btn_report, "等待生成报告").setEnabled(R.id.btn_report, false)
                            .setOnClickListener(R.id.btn_report, null);
                } else {
                    helper.setText(R.id.btn_report, "Unknown").setEnabled(R.id.btn_report, false)
                            .setOnClickListener(R.id.btn_report, null);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        refreshData();
    }

    /**
     * 初始化/刷新数据
     */
    private void refreshData() {
        // Sharing stays disabled until displayData parses a report list; the spinner replaces the
        // list until showOrHideExceptionView runs.
        mImgBtnShare.setEnabled(false);
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        loadData(false);
    }

    /**
     * @param isLoadMore true 加载下一页，false 从第一页重新加载
     */
    private void loadData(final boolean isLoadMore) {
        int targetPage = 0;
        if (isLoadMore) {
            // Example: totalPage 3 gives pages 0, 1 and 2; once pageNo is 2, 2 >= 2 so no request
            // is sent.
            if (pageNo >= totalPage - 1) {
                return;
            }
            targetPage = pageNo + 1;
        } else {
            targetPage = 0;
            // Load-more is re-enabled before the response arrives. pageNo changes only with a
            // successful reply, so a failed refresh keeps paging after the rows still shown.
            mListView.setPullLoadEnable(true);
        }

        RequestParams params = new RequestParams();
        // Pages are zero-based with ten reports each.
        params.put("page", targetPage);
        params.put("size", 10);
        AsyncDownloadUtils.getJsonByPost(UserInterface.IGS_REPORT_LIST, params, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Both indicators are stopped whichever gesture started the request, since
                        // the handler does not know which one is showing.
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        // displayData runs first so the hint choice sees the rows from this reply.
                        displayData(isLoadMore, content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
                    }
                });
    }

    private void displayData(boolean isLoadMore, String json) {
        // Created on any reply, even one whose status is not 1, so after the first response the
        // view can show the empty-data hint instead of no-network.
        if (null == mDatas) {
            mDatas = new ArrayList<Report>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Only status 1 changes paging, rows or share settings; other statuses leave everything as
        // before.
        if (1 == baseStatu.getStatus()) {
            pageNo = baseStatu.getData().optInt("page",0);
            totalPage = baseStatu.getData().optInt("totalPage",1);
            // pageNo and totalPage come from the server, with defaults 0 and 1 matching the start
            // values; reaching the last page turns load-more off until the next refresh.
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // A missing reportList throws JSONException, which skips the update; setDatas
                // still runs below with the rows already held.
                List<Report> data = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData().getJSONArray("reportList").toString(), Report.class);
                if (null != data) {
                    // A first-page reply clears the old rows only after the new list has parsed,
                    // then refreshes the count header and shareConfig; a load-more reply only
                    // appends.
                    if (!isLoadMore) {
                        mDatas.clear();
                        mTvReportNum.setText("共有" + baseStatu.getData().optInt("reportNum") + "份报告");
                        shareConfig = baseStatu.getData().optJSONObject("shareConfig");
                    }
                    mDatas.addAll(data);
                    // Any parsed list, even an empty one, enables sharing.
                    mImgBtnShare.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAdapter.setDatas(mDatas);
            // The server prompt is shown on every successful page, load-more included, using the
            // application context.
            if (baseStatu.getData().optBoolean("isPrompt")) {
                ToastUtils.show(ThreeUOLApplication.context,
                        baseStatu.getData().optString("promptContent"), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Always hides the spinner, so both success and failure end the loading state here.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (null == mDatas) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoExpertData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void share() {
        // Defaults for every platform whose config object, or one of its fields, is missing or
        // empty.
        String icon = "http://resource.example/images/commons/ic_invite_logo.png";
        String title = " ";
        String desc = " ";
        String link = "http://app.example/";
        if (shareConfig == null) {
            ShareUtils.share(IGSReportListActivity.this, "", "", "");
        } else {
            SnsShareContent content = new SnsShareContent();
            content.setNew(true);

            //微博
            if (shareConfig.optJSONObject("shareWeibo") == null) {
                content.setImage(icon);
                content.setTitle(title);
                content.setContent(desc);
                content.setWapUrl(link);
            } else {
                // optString returns an empty string for a missing key, so each field falls back to
                // its default on its own.
                content.setImage(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("icon")) ? icon : shareConfig.optJSONObject("shareWeibo").optString("icon"));
                content.setTitle(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("title")) ? title : shareConfig.optJSONObject("shareWeibo").optString("title"));
                content.setContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("desc")) ? desc : shareConfig.optJSONObject("shareWeibo").optString("desc"));
                content.setWapUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("link")) ? link : shareConfig.optJSONObject("shareWeibo").optString("link"));
            }

            //朋友圈
            if (shareConfig.optJSONObject("shareTimeline") == null) {
                content.setMomentsIcon(icon);
                content.setMomentsTilte(title);
                content.setMomentsContent(desc);
                content.setMomentsUrl(link);
            } else {
                content.setMomentsIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("icon")) ? icon : shareConfig.optJSONObject("shareTimeline").optString("icon"));
                content.setMomentsTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("title")) ? title : shareConfig.optJSONObject("shareTimeline").optString("title"));
                content.setMomentsContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("desc")) ? desc : shareConfig.optJSONObject("shareTimeline").optString("desc"));
                content.setMomentsUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("link")) ? link : shareConfig.optJSONObject("shareTimeline").optString("link"));
            }

            //微信
            if (shareConfig.optJSONObject("shareWeixin") == null) {
                content.setWechatIcon(icon);
                content.setWechatTilte(title);
                content.setWechatContent(desc);
                content.setWechatUrl(link);
            } else {
                content.setWechatIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("icon")) ? icon : shareConfig.optJSONObject("shareWeixin").optString("icon"));
                content.setWechatTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("title")) ? title : shareConfig.optJSONObject("shareWeixin").optString("title"));
                content.setWechatContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("desc")) ? desc : shareConfig.optJSONObject("shareWeixin").optString("desc"));
                content.setWechatUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("link")) ? link : shareConfig.optJSONObject("shareWeixin").optString("link"));
            }

            //QQ
            if (shareConfig.optJSONObject("shareQQ") == null) {
                content.setQqIcon(icon);
                content.setQqTilte(title);
                content.setQqContent(desc);
                content.setQqUrl(link);
            } else {
                content.setQqIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("icon")) ? icon : shareConfig.optJSONObject("shareQQ").optString("icon"));
                content.setQqTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("title")) ? title : shareConfig.optJSONObject("shareQQ").optString("title"));
                content.setQqContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("desc")) ? desc : shareConfig.optJSONObject("shareQQ").optString("desc"));
                content.setQqUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("link")) ? link : shareConfig.optJSONObject("shareQQ").optString("link"));
            }

            //分享
            SnsShareService.share(this,content,MultiPlatformSupportShareActivity.class,new SnsShareListener() {
                @Override
                public void onSucceeded(Context context) {

                }

                @Override
                public void onFailed(Context context, String message) {

                }

                @Override
                public void onWeChatNoSupport(Context context, boolean supported) {
                    ToastUtils.show(IGSReportListActivity.this,"您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
                }
            });
        }
    }

}
