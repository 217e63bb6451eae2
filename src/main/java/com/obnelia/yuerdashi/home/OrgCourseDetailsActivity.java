/*
 * Shows the details of one course, fetched by the id passed in the launching intent, and lets the
 * user share it, call the organisation, or buy it. Each onResume calls refreshData, which posts
 * the course id to the details endpoint. displayData parses the reply into status and
 * mCourseModel. showOrHideExceptionView then reads those two fields to choose between the content
 * and an error view. Buying goes through submitOrder, which sends an unauthenticated user to the
 * login screen, otherwise creates an order and opens the payment screen with its id. setListener
 * and init use the views that findViewById stores, so they depend on it having run first.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.Course;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.UShare;

import org.json.JSONObject;

/**
 * 课程详情
 */
public class OrgCourseDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private ImageView mIvImage;
    private ScrollView mScrollView;
    private TextView mTvCourseName;
    private TextView mTvDiscount;
    private TextView mTvPrice;
    private TextView mTvPeopleNum;
    private TextView mTvOrderedNum;
    private TextView mTvAddress;
    private TextView mTvDate;
    private LinearLayout mLlCourseTime;
    private TextView mTvTime;
    private LinearLayout mLlCourseHours;
    private TextView mTvCourseHours;
    private LinearLayout mLlRemarks;
    private TextView mTvRemarks;
    private LinearLayout mLlPhone;
    private Button mBtnDial;
    private TextView mTvCourseIntroHint;
    private TextView mTvCourseIntro;
    private TextView mTvCourseRuleHint;
    private TextView mTvCourseRule;
    private Button mBtnBuy;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;
    /**
     * Read from the "courseId" intent extra, defaulting to 0. It is sent with the details, share
     * and order requests.
     */
    private int mCourseId;
    /**
     * The course from the last reply whose status was 1. It stays null until then, and the dial
     * handler reads the phone number from it.
     */
    private Course mCourseModel;
    /**
     * Status of the last details reply, or 0 when the reply could not be parsed.
     * showOrHideExceptionView only shows content when this is 1.
     */
    private int status;
    /**
     * Created lazily on the first submit and reused for later submits.
     */
    private ProgressDialog mProgressDialog;

    /**
     * True until the first onResume, which shows the full-screen loading view; later resumes show
     * only the small progress bar.
     */
    boolean isFisrt = true;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_org_course_details);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvPeopleNum = (TextView) findViewById(R.id.tv_people_num);
        mTvOrderedNum = (TextView) findViewById(R.id.tv_ordered_num);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mLlCourseTime = (LinearLayout) findViewById(R.id.ll_course_time);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mLlCourseHours = (LinearLayout) findViewById(R.id.ll_course_hours);
        mTvCourseHours = (TextView) findViewById(R.id.tv_course_hours);
        mLlRemarks = (LinearLayout) findViewById(R.id.ll_remarks);
        mTvRemarks = (TextView) findViewById(R.id.tv_remarks);
        mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
        mBtnDial = (Button) findViewById(R.id.btn_dial);
        mTvCourseIntroHint = (TextView) findViewById(R.id.tv_course_intro_hint);
        mTvCourseIntro = (TextView) findViewById(R.id.tv_course_intro);
        mTvCourseRuleHint = (TextView) findViewById(R.id.tv_course_rule_hint);
        mTvCourseRule = (TextView) findViewById(R.id.tv_course_rule);
        mBtnBuy = (Button) findViewById(R.id.btn_buy);
        mExceptionManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        mBtnDial.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
        // Tapping the error view retries the details request.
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
        mTvTitle.setText(getString(R.string.course_details));
        // A missing extra yields 0, which is still sent as the course id.
        mCourseId = getIntent().getIntExtra("courseId", 0);

        ImageUtils.setImageViewScale(mIvImage, Env.screenWidth, 1.7857143f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.imgbtn_share:
                // The progress bar is hidden in both callbacks. A failure does nothing else, so
                // the user gets no message.
                mProgressBar.setVisibility(View.VISIBLE);
                UShare.getShareInfo(UShare.TYPE_ORGANIC_COURSE, mCourseId, new UShare.UShareListener() {
                    @Override
                    public void onSuccess(int statusCode, UShare.UShareBean uShareBean) {
                        mProgressBar.setVisibility(View.GONE);
                        UShare.openShare(OrgCourseDetailsActivity.this, uShareBean);
                    }

                    @Override
                    public void onFailure(String content) {
                        mProgressBar.setVisibility(View.GONE);

                    }
                });
                break;
            case R.id.btn_buy:
                submitOrder();
                break;
            case R.id.btn_dial:
                // The listener builds a tel: URI from mCourseModel's phone. ACTION_DIAL opens the
                // dialer with the number filled in rather than placing the call. The dial button
                // is only visible after displayData found a non-empty phone, so mCourseModel is
                // set by then.
                AppDialogBuilder.showConfirmDialog(this, "选择继续拨打电话,此过程将产生通话费用，由当地运营商收取", "稍后联系", "联系机构", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("tel:" + mCourseModel.getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        IntentUtils.startActivity(OrgCourseDetailsActivity.this, intent);
                    }
                });
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Share stays disabled until displayData gets a non-null course, so sharing cannot start
        // before the course is known.
        mImgBtnShare.setEnabled(false);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the course, so its buy status is fetched again when the screen
        // returns to the foreground, for example after login or payment.
        if(isFisrt){
            isFisrt = false;
            mExceptionManager.showFirstLoadingDetail();
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
        }
        refreshData();
    }

    /**
     * 网络请求
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("courseId", mCourseId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORG_COURSE_DETAILS, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // displayData must run first, because showOrHideExceptionView reads the status and
                // mCourseModel that it sets.
                displayData(content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure leaves status and mCourseModel unchanged. After an earlier success the
                // content stays visible; on a first-load failure status is 0 and the error view is
                // shown.
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 解析展示数据
     */
    private void displayData(String json) {
        // A null parse result sets status to 0, so the error view follows.
        Json4Object<Course> json4List = Json4Object.fromJson(json, Course.class);
        if (json4List == null) {
            status = 0;
            return;
        }
        status = json4List.getStatus();
        if (1 == status) {
            // If the reply has status 1 but no data, mCourseModel becomes null, share stays
            // disabled and the error view is shown.
            mCourseModel = json4List.getData();
            if (mCourseModel != null) {
                mImgBtnShare.setEnabled(true);
                UniversalImageLoadTool.disPlay(mCourseModel.getCourseIcon(), mIvImage, R.drawable.app_default_img);
                mTvCourseName.setText(mCourseModel.getCourseName());
                mTvDiscount.setText("￥" + mCourseModel.getDiscountPrice());
                // The original price is shown struck through only when the discounted price is
                // lower. For example, 80 against 100 shows "￥80" and a struck "￥100"; 100 against
                // 100 hides the price line.
                if (mCourseModel.getDiscountPrice() >= mCourseModel.getPrice()) {
                    mTvPrice.setVisibility(View.GONE);
                } else {
                    mTvPrice.setText("￥" + mCourseModel.getPrice());
                    mTvPrice.getPaint().setAntiAlias(true);
                    mTvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    mTvPrice.setVisibility(View.VISIBLE);
                }
                mTvPeopleNum.setText(mCourseModel.getNum());
                mTvOrderedNum.setText(mCourseModel.getJoinNum() + "人");
                mTvAddress.setText(mCourseModel.getAddress());
                mTvDate.setText(mCourseModel.getDate());
                if (mCourseModel.getTimeList() != null && mCourseModel.getTimeList().size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Times are laid out two per line: even indexes get two spaces after them, odd
                    // indexes a newline. A list a, b, c becomes "a  b\nc  ".
                    for (int index = 0; index < mCourseModel.getTimeList().size(); index++) {
                        stringBuilder.append(mCourseModel.getTimeList().get(index).toString());
                        if (index % 2 != 0) {
                            stringBuilder.append("\n");//换行
                        } else {
                            stringBuilder.append("  ");
                        }
                    }
                    mTvTime.setText(stringBuilder.toString());
                    mLlCourseTime.setVisibility(View.VISIBLE);
                } else {
                    mLlCourseTime.setVisibility(View.GONE);
                }

                // The hours row appears only for a positive count; 0 or a negative count hides it.
                if (mCourseModel.getCourseHour() > 0) {
                    mTvCourseHours.setText(mCourseModel.getCourseHour() + "");
                    mLlCourseHours.setVisibility(View.VISIBLE);
                } else {
                    mLlCourseHours.setVisibility(View.GONE);
                }

                // Remarks, phone, intro and rule each hide their row or section when the value is
                // null or empty. Rows are made visible again explicitly, because a later reload
                // may fill a section that was hidden earlier.
                if (TextUtils.isEmpty(mCourseModel.getRemark())) {
                    mLlRemarks.setVisibility(View.GONE);
                } else {
                    mTvRemarks.setText(mCourseModel.getRemark());
                    mLlRemarks.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mCourseModel.getPhone())) {
                    mLlPhone.setVisibility(View.GONE);
                } else {
                    mBtnDial.setText("电话咨询(" + mCourseModel.getPhone() + ")");
                    mLlPhone.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mCourseModel.getIntro())) {
                    mTvCourseIntroHint.setVisibility(View.GONE);
                    mTvCourseIntro.setVisibility(View.GONE);
                } else {
                    mTvCourseIntroHint.setVisibility(View.VISIBLE);
                    mTvCourseIntro.setVisibility(View.VISIBLE);
                    mTvCourseIntro.setText(mCourseModel.getIntro());
                }

                if (TextUtils.isEmpty(mCourseModel.getRule())) {
                    mTvCourseRuleHint.setVisibility(View.GONE);
                    mTvCourseRule.setVisibility(View.GONE);
                } else {
                    mTvCourseRuleHint.setVisibility(View.VISIBLE);
                    mTvCourseRule.setVisibility(View.VISIBLE);
                    mTvCourseRule.setText(mCourseModel.getRule());
                }

                // The course's own status field decides the buy button's text and whether it is
                // enabled.
                setBuyBtnStatus(mCourseModel.getStatus());
            }
        } else {
            // For any status other than 1, the raw reply's "message" field is shown as a toast;
            // optString gives "" when it is absent. A reply that is not a JSON object only prints
            // a stack trace.
            try {
                JSONObject jsonObject = new JSONObject(json);
                ToastUtils.show(this, jsonObject.optString("message"), Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示或隐藏异常view
     */
    private void showOrHideExceptionView() {
        // Content and buy button are shown only when status is 1 and a course was parsed.
        // Otherwise the error view tells "no network" apart from a read error by checking
        // connectivity now.
        mProgressBar.setVisibility(View.GONE);
        if (1 == status && mCourseModel != null) {
            mExceptionManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
            mBtnBuy.setVisibility(View.VISIBLE);
        } else {
            if (NetworkUtil.isNetAvailable(this)) {
                mExceptionManager.showReadError();
            } else {
                mExceptionManager.showNoNetwork();
            }
            mScrollView.setVisibility(View.GONE);
            mBtnBuy.setVisibility(View.GONE);
        }
    }

    /**
     * 提交预约订单
     */
    private void submitOrder() {
        // A user who is not logged in is sent to the login screen and no order request is made.
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("courseId", mCourseId);
        params.put("type", 1);
        // The dialog is dismissed in both callbacks, before anything else runs.
        showProgressDialog();
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COURSE_ORDER, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                hideProgressDialog();
                Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content, OrderByNoPay.class);
                // Only a reply that parses, has status 1 and carries data opens the payment
                // screen, which gets the new order's id under "orderId".
                if (json4Object != null && 1 == json4Object.getStatus() && json4Object.getData() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", json4Object.getData().getOrderId());
                    IntentUtils.startActivity((Activity) mContext, CommonPayActivity.class, bundle);
                } else {
                    // When EnvUtil.tokenError returns true for this status and message, the method
                    // returns without showing the failure dialog.
                    if (json4Object != null && EnvUtil.tokenError(OrgCourseDetailsActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                        return;
                    }
                    // This default text is used when the reply did not parse or its message is the
                    // empty string.
                    String s = "提交预约订单失败,稍候重试！";
                    if (json4Object != null && !"".equals(json4Object.getMsg())) {
                        s = json4Object.getMsg();
                    }
                    NiftyDialogUtil.showPromptNiftyDialog(mContext, s,
                            "我知道了", null);

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideProgressDialog();
                // The toast uses the application context rather than the activity.
                ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 设置按钮的显示和点击状态
     *
     * @param status 0：已结束 1：已结束（已购买） 2：已购买
     *               3：没购买，需要点击购买,还可以购买
     */
    private void setBuyBtnStatus(int status) {
        // Only status 3 enables the button. Statuses 0–2 and any unlisted value show a label and
        // disable it.
        switch (status) {
            case 0:
                mBtnBuy.setText("已结束");
                mBtnBuy.setEnabled(false);
                break;
            case 1:
                mBtnBuy.setText("已购买（已结束）");
                mBtnBuy.setEnabled(false);
                break;
            case 2:
                mBtnBuy.setText("已购买");
                mBtnBuy.setEnabled(false);
                break;
            case 3:
                mBtnBuy.setText("马上购买");
                mBtnBuy.setEnabled(true);
                break;
            default:
                mBtnBuy.setText("UNKOWN");
                mBtnBuy.setEnabled(false);
                break;
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            // Cancelable, so the user can dismiss it with back while the request continues.
            mProgressDialog.setCancelable(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Safe to call when no submit has happened yet or the dialog was already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
