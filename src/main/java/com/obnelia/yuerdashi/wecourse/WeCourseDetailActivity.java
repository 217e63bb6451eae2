/*
 * Shows one course video: it fetches the video details by id, plays the stream in a video player
 * above a WebView page, and lets the user comment on the video and pay through an admire dialog.
 * loadData starts the flow. A successful reply fills the play list and amounts, then
 * showOrHideExceptionView reveals the views, autoPlay starts playback on Wi-Fi and
 * syncCookieAndLoadUrl loads the page. The page opens the admire dialog by navigating to a fixed
 * URL that SampleWebViewClient catches; an amount watcher gates the pay button, and sendAdmire
 * creates the order before handing it to WeChat or Alipay. Comment success and the EventBus login
 * and payment events all end in syncCookieAndLoadUrl reloading the same page, while isFirst,
 * mStatusCode and payTpye are state read across these callbacks.
 */
package com.obnelia.yuerdashi.wecourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.extras.sns.config.SnsConfig;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qcload.playersdk.ui.TitleMenu;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.model.MJsonObject;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.messege.CommentListNewActivity;
import com.obnelia.yuerdashi.model2.PayMentModel;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.utils.URIUtils;
import com.obnelia.yuerdashi.wechatalipay.PayResult;
import com.obnelia.yuerdashi.wechatalipay.WechatAlipayUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All screen state lives in fields shared by the listeners and network callbacks below, and most
 * views are assigned in findViewById, so init and the listeners depend on that method having run
 * first.
 */
public class WeCourseDetailActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFlPlayer;
    private ProgressBar mProgressBar;
    private VideoRootFrame player;
    private BaseWebView mWebView;
    /**
     * Playback list passed to the player; each successful loadData appends two entries that share
     * url and type and differ only in description.
     */
    private List<VideoInfo> videos = new ArrayList<VideoInfo>();
    private ProgressBar mLoading;
    private RelativeLayout mRlTitlebar;
    private ImageView mIvBack, mIvShare;
    private LinearLayout mLlBottomBar;

    private String mTitle;
    private View mDecorView;
    /**
     * True until play() first runs. It decides whether the retry view repeats loadData or only
     * reloads the page, whether autoPlay shows the play overlay off Wi-Fi, and it keeps the
     * full-screen handler from being installed twice.
     */
    private boolean isFirst = true;

    private LinearLayout mLlVideoTitleBar;
    private ImageView mIvVideoBack;
    private TextView mTvVideoTitle;

    private EditText mEtComment;
    private TextView mTvSend;

    private TextView mTvLikeNum;
    private ImageView mIvBottomShare;

    private View mOutsideView;

    private ShareModel mShareModel;
    private HintViewManager mExceptionManager;
    /**
     * Result of the current page load: onPageStarted resets it to 200 and onReceivedError
     * overwrites it with the error code, so onPageFinished reveals the page only when no error
     * arrived in between.
     */
    private int mStatusCode = 200;
    /**
     * Stream address, taken from the response's url key; mUrl below holds the web page address
     * from its videoUrl key.
     */
    private String videoUrl = "";
    private String videoType = "MP4";
    /**
     * Compared with equals in shouldOverrideUrlLoading, so a link with any suffix or query string
     * does not open the dialog.
     */
    private static final String PARENTINGMASTER_ADMIRE_URL = "parentingmaster4user://admireExpert/";
    /**
     * Inflated once in findViewById and reused as the content of mAdmireDialog, which is built
     * lazily on first use.
     */
    private View mAdmireDialogView;
    private AlertDialog mAdmireDialog;
    private ImageView mIvClose;
    private int mId;
    private String mUrl;
    /**
     * Holds the server's videoCommentNum; it is shown on mTvLikeNum and raised by one after each
     * successful comment.
     */
    private int mLikeNum;
    private String mIcon;
    private ImageView mIvAvatar;
    private View mPlay;
    private TextView mTvMoney;
    private LinearLayout mLlMoney;
    private RadioGroup mRgPayType;
    private RadioButton mRbtnWechat;
    private Button mBtnPay;

    /**
     * Selected payment channel: 1 when the WeChat radio button is checked, 2 for any other checked
     * button. It is sent as payType and picks the payment call after the order is created.
     */
    private int payTpye;
    /**
     * False while the preset amount is used; true after the user switches to typing a custom
     * amount.
     */
    private boolean isRandomMoney;
    /**
     * Preset amount from the server, shown with two decimals and sent as String.valueOf(money), so
     * 5 is sent as "5.0".
     */
    private double money;
    private ProgressDialog mProgressDialog;
    /**
     * Assigned only by checkWeChatExit; weChatPay needs it to be non-null.
     */
    private IWXAPI wxApi;
    /**
     * Portrait player size set in init; params2 fills the parent and is used in full screen.
     */
    private FrameLayout.LayoutParams params1;
    private FrameLayout.LayoutParams params2;
    private CheckBox mCbAnonymity;
    private TextView mTvOtherMoney;
    private EditText mEtMoney;
    private LinearLayout mLlOtherMoney;
    private View mDivider;
    private TextView mTvHint;
    /**
     * Defaults that loadData replaces with the server's minmoney and maxmoney; maxMoney bounds the
     * custom amount and appears in the hint.
     */
    private double minMoney = 0.01;
    private double maxMoney = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus so the onEventMainThread methods receive Account, BaseResp and
        // PayResult events on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_mini_course);
    }

    @Override
    protected void findViewById() {
        mFlPlayer = (FrameLayout) findViewById(R.id.fl_player);
        player = (VideoRootFrame) findViewById(R.id.player);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mPlay = findViewById(R.id.fl_play);
        mWebView = (BaseWebView) findViewById(R.id.webview);
        mLoading = (ProgressBar) findViewById(R.id.loading);
        mRlTitlebar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mLlVideoTitleBar = (LinearLayout) findViewById(R.id.title_bar);
        mIvVideoBack = (ImageView) findViewById(R.id.iv_video_back);
        mTvVideoTitle = (TextView) findViewById(R.id.tv_video_title);
        mLlBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);


        mOutsideView = findViewById(R.id.outside_view);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mTvLikeNum = (TextView) findViewById(R.id.tv_like_num);
        mIvBottomShare = (ImageView) findViewById(R.id.iv_bottom_share);

        mExceptionManager = new HintViewManager(this, null);
        // The dialog views are looked up in the inflated dialog_admire view, not in the activity
        // layout, so they can be configured before the dialog is ever shown.
        mAdmireDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_admire, null);
        mIvClose = (ImageView) mAdmireDialogView.findViewById(R.id.iv_close);
        mIvAvatar = (ImageView) mAdmireDialogView.findViewById(R.id.iv_avatar);
        mLlMoney = (LinearLayout) mAdmireDialogView.findViewById(R.id.ll_money);
        mTvMoney = (TextView) mAdmireDialogView.findViewById(R.id.tv_money);
        mTvOtherMoney = (TextView) mAdmireDialogView.findViewById(R.id.tv_other_money);
        mLlOtherMoney = (LinearLayout) mAdmireDialogView.findViewById(R.id.ll_other_money);
        mEtMoney = (EditText) mAdmireDialogView.findViewById(R.id.et_money);
        mDivider = mAdmireDialogView.findViewById(R.id.divider);
        mTvHint = (TextView) mAdmireDialogView.findViewById(R.id.tv_hint);
        mRgPayType = (RadioGroup) mAdmireDialogView.findViewById(R.id.rg_pay_type);
        mRbtnWechat = (RadioButton) mAdmireDialogView.findViewById(R.id.rbtn_wechat);
        mBtnPay = (Button) mAdmireDialogView.findViewById(R.id.btn_pay);
        mCbAnonymity = (CheckBox) mAdmireDialogView.findViewById(R.id.cb_anonymity);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvVideoBack.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mTvLikeNum.setOnClickListener(this);
        mIvBottomShare.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        player.setListener(new PlayerListener() {

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStateChanged(int state) {
                // show the progress bar only while the player is preparing or buffering
                switch (state) {
                    case 1:
                    case 4:
                    case 5:
                        mProgressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Retry button: before the first playback the whole video request is repeated, and after
        // it only the web page is reloaded.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                if (isFirst) {
                    loadData();
                } else {
                    syncCookieAndLoadUrl();
                }
            }
        });

        // Consumes a touch outside the comment box only when it clears the box's focus, so that
        // tap just closes the keyboard and is not passed on.
        mOutsideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mEtComment.isFocused()) {
                    mEtComment.clearFocus();
                    SoftKeyboardUtils.hideSoftKeyboard(WeCourseDetailActivity.this, mEtComment);
                    return true;
                }
                return false;
            }
        });

        // While the comment box has focus, the send button takes the place of the like count and
        // the share icon.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvLikeNum.setVisibility(View.GONE);
                    mIvBottomShare.setVisibility(View.GONE);
                    mTvSend.setVisibility(View.VISIBLE);
                } else {
                    mTvSend.setVisibility(View.GONE);
                    mTvLikeNum.setVisibility(View.VISIBLE);
                    mIvBottomShare.setVisibility(View.VISIBLE);
                }
            }
        });

        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only for non-empty trimmed text, so input made of spaces keeps
                // it disabled.
                String content = mEtComment.getText().toString().trim();
                if (content != null && content.length() > 0) {
                    mTvSend.setEnabled(true);
                } else {
                    mTvSend.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIvClose.setOnClickListener(this);
        mTvOtherMoney.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        mRgPayType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mRbtnWechat.getId() == checkedId) {
                    payTpye = 1;
                } else {
                    payTpye = 2;
                }
            }
        });

        // Keeps the custom amount in money form while typing. Each setText here fires this watcher
        // again with the rewritten text.
        mEtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts digits past the second decimal: for 1.234 the dot is at index 1, 5 - 1 - 1
                // = 3 > 2, so the text becomes subSequence(0, 4), which is 1.23, with the cursor
                // at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mEtMoney.setText(s);
                        mEtMoney.setSelection(s.length());
                    }
                }
                // A lone dot is turned into 0. with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mEtMoney.setText(s);
                    mEtMoney.setSelection(2);
                }

                // A leading zero that is not followed by a dot is cut back to the zero alone, so
                // typing 05 leaves 0.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mEtMoney.setText(s.subSequence(0, 1));
                        mEtMoney.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accepts whole numbers without a leading zero, or 0 or such a number followed by
                // one or two decimals. 12, 0.5 and 12.25 pass; 0, 012 and 1. fail and keep pay
                // disabled.
                String moneyRegExp = "^(([1-9][0-9]*)|(([0]\\.\\d{1,2}|[1-9][0-9]*\\.\\d{1,2})))$";
                Pattern p = Pattern.compile(moneyRegExp);
                Matcher userNameMatcher = p.matcher(mEtMoney.getText().toString());
                if (!TextUtils.isEmpty(mEtMoney.getText().toString())
                        && userNameMatcher.find()) {
                    Double money = Double.parseDouble(s.toString());
                    // Only 0 < amount < maxMoney enables pay. Above maxMoney the limit hint is
                    // shown, and an amount of zero or exactly maxMoney disables pay without the
                    // hint. With maxMoney 1000, 999.99 passes, 1000 is refused silently and 0.00
                    // is refused too.
                    if (0 < money && maxMoney > money) {
                        mBtnPay.setEnabled(true);
                        mTvHint.setVisibility(View.INVISIBLE);
                    } else if (maxMoney < money) {
                        mBtnPay.setEnabled(false);
                        mTvHint.setVisibility(View.VISIBLE);
                    } else {
                        mBtnPay.setEnabled(false);
                        mTvHint.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mBtnPay.setEnabled(false);
                    mTvHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void init() {
        mDecorView = getWindow().getDecorView();
        // Without extras mId stays 0 and mTitle stays null. A missing or empty title extra falls
        // back to the title inside the jsonobject parcelable, or to an empty string when that
        // parcelable is absent.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mId = bundle.getInt("id", 0);
            mTitle = bundle.getString("title", "");
            MJsonObject jsonObject = bundle.getParcelable("jsonobject");
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = jsonObject != null ? jsonObject.getValue("title") : "";
            }
        }
        mTvVideoTitle.setText(mTitle);
        // The player height keeps a 750:420 ratio of the screen width in integer math: width 1080
        // gives 1080 * 420 / 750 = 604. Multiplying first keeps the ratio from truncating to 0.
        params1 = new FrameLayout.LayoutParams(Env.screenWidth, Env.screenWidth * 420 / 750);
        params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        player.setLayoutParams(params1);
        // The play overlay gets the same size so that it covers the portrait player exactly.
        ViewGroup.LayoutParams params = mPlay.getLayoutParams();
        params.width = Env.screenWidth;
        params.height = Env.screenWidth * 420 / 750;
        mPlay.setLayoutParams(params);

        List<TitleMenu> videoTitleMenus = new ArrayList<TitleMenu>();
        TitleMenu icon1 = new TitleMenu();
        icon1.iconId = android.R.color.transparent;
        videoTitleMenus.add(icon1);
        player.setMenu(videoTitleMenus);

        mShareModel = new ShareModel();
        // Exposes mShareModel to page scripts under the name ShareModel; only its
        // @JavascriptInterface method can be called from the page.
        mWebView.addJavascriptInterface(mShareModel, "ShareModel");
        // Caching is off, so each reload after a comment, login or payment fetches the page again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new SampleWebViewClient());
        loadData();
    }

    /**
     * Posts only the video id. On status 1 it fills the play list, comment count, avatar and
     * amounts. Every outcome ends in showOrHideExceptionView, with -1 on network failure.
     */
    private void loadData() {
        mFlPlayer.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingDetail();
        RequestParams params = new RequestParams();
        params.put("videoId", mId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_MINICOURSE_VIDEO, params, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        JSONObject jsonObject = baseStatu.getData();
                        if (1 == baseStatu.getStatus()) {
                            // optString yields an empty string and optDouble NaN for an absent
                            // key, so a missing amount is shown as NaN instead of throwing.
                            videoUrl = jsonObject.optString("url");
                            videoType = jsonObject.optString("videoType");
                            mUrl = jsonObject.optString("videoUrl");
                            mLikeNum = jsonObject.optInt("videoCommentNum");
                            mIcon = jsonObject.optString("icon");
                            money = jsonObject.optDouble("money");
                            minMoney = jsonObject.optDouble("minmoney");
                            maxMoney = jsonObject.optDouble("maxmoney");
                            // getVideoType maps the server's videoType name, and both entries use
                            // the same stream address.
                            VideoInfo v1 = new VideoInfo();
                            v1.description = "标清";
                            v1.type = getVideoType(videoType);
                            v1.url = videoUrl;
                            videos.add(v1);

                            VideoInfo v2 = new VideoInfo();
                            v2.description = "高清";
                            v2.type = getVideoType(videoType);
                            v2.url = videoUrl;
                            videos.add(v2);

                            mTvLikeNum.setText(TypeTransformUtil.parseInt2String(mLikeNum));
                            UniversalImageLoadTool.disPlay(mIcon, mIvAvatar, R.drawable.app_default_img);
                            mTvMoney.setText(String.format("%.2f", money));
                        }
                        showOrHideExceptionView(baseStatu.getStatus());

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showOrHideExceptionView(-1);
                    }
                });
    }

    /**
     * Status 1 reveals the player, page and bottom bar, then starts autoPlay and the page load.
     * Any other value hides the content and shows the read-error view when a network is available,
     * or the no-network view otherwise.
     */
    private void showOrHideExceptionView(int errorCode) {
        mLoading.setVisibility(View.GONE);
        if (1 == errorCode) {
            mExceptionManager.hide();
            mWebView.setVisibility(View.VISIBLE);
            mFlPlayer.setVisibility(View.VISIBLE);
            mLlBottomBar.setVisibility(View.VISIBLE);
            autoPlay();
            syncCookieAndLoadUrl();

        } else {
            mWebView.setVisibility(View.GONE);
            mLlBottomBar.setVisibility(View.GONE);
            if (NetworkUtil.isNetAvailable(this)) {
                mExceptionManager.showReadError();
            } else {
                mExceptionManager.showNoNetwork();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                sendReply();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.fl_play:
                // Reached from the play overlay that autoPlay shows off Wi-Fi. The left button
                // hides the overlay, closes the dialog and plays; the right button only closes the
                // dialog.
                NiftyDialogUtil.showConfirmNiftyDialog(this, "当前处于2G/3G/4G网络下，播放视频会耗费流量，是否继续播放？", "播放", "取消", new NiftyDialogUtil.OnConfirmDismissListener() {
                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                        v.setVisibility(View.GONE);
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        play();
                    }

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.iv_share:
            case R.id.iv_bottom_share:
                // The share icon comes from the page through ShareModel and stays null until the
                // page reports one.
                ShareUtils.share(this, mShareModel.getIcon(), mTitle, "育儿大师，1分钟预约专家名医，免费学习育儿微课，让育儿更简单！",
                        UserInterface.COURSE_DETAILS_SHARE + mId);
                break;
            case R.id.tv_like_num:
                // The comment list opens only when the count is at least one.
                if (mLikeNum > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("videoId", mId);
                    IntentUtils.startActivity(this, CommentListNewActivity.class, bundle);
                }
                break;
            case R.id.iv_close:
                if (null != mAdmireDialog && mAdmireDialog.isShowing()) {
                    mAdmireDialog.dismiss();
                }
                SoftKeyboardUtils.hideSoftKeyboard(this, mEtMoney);
                break;
            case R.id.tv_other_money:
                // Switches the dialog to a custom amount; pay stays disabled until the amount
                // watcher accepts the input.
                mLlMoney.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                mLlOtherMoney.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(View.INVISIBLE);
                mBtnPay.setEnabled(false);
                isRandomMoney = true;
                break;
            case R.id.btn_pay:
                // With payTpye 1 and WeChat missing, only a toast is shown. Otherwise the second
                // test passes for payTpye 2 without calling checkWeChatExit, or for payTpye 1
                // after calling it, which also sets wxApi for weChatPay. The last branch is
                // reached only for another payTpye value when WeChat is absent.
                if (1 == payTpye && !checkWeChatExit()) {
                    ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                } else if (2 == payTpye || checkWeChatExit()) {
                    SoftKeyboardUtils.hideSoftKeyboard(this, mEtMoney);
                    // A preset amount sends String.valueOf(money). A custom amount sends the raw
                    // field text, and nothing is sent while the field is empty.
                    if (!isRandomMoney) {
                        sendAdmire(String.valueOf(money), mCbAnonymity.isChecked());
                    } else {
                        if (!TextUtils.isEmpty(mEtMoney.getText().toString())) {
                            sendAdmire(mEtMoney.getText().toString(), mCbAnonymity.isChecked());
                        }
                    }
                } else {
                    ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_video_back:
                // This back arrow only leaves full screen and does nothing otherwise.
                if (player.isFullScreen()) {
                    player.toggleFullScreen();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page WebView is resumed here; the player paused in onPause is not restarted.
        mWebView.onResume();
        MobclickAgent.onResume(this);
    }

    private void autoPlay() {
        // On Wi-Fi it plays at once. Off Wi-Fi it shows the play overlay, but only before the
        // first playback.
        if (isWifi(this)) {
            mPlay.setVisibility(View.GONE);
            play();
        } else {
            if (isFirst) {
                mPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Pauses both the video and the page whenever the activity leaves the foreground.
        super.onPause();
        player.pause();
        mWebView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and clears the field, so onBackPressed and play check player for
        // null before using it.
        EventBus.getDefault().unregister(this);
        mWebView.destroy();
        player.release();
        player = null;
    }

    @Override
    public void onBackPressed() {
        // The back key first leaves full screen; outside full screen it finishes the activity with
        // the fade-out animation.
        if (player != null && player.isFullScreen()) {
            player.toggleFullScreen();
        } else {
            finish();
            overridePendingTransition(0, R.anim.right_fade_out);
        }
    }

    private void play() {
        if (player != null) {
            // Starts the list. For a logged-in user it also posts a view record (type 2 with the
            // video id) and ignores the reply.
            player.play(videos);
            if (AccountUtils.isLogin(this)) {
                RequestParams videoParams = new RequestParams();
                videoParams.put("token", AccountUtils.getAccountToken(this));
                videoParams.put("type", 2);
                videoParams.put("id", mId);
                AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.RECORD_WECOURSE, videoParams, null,
                        new StringHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String content) {


                            }

                            @Override
                            public void onFailure(Throwable error, String content) {

                            }
                        });
            }

            // The full-screen handler is installed only on the first play; later calls keep the
            // same handler.
            if (isFirst) {
                player.setToggleFullScreenHandler(new UiChangeInterface() {

                    @Override
                    public void OnChange() {
                        // When the player reports full screen, this restores the portrait layout
                        // with both bars and params1. Otherwise it hides the keyboard, the system
                        // bars and both app bars, forces landscape and fills the screen with
                        // params2.
                        if (player.isFullScreen()) {
                            showSystemUI();
                            mRlTitlebar.setVisibility(View.VISIBLE);
                            mLlBottomBar.setVisibility(View.VISIBLE);
                            mLlVideoTitleBar.setVisibility(View.GONE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            player.setLayoutParams(params1);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
                            hideSystemUI();
                            mRlTitlebar.setVisibility(View.GONE);
                            mLlBottomBar.setVisibility(View.GONE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            player.setLayoutParams(params2);
                        }
                    }
                });
                isFirst = false;
            }
        }
    }

    private void hideSystemUI() {
        // Sticky immersive mode lets a swipe show the system bars only briefly before they hide
        // again.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide status bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        // Clearing every flag brings back the status and navigation bars hidden by hideSystemUI.
        mDecorView.setSystemUiVisibility(0);
    }

    private boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this returns false, so an offline device is handled like mobile
        // data and gets the play overlay.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Tracks the load result in mStatusCode, reveals the page after a clean load and routes links
     * inside the page.
     */
    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading.setVisibility(View.GONE);
            if (null != mWebView && mStatusCode == 200) {
                // Runs the page's shareImage script once the load finishes without an error.
                mWebView.loadUrl("javascript:shareImage()");
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl("javascript:shareImage()");
                mExceptionManager.hide();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mStatusCode = 200;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Storing the error code keeps onPageFinished from revealing the failed page.
            mStatusCode = errorCode;
            mLoading.setVisibility(View.GONE);
            if (null != mWebView) {
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            // Returning true keeps the WebView from loading the admire link itself; for every
            // other URL, URIUtils.dispatchByUrl decides the result.
            if (PARENTINGMASTER_ADMIRE_URL.equals(url)) {
                showAdmireDialog();
                result = true;
            } else {
                result = URIUtils.dispatchByUrl(WeCourseDetailActivity.this, view, url);
            }
            return result;
        }
    }

    /**
     * Any non-null Account event reloads the page with synced cookies; the mWebView check covers
     * delivery before the view is assigned.
     */
    public void onEventMainThread(Account event) {
        if (event != null) {
            if (null != mWebView) {
                syncCookieAndLoadUrl();
            }
        }
    }

    private VideoInfo.VideoType getVideoType(String type) {
        VideoInfo.VideoType videoType = VideoInfo.VideoType.MP4;
        // Case-insensitive, so hls maps to HLS; any unknown name falls back to MP4.
        switch (type.toUpperCase()) {
            case "HLS":
                videoType = VideoInfo.VideoType.HLS;
                break;
            case "MP4":
                videoType = VideoInfo.VideoType.MP4;
                break;
            case "MP3":
                videoType = VideoInfo.VideoType.MP3;
                break;
            case "AAC":
                videoType = VideoInfo.VideoType.AAC;
                break;
            case "FMP4":
                videoType = VideoInfo.VideoType.FMP4;
                break;
            case "WEBM":
                videoType = VideoInfo.VideoType.WEBM;
                break;
            case "MKV":
                videoType = VideoInfo.VideoType.MKV;
                break;
            case "TS":
                videoType = VideoInfo.VideoType.TS;
                break;
            default:
                break;
        }
        return videoType;
    }

    private void showAdmireDialog() {
        // The dialog is built once around the inflated view and reset at every opening: the player
        // is paused, WeChat is preselected and the preset amount is shown.
        if (mAdmireDialog == null) {
            mAdmireDialog = AppDialogBuilder.createCustomDialog(this, mAdmireDialogView);
        }
        player.pause();
        payTpye = 1;
        isRandomMoney = false;
        // Clearing the field fires the amount watcher, which disables pay, so the enable call
        // further down has to come after this line.
        mEtMoney.setText("");
        mLlMoney.setVisibility(View.VISIBLE);
        mTvOtherMoney.setVisibility(View.VISIBLE);
        mLlOtherMoney.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        // The limit is shown with two decimals, so a maxMoney of 1000 appears as 1000.00.
        mTvHint.setText("金额不能超过" + String.format("%.2f", maxMoney) + "元");
        mTvHint.setVisibility(View.GONE);

        // If this changes the checked button, the radio listener also sets payTpye to 1.
        mRbtnWechat.setChecked(true);
        mBtnPay.setEnabled(true);
        mCbAnonymity.setChecked(false);
        mAdmireDialog.show();
    }

    private void sendAdmire(String money, boolean isAnonymity) {
        // Posts the video id, channel, amount and anonymity flag. On status 1 it closes the dialog
        // and passes the returned order to WeChat or Alipay by payTpye; any other status shows the
        // server message.
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("videoId", mId);
        params.put("payType", payTpye);
        params.put("money", money);
        params.put("isAnonymity", isAnonymity);

        AsyncDownloadUtils.getJsonByPost(UserInterface.SEND_ADMIRE, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                hideProgressDialog();
                // A null body only hides the progress dialog, and the admire dialog stays open.
                if (content != null) {
                    Json4Object<PayMentModel> json4Object = Json4Object.fromJson(
                            content, PayMentModel.class);
                    if (json4Object.getStatus() == 1) {
                        mAdmireDialog.dismiss();
                        PayMentModel payModel = json4Object.getData();
                        if (1 == payTpye) {
                            weChatPay(payModel);
                        } else {
                            aliPay(payModel);
                        }
                    } else {
                        ToastUtils.show(WeCourseDetailActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgressDialog();
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void aliPay(PayMentModel aliOrderInfo) {
        // The pay string is orderInfo, then &sign= with the URL-encoded signature in quotes, then
        // the sign type part. If encoding throws, the unencoded signature is used.
        final String orderInfo = WechatAlipayUtil.getOrderInfo(aliOrderInfo);
        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            //仅需对sign做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();
        // PayTask.pay blocks until the payment flow ends, so the result is posted through EventBus
        // and handled in onEventMainThread(PayResult) on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WeCourseDetailActivity.this);
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                EventBus.getDefault().post(payResult);
            }
        };

        // 在子线程中调起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 微信支付
     */
    private void weChatPay(PayMentModel weChatOrderInfo) {
        // wxApi is non-null only after checkWeChatExit has run, which the pay button does for the
        // WeChat channel; otherwise a network error toast is shown.
        if (wxApi != null) {
            wxApi.openWXApp();
            WechatAlipayUtil.payByWechat(WeCourseDetailActivity.this, weChatOrderInfo);
        } else {
            ToastUtils.show(WeCourseDetailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 判断手机是否有支付宝账户
     */
    public boolean checkAliExit() {
        PayTask payTask = new PayTask(WeCourseDetailActivity.this);
        return payTask.checkAccountIfExist();
    }

    /**
     * 判断微信客户端是否存在，存在才能调起微信支付
     */
    public boolean checkWeChatExit() {
        // Creates a new API object on every call and keeps it in wxApi for weChatPay.
        wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }

    private void showProgressDialog() {
        // Created lazily and reused for later requests; it is cancelable, so the user can close it
        // before the reply arrives.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Skips dismissal once the activity is finishing.
        if (!WeCourseDetailActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void onEventMainThread(BaseResp event) {
        if (event != null) {
            // Only ERR_OK from the WeChat response reloads the page; every other code is ignored.
            switch (event.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    syncCookieAndLoadUrl();
                }
                break;

                default:
                    break;
            }
        }
    }

    public void onEventMainThread(PayResult event) {
        if (event != null) {
            String resultStatus = event.getResultStatus();

            // Either of these two status strings reloads the page; every other status leaves the
            // page unchanged.
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                syncCookieAndLoadUrl();
            }
        }
    }

    private void sendReply() {
        // A logged-out user is sent to login and the typed text stays; an empty trimmed comment
        // sends nothing.
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
        } else {
            String content = mEtComment.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                RequestParams params = new RequestParams();
                params.put("content", content);
                params.put("videoId", mId);
                mProgressBar.setVisibility(View.VISIBLE);
                AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_MC_COMMENT, params, null, new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        if (1 == baseStatu.getStatus()) {
                            mEtComment.setText("");
                            mEtComment.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
                            ToastUtils.show(WeCourseDetailActivity.this, "评论成功！", Toast.LENGTH_SHORT);
                            syncCookieAndLoadUrl();
                            // The pre-increment shows the new count at once, so 3 becomes 4
                            // without waiting for the reloaded page.
                            mTvLikeNum.setText(TypeTransformUtil.parseInt2String(++mLikeNum));
                        } else {
                            ToastUtils.show(WeCourseDetailActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtils.show(WeCourseDetailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    private void syncCookieAndLoadUrl() {
        // The spinner is skipped while the error view is showing. BaseWebView then syncs cookies
        // and loads mUrl.
        if (!mExceptionManager.isShowIng()) {
            mLoading.setVisibility(View.VISIBLE);
        }
        mWebView.syncCookieAndLoadUrl(mUrl);
    }

    /**
     * Page scripts call saveShareIcon, which runs on the WebView's bridge thread rather than the
     * main thread, to store a share image URL; the share buttons read it through getIcon.
     */
    private class ShareModel {
        private String icon;

        @JavascriptInterface
        public void saveShareIcon(String iconUrl) {
            setIcon(iconUrl);
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
