/*
 * Shows one order, loaded from the server by the integer id passed in the "orderId" extra,
 * together with the actions that order currently allows. refreshData hides the content and calls
 * loadData, whose response fills the text fields, image grid and prices. setServiceType then picks
 * a per-consult-type method, which switches on the order state to give the shared bottom buttons
 * their text, style and click listeners through the setXxxButton helpers. The loaded OrderDetails
 * is kept in mOrderDetails and read by the button listeners, so they act on the data of the latest
 * successful load. Returning from payment, refund or review screens, and any later resume, reloads
 * the order so the screen follows the server's state.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.PhotoShowActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.home.OrgCourseDetailsActivity;
import com.obnelia.yuerdashi.home.OrganizationActivity;
import com.obnelia.yuerdashi.home.VipServiceActivity;
import com.obnelia.yuerdashi.home.VipServiceDetailsActivity;
import com.obnelia.yuerdashi.igs.IGSExpertQRCodeActivity;
import com.obnelia.yuerdashi.igs.IGSHomeActivity;
import com.obnelia.yuerdashi.model2.OrderDetails;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.CourseCollectionH5activity;
import com.obnelia.yuerdashi.wecourse.CourseDetailsActivity;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Implements View.OnClickListener for the back button and the source row, which share the switch
 * in onClick; every other clickable view gets its own anonymous listener.
 */
public class CommonOrderDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ScrollView mScrollView;
    private TextView mTvOrderNo;
    private TextView mTvStatus;
    private LinearLayout mLlMember;
    private TextView mTvMember;
    private TextView mTvSubject;
    private ImageView mIvCover;
    private TextView mTvTime;
    private TextView mTvGoods;
    private ExpandGridView mGvImages;
    private TextView mTvPrice;
    private TextView mTvCouponDiscountPrice;
    private TextView mTvCashCardDiscountPrice;
    private TextView mTvActualPrice;
    private TextView mTvAddress;
    private TextView mTvOrderTime;

    /**
     * Shown during reloads started after the first one and during the finish-order request;
     * showOrHideExceptionView hides it whenever a load ends, whatever the outcome.
     */
    private ProgressBar mProgressBar;
    /**
     * Created lazily by showProgressDialog and reused by every blocking request: delete,
     * chat-record lookup, expert call and online invite.
     */
    private AppProgressDialog mDialog;

    private final int CALL_SERVER = 1;
    private final int CALL_EXPTER = 2;
    private final int COMMENT = 3;
    private final int HISTORY = 4;
    private final int GO_TO_CHAT = 5;
    private final int GO_TO_PAY = 6;
    private final int CANCLE_ORDER = 7;
    private final int ACCEPT_ORDER = 8;
    private final int CONTRACT_USER = 9;

    TextView tv_deleOrder;
    private RelativeLayout rl_source;

    /**
     * Second-row slot filled only by setHttpChatByStatus, with the customer-service button in
     * states 4 and 5; that method hides it first on every pass.
     */
    private TextView btn_left_second;

    /**
     * Second-row slot filled only by setHttpChatByStatus, with the consult-records button in
     * states 4 and 5, and hidden there at the start of each pass.
     */
    private TextView btn_right_second;

    /**
     * Left slot of the bottom bar; the state methods either put the delete-order action here or
     * hide it.
     */
    private TextView mBtnLeft;

    /**
     * Main right-hand slot for pay, refund, call, consult or view-course actions; toPhone and
     * inviteOnline also rewrite its text after a successful request.
     */
    private TextView mBtnRight;

    private View.OnClickListener btnOnclickListener;
    /**
     * Finish-order button whose listener is set once in setListener; the state methods usually
     * change only its visibility and label, but image-text state 4 passes it to gotoComment, which
     * replaces that listener with the review action.
     */
    private TextView mBtnConfirm;
    /**
     * Hint view for the first load, read errors and no network; the retry callback set in
     * setListener reloads the order.
     */
    private HintViewManager mManager;
    /**
     * Read once in init from the intent, and -1 when the extra is missing; sent as "orderId" in
     * every request and passed to the screens this activity opens.
     */
    private int mOrderId;
    private CommonAdapter<String> mAdapter;
    /**
     * Null until the first successful load and replaced on each later one; listeners read it
     * without a null check, so they assume a load has already succeeded.
     */
    private OrderDetails mOrderDetails;
    /**
     * Holds the order description; loadData hides it when the description is null or empty.
     */
    TextView tv_service_des;

    LinearLayout ll_btn_control;
    LinearLayout ll_morebtn;
    /**
     * Bottom bar holding all action buttons. refreshData hides it, showOrHideExceptionView shows
     * it on status 1, and the state methods may hide it again, so a state branch that never
     * touches it leaves it visible.
     */
    private LinearLayout ll_button_bar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_order_details);
    }

    @Override
    protected void findViewById() {
        // setListener and init dereference these fields, so this binding has to happen before
        // either of them runs.
        btn_left_second = (TextView) findViewById(R.id.btn_left_second);
        btn_right_second = (TextView) findViewById(R.id.btn_right_second);
        mBtnLeft = (TextView) findViewById(R.id.btn_left);
        mBtnRight = (TextView) findViewById(R.id.btn_right);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        tv_service_des = (TextView) findViewById(R.id.tv_service_des);

        ll_btn_control = (LinearLayout) findViewById(R.id.ll_positive_control);

        ll_morebtn = (LinearLayout) findViewById(R.id.ll_morebtn);
        tv_deleOrder = (TextView) findViewById(R.id.tv_delete_order);
        rl_source = (RelativeLayout) findViewById(R.id.rl_source);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mTvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mLlMember = (LinearLayout) findViewById(R.id.ll_member);
        mTvMember = (TextView) findViewById(R.id.tv_member);
        mTvSubject = (TextView) findViewById(R.id.tv_subject);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvGoods = (TextView) findViewById(R.id.tv_goods);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mGvImages = (ExpandGridView) findViewById(R.id.gv_images);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvCouponDiscountPrice = (TextView) findViewById(R.id.tv_coupon_discount_price);
        mTvCashCardDiscountPrice = (TextView) findViewById(R.id.tv_cash_card_discount_price);
        mTvActualPrice = (TextView) findViewById(R.id.tv_actual_price);
        mTvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        ll_button_bar = (LinearLayout) findViewById(R.id.rl_button_bar);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The retry listener is attached later, in setListener.
        mManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry from the error hint starts a fresh load without showing the progress bar;
                // the hint view itself shows the state.
                refreshData();
            }
        });
        btnOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        rl_source.setOnClickListener(this);
        // Finishing the order is a two-step flow: a confirmation dialog, then a POST of orderId to
        // COMFIRM_ORDER.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogBuilder.
                        showConfirmDialog2(CommonOrderDetailsActivity.this, "", "确定要结束您的咨询订单吗?",
                                getString(R.string.cancle), getString(R.string.sure), null, new DialogInterface
                                        .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed and the progress bar shown before the
                                // request starts; both response paths below hide the bar again,
                                // either through the reload or directly.
                                dialog.dismiss();
                                RequestParams params = new RequestParams();
                                mProgressBar.setVisibility(View.VISIBLE);
                                params.put("orderId", mOrderId);
                                AsyncDownloadUtils.getJsonByPost(UserInterface.COMFIRM_ORDER, params, null,
                                        new StringHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, String content) {
                                                super.onSuccess(statusCode, content);
                                                // Status 1 means success, as in
                                                // showOrHideExceptionView. refreshData only starts
                                                // an asynchronous load, so the GONE on the next line
                                                // takes effect at once, and the reloaded state
                                                // method can show the button again if the new state
                                                // calls for it.
                                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                                if (baseStatu.getStatus() == 1) {

                                                    refreshData();
                                                    mBtnConfirm.setVisibility(View.GONE);
                                                } else {
                                                    mProgressBar.setVisibility(View.GONE);
                                                    // The server message is shown as a toast only when
                                                    // EnvUtil.tokenError returns false for this status
                                                    // and message.
                                                    if (!EnvUtil.tokenError(CommonOrderDetailsActivity.this,
                                                            baseStatu.getStatus(), baseStatu.getMessage())) {
                                                        ToastUtils.show(ThreeUOLApplication.context,
                                                                baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String content) {
                                                super.onFailure(error, content);
                                                // A transport failure hides the bar and shows the
                                                // generic network-error text; the order stays as it
                                                // was on screen.
                                                mProgressBar.setVisibility(View.GONE);
                                                ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication
                                                        .context.getString(R
                                                        .string.network_error), Toast.LENGTH_SHORT);
                                            }
                                        });

                            }
                        });
            }
        });
    }

    @Override
    protected void init() {
        // Sets up the title, id and image adapter, then starts the first load behind the
        // first-loading hint.
        setGrayStatusBar();
        mTvTitle.setText(R.string.order_details);
        // An absent extra yields -1, which is still sent to the server; the response then decides
        // between content and the error hint.
        mOrderId = getIntent().getIntExtra("orderId", -1);
        // Each grid cell loads its image URL string into iv_image; the adapter's data is replaced
        // by loadData on every successful load.
        mAdapter = new CommonAdapter<String>(this, R.layout.listitem_image) {
            @Override
            protected void convert(ViewHolderHelper helper, final String item, final int position) {
                helper.loadImage(R.id.iv_image, item).setOnClickListener(R.id.iv_image, new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole image list goes to the viewer along with the tapped position,
                        // and deleting is turned off. The cast to Serializable throws
                        // ClassCastException unless getImages returns a serializable List such as
                        // ArrayList.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) mOrderDetails.getImages());
                        bundle.putInt("curIndex", position);
                        bundle.putBoolean("delAble", false);
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this, PhotoShowActivity.class, bundle);
                    }
                });
            }
        };
        mGvImages.setAdapter(mAdapter);

        // The first load uses the full-screen hint rather than the progress bar;
        // showOrHideExceptionView swaps the hint for content or for an error view.
        mManager.showFirstLoadingDetail();
        refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes are the ones this activity starts screens with: 28 from gotoPay, 30
        // from gotoRefund and 0 from gotoComment. Only RESULT_OK reloads here; any other result
        // leaves reloading to onResume.
        if (RESULT_OK == resultCode && (28 == requestCode ||
                30 == requestCode || requestCode == 0)) {
            mProgressBar.setVisibility(View.VISIBLE);
            refreshData();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;

            case R.id.rl_source:
                // Opens the item the order was bought, chosen by consult type: 13, 12 and 14 go to
                // course, VIP or micro-course pages, while 1, 3 and 4 go to a profile. Any other
                // type ignores the tap.
                if (mOrderDetails.getConsultType() == 13) {// 报名课程
                    Bundle bundle = new Bundle();
                    // This branch keys the course screen by detailId; the other branches use
                    // multiId.
                    bundle.putInt("courseId", mOrderDetails.getDetailId());
                    bundle.putString("title", mOrderDetails.getMultiTitle());
                    IntentUtils.startActivity(this, OrgCourseDetailsActivity.class, bundle);
                } else if (mOrderDetails.getConsultType() == 12) {// VIP服务
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mOrderDetails.getMultiId());
                    bundle.putString("url", mOrderDetails.getDetailUrl());
                    IntentUtils.startActivity(this, VipServiceDetailsActivity.class, bundle);
                } else if (mOrderDetails.getConsultType() == 14) {// 微课
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mOrderDetails.getMultiId());
                    bundle.putString("url", mOrderDetails.getDetailUrl());
                    // Any course type other than 1 opens the collection page. seeAuditorium, by
                    // contrast, does nothing for values other than 1 and 2.
                    IntentUtils.startActivity(this, mOrderDetails.getCourseType() == 1 ? CourseDetailsActivity.class
                            : CourseCollectionH5activity.class, bundle);
                } else if (mOrderDetails.getConsultType() == 3 ||
                        mOrderDetails.getConsultType() == 4 ||
                        mOrderDetails.getConsultType() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mOrderDetails.getMultiId());
                    // isExpert chooses between the expert and non-expert profile screen; both get
                    // multiId as "id".
                    IntentUtils.startActivity(this, mOrderDetails.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * Hides content and bar before loading, so buttons from the previous state can't be tapped
     * while the reload runs. Callers that want visible progress set mProgressBar themselves first,
     * as onActivityResult, onResume and the finish-order flow do.
     */
    private void refreshData() {
        mScrollView.setVisibility(View.GONE);
        ll_button_bar.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Posts orderId to GET_ORDER_DETAILS and parses the body into Json4Object<OrderDetails>; views
     * are filled only when its status is 1.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_DETAILS, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
                        // Called before the fields are filled. On status 1 it makes the bar
                        // visible, so setServiceType further down only needs to hide it for states
                        // without actions.
                        showOrHideExceptionView(json4Object.getStatus());
                        if (1 == json4Object.getStatus()) {
                            mOrderDetails = json4Object.getData();
                            mTvOrderNo.setText(getString(R.string.order_no, mOrderDetails.getOrderNo()));
                            mTvStatus.setText(mOrderDetails.getOrderStateText());
                            mTvMember.setText(mOrderDetails.getName());
                            mTvSubject.setText(mOrderDetails.getMultiTitle());
                            // The default drawable is used as the placeholder while the cover
                            // loads.
                            UniversalImageLoadTool.disPlay(mOrderDetails.getGoodsIcon(), mIvCover, R.drawable.app_default_img);
                            mTvGoods.setText(mOrderDetails.getGoodsTitle());
                            // Consult type 1 shows consult time and address, type 13 shows course
                            // time and address, and every other type hides both rows. For type 19,
                            // setHttpChatByStatus later reuses mTvTime to show the expert name.
                            if (1 == mOrderDetails.getConsultType()) {
                                mTvTime.setText(mOrderDetails.getConsultTime());
                                mTvTime.setVisibility(View.VISIBLE);
                                mTvAddress.setText(mOrderDetails.getConsultAddress());
                                mTvAddress.setVisibility(View.VISIBLE);
                            } else if (13 == mOrderDetails.getConsultType()) {
                                mTvTime.setText(mOrderDetails.getCourseTime());
                                mTvTime.setVisibility(View.VISIBLE);
                                mTvAddress.setText(mOrderDetails.getCourseAddress());
                                mTvAddress.setVisibility(View.VISIBLE);
                            } else {
                                mTvTime.setVisibility(View.GONE);
                                mTvAddress.setVisibility(View.GONE);
                            }

                            // A null or empty image list hides the grid; otherwise the adapter
                            // gets the new list.
                            if (null != mOrderDetails.getImages() && mOrderDetails.getImages().size() > 0) {
                                mAdapter.setDatas(mOrderDetails.getImages());
                                mGvImages.setVisibility(View.VISIBLE);
                            } else {
                                mGvImages.setVisibility(View.GONE);
                            }

                            // TextUtils.isEmpty covers both null and "", so either hides the
                            // description row.
                            if (TextUtils.isEmpty(mOrderDetails.getDes())) {
                                tv_service_des.setVisibility(View.GONE);

                            } else {
                                tv_service_des.setText(mOrderDetails.getDes());
                                tv_service_des.setVisibility(View.VISIBLE);

                            }
                            // Amounts are formatted with two decimals using the default locale.
                            // For example, goods price 99.5, coupon 10, card 0 and actual 89.5
                            // show "￥99.50", "-￥10.00", "-￥0.00" and "￥89.50". Discount rows keep
                            // their minus sign even at zero.
                            mTvPrice.setText("￥" + String.format("%.2f", mOrderDetails.getGoodsPrice()));
                            mTvCouponDiscountPrice.setText("-￥" + String.format("%.2f",
                                    mOrderDetails.getCouponMoney()));
                            mTvCashCardDiscountPrice.setText("-￥" + String.format("%.2f",
                                    mOrderDetails.getCardMoney()));
                            mTvActualPrice.setText("￥" + String.format("%.2f", mOrderDetails.getActualPrice()));
                            mTvOrderTime.setText(getString(R.string.order_time, mOrderDetails.getOrderTime()));
                            // Runs last, after every field is set, because it decides which
                            // buttons apply to this consult type and order state.
                            setServiceType();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Transport failures are treated as status -1, so they reach the same
                        // error branch as a non-1 server status.
                        showOrHideExceptionView(-1);
                    }
                });
    }

    /**
     * 显示或者隐藏异常提示
     *
     * @param code 状态码，1表示成功
     */
    private void showOrHideExceptionView(int code) {
        // Hidden in both outcomes, so every caller that showed the bar before a load gets it
        // cleared here.
        mProgressBar.setVisibility(View.GONE);
        if (1 != code) {
            mScrollView.setVisibility(View.GONE);
            ll_button_bar.setVisibility(View.GONE);
            // A non-1 status while the network is reachable counts as a read error; without a
            // connection the no-network view is shown instead.
            if (NetworkUtil.isNetAvailable(this)) {
                mManager.showReadError();
            } else {
                mManager.showNoNetwork();
            }
        } else {
            mManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
            ll_button_bar.setVisibility(View.VISIBLE);
        }
    }

    private void setServiceType() {
        // Each branch sets the member row, the subject row's click target and then the state
        // method for that consult type. The subject listener is set again on each load in most
        // branches, so it follows the current order.
        switch (mOrderDetails.getConsultType()) {
            /**
             * 电话咨询
             */
            case 4:
                mLlMember.setVisibility(View.VISIBLE);
                // The subject opens the expert or non-expert profile chosen by isExpert, with
                // multiId as "id"; types 1 and 3 set up the same listener.
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mOrderDetails.getMultiId());
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this,
                                mOrderDetails.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity
                                        .class, bundle);
                    }
                });
                setPhoneByStatus();
                break;
            /**
             * 面对面
             */
            case 1:
                mLlMember.setVisibility(View.VISIBLE);
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mOrderDetails.getMultiId());
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this,
                                mOrderDetails.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity
                                        .class, bundle);
                    }
                });
                setMeetByStatus();
                break;
            /**
             * 即时通讯
             */
            case 3:
                mLlMember.setVisibility(View.VISIBLE);
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mOrderDetails.getMultiId());
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this,
                                mOrderDetails.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity
                                        .class, bundle);
                    }
                });
                setIMByStatus();
                break;
            case 19:// 图文咨询
                // The member row is shown here, but setHttpChatByStatus hides it again for type 19
                // and puts the expert name in the time row.
                mLlMember.setVisibility(View.VISIBLE);
                setHttpChatByStatus();
                break;
            /**
             * IGS咨询
             */
            case 6:
                // For the consult types handled in this and the next two branches, the member row
                // appears only when the order has isPrintReport set.
                if (mOrderDetails.isPrintReport()) {
                    mLlMember.setVisibility(View.VISIBLE);
                } else {
                    mLlMember.setVisibility(View.GONE);
                }
                // The subject opens the IGS home screen without extras, as in the next three
                // branches.
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this, IGSHomeActivity.class, null);
                    }
                });
                setIGSMeetByStatus();
                break;
            /**
             * IGS电话
             */
            case 7:
                if (mOrderDetails.isPrintReport()) {
                    mLlMember.setVisibility(View.VISIBLE);
                } else {
                    mLlMember.setVisibility(View.GONE);
                }
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this, IGSHomeActivity.class, null);
                    }
                });
                setIGSPhoneByStatus();
                break;
            /**
             * IGS微信咨询
             */
            case 8:
                if (mOrderDetails.isPrintReport()) {
                    mLlMember.setVisibility(View.VISIBLE);
                } else {
                    mLlMember.setVisibility(View.GONE);
                }
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this, IGSHomeActivity.class, null);
                    }
                });
                setIGSWeChatByStatus();
                break;
            /**
             * IGS免费服务
             */
            case 9:
                // Unlike types 6 to 8, this type always hides the member row.
                mLlMember.setVisibility(View.GONE);
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this, IGSHomeActivity.class, null);
                    }
                });
                setIGSFreeByStatus();
                break;
            /**
             * VIP服务
             */
            case 12:
                mLlMember.setVisibility(View.GONE);
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty multiUrl the tap does nothing.
                        if (!TextUtils.isEmpty(mOrderDetails.getMultiUrl())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", mOrderDetails.getMultiUrl());
                            IntentUtils.startActivity(CommonOrderDetailsActivity.this, VipServiceActivity.class,
                                    bundle);
                        }
                    }
                });
                setVipByStatus();
                break;
            /**
             * O2O课程
             */
            case 13:
                mLlMember.setVisibility(View.GONE);
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the organization screen for multiId, while the source row for the
                        // same type opens the course itself.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mOrderDetails.getMultiId());
                        IntentUtils.startActivity(CommonOrderDetailsActivity.this, OrganizationActivity.class,
                                bundle);
                    }
                });
                setCourseByStatus();
                break;
            /**
             * 微课观看
             */
            case 14:
                // Hides the arrow by a fresh lookup and installs a listener that does nothing, so
                // tapping the subject has no effect for this type.
                findViewById(R.id.img_arrow).setVisibility(View.GONE);
                mLlMember.setVisibility(View.GONE);
                mTvSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                setAuditoriumByStatus();
                break;
            case 15:
                // Only the member row changes; the bar stays visible as showOrHideExceptionView
                // left it, and no state method runs.
                mLlMember.setVisibility(View.VISIBLE);
                break;
            default:
                // Unknown consult types show no member row and no actions at all.
                mLlMember.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 图文咨询
     */
    private void setHttpChatByStatus() {
        // Resets the confirm button, both second-row buttons and the bar, so each state below
        // shows only what it sets. mBtnLeft and mBtnRight are not reset here.
        mBtnConfirm.setVisibility(View.GONE);
        btn_left_second.setVisibility(View.GONE);
        btn_right_second.setVisibility(View.GONE);
        ll_button_bar.setVisibility(View.GONE);
        // This method is called only from the type-19 branch, so the block always runs: the expert
        // name takes the time row and the member row is hidden.
        if (mOrderDetails.getConsultType() == 19) {
            mTvTime.setText(mOrderDetails.getExpertName());
            mTvTime.setVisibility(View.VISIBLE);
            mLlMember.setVisibility(View.GONE);

        }
        // State 1 offers delete and pay through CommonPayActivity. States 4 and 5 add customer
        // service, refund and records, and 4 also adds a review in the confirm slot.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, CommonPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 2:
                // State 2 sets only the left delete button; the right slot is not reassigned here.
                deleteOrder(mBtnLeft);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 3:
                // The confirm button keeps the finish-order listener it already has, so only its
                // label and visibility change; the right slot is hidden.
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setText("确定完成");
                break;
            case 4:
                // The second-row buttons are shown by their setButton calls after the reset at the
                // top of this method; the review reuses the confirm slot.
                deleteOrder(mBtnLeft);
                gotoCallServer(btn_left_second);
                gotoRefund(mBtnRight, RefundActivity.REFUND_TYPE_ORDER);
                gotoIMRecords(btn_right_second, "咨询记录");
                gotoComment(mBtnConfirm, "去评价");
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Same as state 4 without the review, so the confirm slot stays hidden from the
                // reset above.
                deleteOrder(mBtnLeft);
                gotoCallServer(btn_left_second);
                gotoRefund(mBtnRight, RefundActivity.REFUND_TYPE_ORDER);
                gotoIMRecords(btn_right_second, "咨询记录");
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 6:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 9:
                // State 9 hides delete and turns the right button into the entry to the chat.
                mBtnLeft.setVisibility(View.GONE);
                gotoIMRecords(mBtnRight, "去咨询");
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setMeetByStatus() {
        // Face-to-face orders pay through OrderPayActivity, offer refund in state 2, finishing in
        // state 3 and only deletion in states 4 to 6.
        mBtnConfirm.setVisibility(View.GONE);
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 2:
                deleteOrder(mBtnLeft);
                gotoRefund(mBtnRight, RefundActivity.REFUND_TYPE_ORDER);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 3:
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setText("确定完成");
                break;
            case 4:
            case 5:
            case 6:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setIMByStatus() {
        // Like the face-to-face map, but with no state-2 case, so state 2 falls to the default and
        // hides the bar; state 9 opens the chat.
        mBtnConfirm.setVisibility(View.GONE);
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 3:
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText("确定完成");
                break;
            case 4:
            case 5:
            case 6:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 9:
                mBtnLeft.setVisibility(View.GONE);
                gotoIMRecords(mBtnRight, "去咨询");
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setPhoneByStatus() {
        // The phone map uses dial instead of the chat for states 2 and 9, and its label depends on
        // whether the expert is online.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 2:
                mBtnLeft.setVisibility(View.GONE);
                String btnTxt;
                // For example, an offline expert in state 2 gives the label invite_online, and
                // tapping sends an invitation unless getIsInvite is already 1.
                if (mOrderDetails.isOnline()) {
                    btnTxt = getString(R.string.send_calls);
                } else {
                    btnTxt = getString(R.string.invite_online);
                }
                dial(mBtnRight, btnTxt);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;

            case 3:
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setText("确认完成");
                break;
            case 4:
            case 5:
            case 6:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 9:
                // Online gives to_initiate_conversations. Offline gives has_invited when
                // getIsInvite is 1, otherwise invite_online.
                String btnTxt1;
                if (mOrderDetails.isOnline()) {
                    btnTxt1 = getString(R.string.to_initiate_conversations);
                } else {
                    if (1 == mOrderDetails.getIsInvite()) {
                        btnTxt1 = getString(R.string.has_invited);
                    } else {
                        btnTxt1 = getString(R.string.invite_online);
                    }
                }
                // This branch never sets the bar's visibility; it is visible because
                // showOrHideExceptionView showed it on this successful load.
                dial(mBtnRight, btnTxt1);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);

        }
    }

    private void setIGSMeetByStatus() {
        // The IGS maps pay through IGSPayActivity; here finishing is offered in state 6 and
        // deletion in state 9.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, IGSPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 6:
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setText("确定完成");
                break;
            case 9:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setIGSPhoneByStatus() {
        // Adds state 4 with the IGS consult button in the right slot; gotoIGSConsult decides on
        // tap what that button does.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, IGSPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 4:
                mBtnLeft.setVisibility(View.GONE);
                gotoIGSConsult(mBtnRight);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 6:
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setText("确定完成");
                break;
            case 9:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setIGSWeChatByStatus() {
        // Same map as the IGS phone method; gotoIGSConsult tells the two apart by consult type
        // when tapped.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, IGSPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 4:
                mBtnLeft.setVisibility(View.GONE);
                gotoIGSConsult(mBtnRight);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 6:
                ll_button_bar.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setText("确定完成");
                break;
            case 9:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setIGSFreeByStatus() {
        // The free IGS service has no payment step; states 2 and 9 offer only deletion.
        mBtnConfirm.setVisibility(View.GONE);
        switch (mOrderDetails.getOrderState()) {
            case 2:
            case 9:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setVipByStatus() {
        // VIP orders pay through CommonPayActivity in state 1 and offer only deletion in states 4
        // and 6.
        mBtnConfirm.setVisibility(View.GONE);
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, CommonPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 6:
                deleteOrder(mBtnLeft);
                mBtnRight.setVisibility(View.GONE);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    private void setCourseByStatus() {
        mBtnConfirm.setVisibility(View.GONE);
        // Any state other than 1 shows a refund button of the class type when isEnableRefund is
        // true, and hides the bar otherwise.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, CommonPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            default:
                if (mOrderDetails.isEnableRefund()) {
                    mBtnLeft.setVisibility(View.GONE);
                    gotoRefund(mBtnRight, RefundActivity.REFUND_TYPE_CLASS);
                    ll_button_bar.setVisibility(View.VISIBLE);
                } else {
                    ll_button_bar.setVisibility(View.GONE);
                }
        }
    }

    private void setAuditoriumByStatus() {
        mBtnConfirm.setVisibility(View.GONE);
        // State 4 leaves delete hidden and shows the view-course button; the bar is already
        // visible from showOrHideExceptionView.
        switch (mOrderDetails.getOrderState()) {
            case 1:// 待付款
                deleteOrder(mBtnLeft);
                gotoPay(mBtnRight, CommonPayActivity.class);
                ll_button_bar.setVisibility(View.VISIBLE);
                break;
            case 4:
                mBtnLeft.setVisibility(View.GONE);
                seeAuditorium(mBtnRight);
                break;
            default:
                ll_button_bar.setVisibility(View.GONE);
        }
    }

    /**
     * The pay screen gets orderId and from_flag 1 and is started for request code 28, which
     * onActivityResult turns into a reload on RESULT_OK.
     */
    private void gotoPay(TextView button, final Class<? extends Activity> cls) {
        setGrayConnerButton(button, "付款", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("orderId", mOrderId);
                bundle.putInt("from_flag", 1);
                IntentUtils.startActivityForResult(CommonOrderDetailsActivity.this, cls, bundle, 28);
            }
        });
    }

    /**
     * Delete is styled as a plain gray text button, and a confirmation dialog comes before the
     * DEL_ORDER request.
     */
    private void deleteOrder(TextView button) {
        setGrayButton(button, "删除订单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogBuilder.showConfirmDialog2(mContext, null,
                        getString(R.string.order_status_del_order_message),
                        getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = new RequestParams();
                                params.put("orderId", mOrderId);
                                // The request starts before the progress dialog appears. That
                                // dialog is cancelable, and cancelling it cancels this handle
                                // through the listener below.
                                RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_ORDER,
                                        params, null,
                                        new StringHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, String content) {
                                                super.onSuccess(statusCode, content);
                                                hideProgressDialog();
                                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                                if (1 == baseStatu.getStatus()) {
                                                    // RESULT_OK plus finish tells the screen that opened
                                                    // this one that the order was removed; there is no
                                                    // reload because the order no longer exists.
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else {
                                                    if (!EnvUtil.tokenError(CommonOrderDetailsActivity.this,
                                                            baseStatu.getStatus(), baseStatu.getMessage())) {
                                                        // When the server gives an empty message, a fixed
                                                        // failure text is shown instead.
                                                        ToastUtils.show(ThreeUOLApplication.context,
                                                                TextUtils.isEmpty(baseStatu.getMessage()) ? "删除失败,稍候重试！" :
                                                                        baseStatu.getMessage(),
                                                                Toast.LENGTH_SHORT);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String content) {
                                                super.onFailure(error, content);
                                                hideProgressDialog();
                                                ToastUtils.show(ThreeUOLApplication.context, "删除失败,稍候重试！",
                                                        Toast.LENGTH_SHORT);
                                            }
                                        });
                                showProgressDialog("正在删除...", true, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        requestHandle.cancel(true);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private void gotoCallServer(TextView button) {
        setGrayButton(button, "联系客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service number the tap does nothing. ACTION_DIAL opens the dialer with
                // the number filled in but does not place the call.
                if (!TextUtils.isEmpty(mOrderDetails.getServiceTel())) {
                    AppDialogBuilder.showConfirmDialog2(CommonOrderDetailsActivity.this,
                            null, "确定要拨打客服电话" + mOrderDetails.getServiceTel() + "？",
                            getString(R.string.cancle),
                            getString(R.string.confirm), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("tel:" + mOrderDetails.getServiceTel());
                                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                    IntentUtils.startActivity(CommonOrderDetailsActivity.this, intent);
                                }
                            });
                }
            }
        });
    }

    private void gotoRefund(TextView button, final int type) {

        setGrayConnerButton(button, "申请退款", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an expert replacement is pending, refund is refused with a toast.
                // Otherwise RefundActivity gets orderId and the refund type as "isOpenType", under
                // request code 30.
                if (mOrderDetails.isReplaceExpert()) {
                    ToastUtils.show(mContext, "工作人员正在处理更换专家,请稍候...", Toast.LENGTH_SHORT);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", mOrderId);
                    bundle.putInt("isOpenType", type);
                    IntentUtils.startActivityForResult(CommonOrderDetailsActivity.this, RefundActivity.class,
                            bundle, 30);

                }

            }
        });
    }

    private void gotoIMRecords(TextView button, String btnText) {
        setGrayConnerButton(button, btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 19 orders open HttpChatActivity directly with orderId and skip the
                // stored-flag and record lookup below.
                if (mOrderDetails.getConsultType() == 19) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", mOrderId);
                    IntentUtils.startActivity(CommonOrderDetailsActivity.this, HttpChatActivity.class, bundle);
                } else {

                    // Reads a per-order flag from the "ImP2P" preferences, keyed by the order id
                    // as text, with -1 when nothing is stored.
                    int preference = PreferencesUtils.getPreference(CommonOrderDetailsActivity.this,
                            "ImP2P", "" + mOrderId, -1);
                    if (-1 == preference) {
                        RequestParams params = new RequestParams();
                        params.put("orderId", mOrderId);
                        // The flag is written as 1 before the request finishes. For example, the
                        // first tap on order 57 stores "57" = 1, and every later tap opens the
                        // chat without case info and without a request, even if this first request
                        // failed.
                        PreferencesUtils.setPreferences(CommonOrderDetailsActivity.this,
                                "ImP2P", "" + mOrderId, 1);
                        RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface
                                .ORDER_GET_ORDER_VISIT_RECORD, params, null, new StringHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                hideProgressDialog();
                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                if (1 == baseStatu.getStatus()) {
                                    try {
                                        // An im_count of 0 means there is no history, so the chat
                                        // opens with case info attached (1); any other count opens
                                        // it without (0).
                                        int im_count = baseStatu.getData().getInt("im_count");
                                        if (0 == im_count) {
                                            openP2PActivity(1);
                                        } else {
                                            openP2PActivity(0);
                                        }
                                    } catch (JSONException e) {
                                        // A missing or non-integer im_count is treated like empty
                                        // history.
                                        e.printStackTrace();
                                        openP2PActivity(1);

                                    }
                                } else {
                                    // For other statuses the chat opens with case info unless
                                    // EnvUtil.tokenError returns true, in which case no chat
                                    // opens.
                                    if (!EnvUtil.tokenError(CommonOrderDetailsActivity.this, baseStatu.getStatus(),
                                            baseStatu.getMessage())) {
                                        openP2PActivity(1);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                hideProgressDialog();
                                openP2PActivity(1);
                            }
                        });
                        // Cancelling the dialog cancels the lookup; the callbacks above close the
                        // dialog when the request completes.
                        showProgressDialog("加载中...", true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                requestHandle.cancel(true);
                            }
                        });
                    } else if (1 == preference) {
                        // A stored 1 opens the chat without case info; any other stored value
                        // opens it with case info.
                        openP2PActivity(0);
                    } else {
                        openP2PActivity(1);
                    }
                }

            }
        });
    }

    private void gotoComment(TextView button, String btnText) {
        setGrayConnerButton(button, btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The review screen receives orderId as a String, unlike the int used elsewhere,
                // and is started for request code 0 so a RESULT_OK reloads.
                bundle.putString("orderId", mOrderId + "");
                IntentUtils.startActivityForResult(CommonOrderDetailsActivity.this, UserEvaluationActivity.class,
                        bundle, 0);
            }
        });

    }


    /**
     * Lets onResume skip its first call; it is cleared on that call.
     */
    boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears the flag. Each later resume, such as returning from any
        // screen this activity opened, shows the progress bar and reloads the order.
        if (isFirst) {
            isFirst = false;
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    /**
     * An i of 1 attaches the patient's case info to the chat; any other value opens the chat with
     * only the order and expert extras.
     */
    private void openP2PActivity(int i) {
        /**
         * 详情传参
         */
        Bundle bundle = new Bundle();
        // The chat is addressed by the expert's IM id and display name from the loaded order,
        // along with the order state and id.
        bundle.putInt("orderStatus", mOrderDetails.getOrderState());
        bundle.putInt("orderId", mOrderId);
        bundle.putString("chatUser", mOrderDetails.getExpertIMId());
        bundle.putString("chatUserName", mOrderDetails.getExpertName());
        if (1 == i) {// 代表没有消息记录默认发送诊断信息
            // Case info is built from the patient name, age and info fields and passed as the
            // serializable "userCaseInfo" extra.
            UserCaeInfoListener caseInfo = new UserCaeInfoListener();
            caseInfo.setName(mOrderDetails.getPatientName());
            caseInfo.setAge(mOrderDetails.getPatientAge());
            caseInfo.setCaseInfo(mOrderDetails.getPatientInfo());
            bundle.putSerializable("userCaseInfo", caseInfo);
        }
        IntentUtils.startActivity(CommonOrderDetailsActivity.this, ChatActivity.class, bundle);
    }

    private void dial(TextView button, String btnTxt) {
        setGrayConnerButton(button, btnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the expert online, a confirmation dialog is shown whose positive button
                // starts examineMeNim; offline, the tap either waits on an earlier invitation or
                // sends one.
                if (mOrderDetails.isOnline()) {
                    AppDialogBuilder.showConfirmDialog2(CommonOrderDetailsActivity.this,
                            null, getString(R.string.tel_set),
                            getString(R.string.Contact_you_later_launched),
                            getString(R.string.Contact_experts_launched), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    examineMeNim(mOrderId);
                                }
                            });
                } else {
                    if (1 == mOrderDetails.getIsInvite()) {
                        ToastUtils.show(CommonOrderDetailsActivity.this,
                                getString(R.string.please_wait_for_expert_online), Toast.LENGTH_SHORT);
                    } else {
                        // The expert id sent is multiId converted to text.
                        inviteOnline(mOrderId, mOrderDetails.getMultiId() + "");
                    }
                }
            }


        });
    }

    private void examineMeNim(final int orderId) {
        // This dialog can't be cancelled; both toPhone callbacks dismiss it.
        showProgressDialog("正在呼叫中...", false, null);
        String imId = AccountUtils.getLoginAccount(this).getImId();
        // Without an IM id on the logged-in account, ChatActivity.examineMeNim supplies one
        // through its callback before toPhone runs; otherwise toPhone runs at once.
        if (TextUtils.isEmpty(imId)) {
            ChatActivity.examineMeNim(this, new ChatActivity.MeNimImplements() {
                @Override
                public void MeNimCallback(String imId, String imToken) {
                    toPhone(orderId, imId);
                }
            });
        } else {
            toPhone(orderId, imId);
        }
    }

    private void toPhone(int orderId, String imId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        // Posts orderId, type 1 and the caller's IM id to ORDER_CALL_EXPERT_OPEN_SERVICE.
        params.put("type", 1);
        params.put("imId", imId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_CALL_EXPERT_OPEN_SERVICE, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        hideProgressDialog();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        if (baseStatu.getStatus() == 1) {
                            // Only consult type 7 relabels the right button after success; the
                            // other types keep their label and just see the toast.
                            if (7 == mOrderDetails.getConsultType()) {
                                mBtnRight.setText(getString(R.string.to_initiate_conversations));
                            }
                            ToastUtils.show(ThreeUOLApplication.context, getString(R.string
                                    .please_refer_to_the_phone_call_later), Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(CommonOrderDetailsActivity.this, baseStatu.getStatus(),
                                    baseStatu.getMessage())) {
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideProgressDialog();
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void inviteOnline(int orderId, String expertId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("expertId", expertId);
        // The request starts first and the non-cancelable dialog follows at the end of this
        // method; both callbacks dismiss it.
        AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_INVITE_EXPERT_OPEN_SERVICE, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        hideProgressDialog();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        if (baseStatu.getStatus() == 1) {
                            // Only the label changes. mOrderDetails keeps its old getIsInvite
                            // value until the next load brings the server's value.
                            mBtnRight.setText(getString(R.string.has_invited));
                            ToastUtils.show(ThreeUOLApplication.context, getString(R.string
                                    .invitation_successfully), Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(CommonOrderDetailsActivity.this, baseStatu.getStatus(),
                                    baseStatu.getMessage())) {
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideProgressDialog();
                        ToastUtils.show(ThreeUOLApplication.context, "邀请上线失败,稍候重试！",
                                Toast.LENGTH_SHORT);
                    }
                });
        showProgressDialog("正在邀请中...", false, null);
    }

    private void gotoIGSConsult(TextView button) {
        setGrayConnerButton(button, "去咨询", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending expert replacement blocks both IGS consult types before the type
                // check.
                if (mOrderDetails.isReplaceExpert()) {
                    ToastUtils.show(mContext, "工作人员正在处理更换专家,请稍候...", Toast.LENGTH_SHORT);

                } else if (7 == mOrderDetails.getConsultType()) {
                    // Type 7 follows the same online, invited and invite steps as dial.
                    if (mOrderDetails.isOnline()) {
                        AppDialogBuilder.showConfirmDialog2(CommonOrderDetailsActivity.this,
                                null, getString(R.string.tel_set),
                                getString(R.string.Contact_you_later_launched),
                                getString(R.string.Contact_experts_launched), null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        examineMeNim(mOrderId);
                                    }
                                });
                    } else {
                        if (1 == mOrderDetails.getIsInvite()) {
                            ToastUtils.show(CommonOrderDetailsActivity.this,
                                    getString(R.string.please_wait_for_expert_online), Toast.LENGTH_SHORT);
                        } else {
                            inviteOnline(mOrderId, mOrderDetails.getMultiId() + "");
                        }
                    }

                } else if (8 == mOrderDetails.getConsultType()) {
                    Bundle bundle = new Bundle();
                    // Type 8 opens the expert QR-code screen with multiId as "expertId"; other
                    // consult types ignore the tap.
                    bundle.putInt("expertId", mOrderDetails.getMultiId());
                    IntentUtils.startActivity(CommonOrderDetailsActivity.this, IGSExpertQRCodeActivity.class, bundle);
                }

            }
        });
    }

    private void seeAuditorium(TextView button) {
        setGrayConnerButton(button, "查看课程", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Course type 1 opens the course page with id, url and title; type 2 opens the
                // collection page without a title; other values do nothing.
                if (1 == mOrderDetails.getCourseType()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mOrderDetails.getMultiId());
                    bundle.putString("url", mOrderDetails.getDetailUrl());
                    bundle.putString("title", mOrderDetails.getMultiTitle());
                    IntentUtils.startActivity(CommonOrderDetailsActivity.this, CourseDetailsActivity.class, bundle);
                } else if (2 == mOrderDetails.getCourseType()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mOrderDetails.getMultiId());
                    bundle.putString("url", mOrderDetails.getDetailUrl());
                    IntentUtils.startActivity(CommonOrderDetailsActivity.this, CourseCollectionH5activity.class,
                            bundle);
                }
            }
        });
    }

    /**
     * The three style helpers set only background and text color and then call setButton: a
     * primary-colored border here, transparent gray for setGrayButton, and the rbt_res drawable
     * for setGrayConnerButton.
     */
    private void setPrimaryButton(@NonNull TextView button, @NonNull String text,
                                  @NonNull View.OnClickListener listener) {
        button.setBackgroundResource(R.drawable.btn_primary_boder_corner_style);
        button.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        setButton(button, text, listener);
    }

    private void setGrayButton(@NonNull TextView button, @NonNull String text,
                               @NonNull View.OnClickListener listener) {
        button.setBackgroundResource(android.R.color.transparent);
        button.setTextColor(mContext.getResources().getColor(R.color.gray_333333));
        setButton(button, text, listener);
    }

    private void setGrayConnerButton(@NonNull TextView button, @NonNull String text,
                                     @NonNull View.OnClickListener listener) {
        button.setBackgroundResource(R.drawable.rbt_res);
        button.setTextColor(mContext.getResources().getColor(R.color.gray_333333));
        setButton(button, text, listener);
    }

    private void setButton(@NonNull TextView button, @NonNull String text,
                           @NonNull View.OnClickListener listener) {
        // setButton always makes the button visible, so a branch that wants a slot hidden has to
        // call setVisibility(GONE) after it, never before.
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private void showProgressDialog(CharSequence message, boolean isCancelable,
                                    DialogInterface.OnCancelListener listener) {
        // The single dialog is reused, so cancelable, message and cancel listener are set again on
        // every call.
        if (null == mDialog) {
            mDialog = new AppProgressDialog(mContext);
        }
        mDialog.setCancelable(isCancelable);
        mDialog.setMessage(message);
        // Passing null clears the previous cancel listener, so a cancel handler from an earlier
        // request doesn't carry over to a later, non-cancelable one.
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already closed, so the response
        // callbacks can call it unconditionally.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
