/*
 * Shows one consultation order loaded from the server and turns its consult type and state into
 * the actions the user can take on it. start puts the order id and consult type in the intent,
 * init reads them back, and onResume calls loadData each time the screen returns. loadData stores
 * a good result in mOrderDetails and hands it to displayData, which fills the views and then has
 * statusAndConsultBySubmit label the main and right buttons. submit and rightSubmit later branch
 * on the same consult type and state, so a label and its action must be changed together.
 * playVideo caches the order video on a worker thread and reports percent to mHandler, which plays
 * the file at 100.
 */
package com.obnelia.yuerdashi.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.PhotoShowActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.ConsultType;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.igs.IGSExpertQRCodeActivity;
import com.obnelia.yuerdashi.igs.IGSReportActivity;
import com.obnelia.yuerdashi.igs.IgsQuestionAllActivity;
import com.obnelia.yuerdashi.igs.ReportDownloadActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.messege.CommentService;
import com.obnelia.yuerdashi.model.OrderDetails;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.ExpandTextView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.FileUtils;
import com.obnelia.yuerdashi.utils.OrderUtile;
import com.obnelia.yuerdashi.utils.TextFormatUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the back arrow, both action buttons and the shrink row all
 * go to the one onClick switch, which tells them apart by view id.
 */
public class OrderDetailsIgsActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Launches this screen for one order. The two extras are read in init under the keys "orderId"
     * and "ConsultType", and the same pair is posted on every loadData. FLAG_ACTIVITY_SINGLE_TOP
     * keeps Android from stacking a second instance when this activity is already on top of the
     * task.
     */
    public static void start(Activity activity, int orderId, int consultType) {
        Intent intent = new Intent();
        intent.putExtra("ConsultType", consultType);
        intent.putExtra("orderId", orderId);
        intent.setClass(activity, OrderDetailsIgsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvAddress;
    private RelativeLayout mIconVideo;
    private ImageView mIvThumb;
    private boolean isInvite = false;
    private boolean isResend = false;

    private long beginTime = 0;

    /**
     * Shows the no-network and no-data hints from showOrHideExceptionView; tapping the hint calls
     * loadData again with the same order id and type.
     */
    private HintViewManager mExceptionManager;
    private RelativeLayout mRlExpertInfo, mRlOrderDetails;
    private CircularImage mIvHeadPortrai;
    private TextView mTvExpertName, mTvExpertJob, mTvHospital, mTvStatusTag;
    private TextView mTvPatientInfo, mTvPatientName, mTvPhone, mTvPatientAge, mTvInfo, mTvPrice, mTvActivityName;
    private ProgressBar mPb;
    private ExpandGridView mGvImage;
    private ProgressBar mProgressBar_mn;
    /**
     * Feeds image URLs to mGvImage. It is created in init and only receives data in setImages,
     * after a load has succeeded.
     */
    private CommonAdapter<String> mAdapter;
    /**
     * Main action button. Its label comes from the per-type label methods and its click goes
     * through submit, which branches on the same consult type and state.
     */
    private Button btn_submit;
    private TextView tv_order_pay_info_mark;
    private ExpandTextView mTvIllness;
    private TextView mTvActualPayment;

    private LinearLayout mLlOrderDetailsImage, mLlReceivingInfo;
    private LinearLayout mLlIllness;
    private LinearLayout mLlShrink;
    private TextView mTvShrink;
    private UserCaeInfoListener caseInfo;

    private LinearLayout mVoideLl;

    /**
     * Order id and consult type taken from the launching intent, -1 when an extra is absent;
     * loadData posts both unchanged.
     */
    private int mOrderId;
    private int mConsultType;
    /**
     * Secondary action button. statusAndConsultBySubmit hides it at the start of every reload, and
     * only some IGS states show it again.
     */
    private Button mBtnRightSubmit;
    private TextView mTvExtendedService, mTvConsignee, mTvContactNumber, mTvShippingAddress;

    @Override
    protected void loadViewLayout() {
        // init and setListener use the views bound in findViewById, so this layout must be set
        // before any of them run.
        setContentView(R.layout.activity_order_details_igs);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlOrderDetails = (RelativeLayout) findViewById(R.id.rl_order_details);
        mRlExpertInfo = (RelativeLayout) findViewById(R.id.rl_expert_info);
        mIvHeadPortrai = (CircularImage) findViewById(R.id.iv_head_portrai);
        mTvExpertName = (TextView) findViewById(R.id.tv_expert_name);
        mTvExpertJob = (TextView) findViewById(R.id.tv_job);
        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
        mTvStatusTag = (TextView) findViewById(R.id.tv_status_tag);
        mTvPatientInfo = (TextView) findViewById(R.id.tv_patient_info);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name_mark);
        mTvPhone = (TextView) findViewById(R.id.tv_order_pay_tel_mark);
        mTvPatientAge = (TextView) findViewById(R.id.tv_patient_age_mark);
        mLlIllness = (LinearLayout) findViewById(R.id.ll_illness);
        mLlOrderDetailsImage = (LinearLayout) findViewById(R.id.ll_order_details_image);
        mLlShrink = (LinearLayout) findViewById(R.id.ll_shrink);
        mTvShrink = (TextView) findViewById(R.id.tv_shrink);
        mTvInfo = (TextView) findViewById(R.id.tv_order_pay_info_mark);
        mTvPrice = (TextView) findViewById(R.id.tv_order_price_mark);
        mTvActivityName = (TextView) findViewById(R.id.tv_activity_name);
        mTvTime = (TextView) findViewById(R.id.tv_order_pay_time_mark);
        mTvAddress = (TextView) findViewById(R.id.tv_order_pay_address_mark);

        mPb = (ProgressBar) findViewById(R.id.progressbar);
        tv_order_pay_info_mark = (TextView) findViewById(R.id.tv_order_pay_info_mark);
        mTvIllness = (ExpandTextView) findViewById(R.id.tv_order_pay_illness_mark);
        mTvActualPayment = (TextView) findViewById(R.id.tv_actual_payment);
        mGvImage = (ExpandGridView) findViewById(R.id.gv_order_details_image);
        mVoideLl = (LinearLayout) findViewById(R.id.voide_ll);
        mProgressBar_mn = (ProgressBar) findViewById(R.id.lo_progressbar);
        mIconVideo = (RelativeLayout) findViewById(R.id.icon_video);
        mIvThumb = (ImageView) findViewById(R.id.iv_thumb);
        mLlReceivingInfo = (LinearLayout) findViewById(R.id.ll_receiving_info);
        mTvExtendedService = (TextView) findViewById(R.id.tv_extended_service);
        mTvConsignee = (TextView) findViewById(R.id.tv_consignee);
        mTvContactNumber = (TextView) findViewById(R.id.tv_phone);
        mTvShippingAddress = (TextView) findViewById(R.id.tv_shipping_address);


        btn_submit = (Button) findViewById(R.id.btn_submit);
        mBtnRightSubmit = (Button) findViewById(R.id.btn_right);
        // The hint's click listener retries the same request, so a failed first load can be
        // repeated without leaving the screen.
        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                loadData();
            }
        });

    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        mBtnRightSubmit.setOnClickListener(this);
        // ExpandTextView reports -1 for collapsed, 0 for no text and 1 for expanded, following the
        // inline comments. The images and video follow the text: hidden while it is collapsed and
        // shown while it is expanded. Cases -1 and 1 read mOrderDetails directly, so they depend
        // on displayData having stored the order before it resets the text status.
        mTvIllness.setOnStatusChangeListener(new ExpandTextView.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                switch (status) {
                    case -1:// 折叠
                        mTvShrink.setCompoundDrawables(null, null, CommentService.getTextDrawable(OrderDetailsIgsActivity.this, R.mipmap.ic_open), null);
                        mTvShrink.setText("展开");
                        mLlShrink.setVisibility(View.VISIBLE);
                        // The grid and video row are touched only when the order actually has
                        // images or a video path; otherwise they keep whatever visibility
                        // displayData gave them.
                        if(mOrderDetails.getImg()!=null && mOrderDetails.getImg().size() > 0 )
                        mGvImage.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(mOrderDetails.getVideo_path()))
                        mVoideLl.setVisibility(View.GONE);
                        break;
                    case 0:// 无文字
                        if (mOrderDetails == null) {
                            mLlShrink.setVisibility(View.GONE);
                        } else {
                            // With no illness text the row still appears when there are images or
                            // a video, because it is then the only toggle for them. The tag false
                            // is read by onClick's case 0 and means the next tap shows the media.
                            if ((mOrderDetails.getImg() != null && mOrderDetails.getImg().size() > 0) || !TextUtils.isEmpty(mOrderDetails.getVideo_path())) {
                                mLlShrink.setTag(false);
                                mTvShrink.setCompoundDrawables(null, null, CommentService.getTextDrawable(OrderDetailsIgsActivity.this, R.mipmap.ic_open), null);
                                mTvShrink.setText("展开");
                                mLlShrink.setVisibility(View.VISIBLE);
                            } else {
                                mLlShrink.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1:// 展开
                        mTvShrink.setCompoundDrawables(null, null, CommentService.getTextDrawable(OrderDetailsIgsActivity.this, R.mipmap.ic_stop), null);
                        mTvShrink.setText("收起");
                        mLlShrink.setVisibility(View.VISIBLE);
                        if(mOrderDetails.getImg()!=null && mOrderDetails.getImg().size() > 0 )
                        mGvImage.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(mOrderDetails.getVideo_path()))
                        mVoideLl.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The shrink row shares the activity-wide onClick, where the ll_shrink case drives the
        // toggle.
        mLlShrink.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mTvTitle.setText("订单详情");
        mTvIllness.setShowLines(1);
        Intent intent = getIntent();
        // A missing extra gives -1, which loadData still sends; the server's reply decides between
        // the details view and the no-data hint.
        mOrderId = intent.getIntExtra("orderId", -1);
        mConsultType = intent.getIntExtra("ConsultType", -1);
        // Each thumbnail opens PhotoShowActivity with the whole image list and the tapped
        // position, with deletion off. The cast requires the list returned by getImg to be
        // Serializable, as ArrayList is.
        mAdapter = new CommonAdapter<String>(this, R.layout.listitem_upload_photo) {
            @Override
            protected void convert(ViewHolderHelper helper, final String item, final int position) {
                helper.loadImage(R.id.iv_upload_img, item).setOnClickListener(R.id.iv_upload_img, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putSerializable("data", (Serializable) mOrderDetails.getImg());
                        b.putInt("curIndex", position);
                        b.putBoolean("delAble", false);
                        IntentUtils.startActivity(OrderDetailsIgsActivity.this, PhotoShowActivity.class, b);
                    }
                });
            }
        };
        mGvImage.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display, since onResume follows creation, and also
        // refreshes labels after returning from chat, questionnaire or payment screens opened from
        // this one.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_right:
                rightSubmit();
                break;
            case R.id.iv_back:
                onPushBack();
                break;
            case R.id.ll_shrink:
                // For states -1 and 1 this branch only expands or collapses the text and sets no
                // label itself. The label and media visibility for those states are set by the
                // status listener registered in setListener.
                switch (mTvIllness.getStatus()) {
                    case -1:// 折叠
                        mTvIllness.expandText();//展开
                        break;
                    case 0:// 无文字
                        // Case 0 has no text to expand, so the row's tag holds the media toggle
                        // instead: true means images and video are shown now and this tap hides
                        // them. The unboxing cast needs the tag to be set, which the status
                        // listener does before making the row visible.
                        if ((Boolean) mLlShrink.getTag()) {//收起
                            mLlShrink.setTag(false);
                            mTvShrink.setCompoundDrawables(null, null, CommentService.getTextDrawable(OrderDetailsIgsActivity.this, R.mipmap.ic_open), null);
                            mTvShrink.setText("展开");
                            if(mOrderDetails.getImg()!=null && mOrderDetails.getImg().size() > 0 )
                            mGvImage.setVisibility(View.GONE);
                            if(!TextUtils.isEmpty(mOrderDetails.getVideo_path()))
                            mVoideLl.setVisibility(View.GONE);
                        } else {//展开
                            mLlShrink.setTag(true);
                            mTvShrink.setCompoundDrawables(null, null, CommentService.getTextDrawable(OrderDetailsIgsActivity.this, R.mipmap.ic_stop), null);
                            mTvShrink.setText("收起");
                            if(mOrderDetails.getImg()!=null && mOrderDetails.getImg().size() > 0 )
                            mGvImage.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(mOrderDetails.getVideo_path()))
                            mVoideLl.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:// 展开
                        mTvIllness.hideText();//折叠
                        break;
                }
                break;
        }
    }

    /**
     * Posts the order id and consult type. Non-empty content hides the hint and shows the details
     * panel; empty content shows the no-data hint; a transport failure shows the no-network hint.
     * Each outcome hides the progress bar through showOrHideExceptionView.
     */
    private void loadData() {
        mPb.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("consultType", mConsultType);
        AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_DETAILS_NEW, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (!TextUtils.isEmpty(content)) {
                    // The panel is shown before the status is checked, so a reply whose status is
                    // not 1 still leaves the panel visible with whatever an earlier load put in
                    // it.
                    showOrHideExceptionView(2);
                    Json4Object<OrderDetails> json4Object = Json4Object
                            .fromJson(content, OrderDetails.class);
                    // mOrderDetails is replaced only when the status is 1 and data is present, so a
                    // failed reload keeps the order shown by the previous load.
                    OrderDetails orderDetails = json4Object.getData();
                    if (json4Object.getStatus() == 1 && orderDetails != null) {
                        mOrderDetails = orderDetails;
                        displayData(mOrderDetails);
                        // printReport is read from the raw data object rather than from the parsed
                        // OrderDetails. When it is present the receiving-info block is filled and
                        // shown; when it is absent the block is hidden.
                        JSONObject dataJson= BaseStatu.parseJson(content).getData();
                         if((dataJson.optJSONObject("printReport"))!=null){

                             String extendedService=getResources().getString(R.string.extended_service_print_report);
                             String consigne=getResources().getString(R.string.consignee,dataJson.optJSONObject("printReport").optString("name"));
                             String phone=getResources().getString(R.string.contact_number,dataJson.optJSONObject("printReport").optString("phone"));
                             // The index pair passed is a start and end within the formatted
                             // string. Here it is the last four characters, and below it is the
                             // name or phone measured from the end. Example: a 12-character
                             // consignee string with a 3-character name gives the range 9 to 12.
                             // This assumes each string resource puts its value at the very end.
                             mTvExtendedService.setText(TextFormatUtils.getMutilColorText(extendedService,getResources().getColor(R.color.gray_333333),
                                     extendedService.length()-4,extendedService.length()));
                             mTvConsignee.setText(TextFormatUtils.getMutilColorText(consigne,getResources().getColor(R.color.gray_333333),
                                     consigne.length()-dataJson.optJSONObject("printReport").optString("name").length(),consigne.length()));
                             mTvContactNumber.setText(TextFormatUtils.getMutilColorText(phone,getResources().getColor(R.color.gray_333333),
                                     phone.length()-dataJson.optJSONObject("printReport").optString("phone").length(),phone.length()));
                             // Area and address are joined with no separator; optString turns a
                             // missing key into an empty string rather than null.
                             mTvShippingAddress.setText(dataJson.optJSONObject("printReport").optString("area")+dataJson.optJSONObject("printReport").optString("address"));
                             mLlReceivingInfo.setVisibility(View.VISIBLE);
                         }else{
                             mLlReceivingInfo.setVisibility(View.GONE);
                         }
                    } else {
                        // A status other than 1 goes to EnvUtil.tokenError with the server's
                        // status and message. Either way nothing more is shown for this reply, and
                        // mOrderDetails keeps its previous value.
                        if (EnvUtil.tokenError(OrderDetailsIgsActivity.this,
                                json4Object.getStatus(), json4Object.getMsg())) {
                            return;
                        }
                    }
                } else {
                    showOrHideExceptionView(1);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showOrHideExceptionView(0);
            }
        });
    }

    /**
     * 0 means a network failure and 1 means empty content; any other value hides the hint and
     * shows the order panel. The progress bar is hidden in all three cases.
     */
    private void showOrHideExceptionView(int state) {
        mPb.setVisibility(View.GONE);
        if (state == 0) {
            mRlOrderDetails.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (state == 1) {
            mRlOrderDetails.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mRlOrderDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every section from one order. The body mixes the parameter with mOrderDetails, so
     * callers must pass the object already stored in mOrderDetails, as loadData does.
     */
    private void displayData(OrderDetails orderDetails) {
        Expert expert = orderDetails.getExpert();
        if (expert != null) {
            mRlExpertInfo.setVisibility(View.VISIBLE);
            UniversalImageLoadTool.disPlay(expert.getIcon(), mIvHeadPortrai,
                    R.drawable.app_default_img);
            mTvExpertName.setText(expert.getExpertName());
            mTvExpertJob.setText(expert.getPosition());
            mTvHospital.setText(expert.getAddress());
            // The hospital row is hidden when the expert has no address, so no empty line is left
            // in the card.
            mTvHospital.setVisibility(TextUtils.isEmpty(expert.getAddress()) ? View.GONE
                    : View.VISIBLE);
        } else {
            mRlExpertInfo.setVisibility(View.GONE);
        }
        setFinalText(mTvPatientName, R.string.order_info_name, mOrderDetails.getVisitingperson());
        setFinalText(mTvPhone, R.string.order_info_phone, mOrderDetails.getPhone());
        setFinalText(mTvPatientAge, R.string.order_info_age, mOrderDetails.getIllnessAge());
        setFinalText(mTvInfo, R.string.order_info_details, mOrderDetails.getOrderInfo());
        // getFinalText colours the formatted price from index 4 to the end in orange. The yuan
        // sign is prepended to the cost string as it came from the server.
        mTvPrice.setText(getFinalText(R.string.order_submit_price,
                R.color.orange_fd6600, "￥" + orderDetails.getCost()));
        if(expert == null || TextUtils.isEmpty(expert.getActivityTag())){
            mTvActivityName.setVisibility(View.GONE);
        }else{
            mTvActivityName.setText(expert.getActivityTag());
            mTvActivityName.setVisibility(View.VISIBLE);
        }
        // Type 4, the phone consult in the inline comments, shows the start time and the expert's
        // online tag. Type 3 shows the start time without the tag. Every other type shows the
        // diagnose time plus the address when there is one. Types 3 and 4 always hide the address
        // row.
        if (orderDetails.getConsultType() == 4) {
            setFinalText(mTvTime, R.string.order_info_time_new, mOrderDetails.getStartTime());
            mTvAddress.setVisibility(View.GONE);
            setExpertStatus(expert);
            mTvStatusTag.setVisibility(View.VISIBLE);
        } else if (orderDetails.getConsultType() == 3) {
            setFinalText(mTvTime, R.string.order_info_time_new, mOrderDetails.getStartTime());
            mTvAddress.setVisibility(View.GONE);
            mTvStatusTag.setVisibility(View.GONE);
        } else {
            setFinalText(mTvTime, R.string.order_info_time_new, mOrderDetails.getDiagnoseTime());
            if (TextUtils.isEmpty(mOrderDetails.getAddress())) {
                mTvAddress.setVisibility(View.GONE);
            } else {
                setFinalText(mTvAddress, R.string.order_info_address, mOrderDetails.getAddress());
            }
            mTvStatusTag.setVisibility(View.GONE);
        }

        // The video row appears when either an icon or a path is present. The thumbnail is loaded
        // from the icon, and the click listener that plays the video is attached only when a path
        // exists.
        if (TextUtils.isEmpty(orderDetails.getVideo_icon()) && TextUtils.isEmpty(orderDetails.getVideo_path())) {
            mVoideLl.setVisibility(View.GONE);
        } else {
            mVoideLl.setVisibility(View.VISIBLE);
            UniversalImageLoadTool.disPlay(orderDetails.getVideo_icon(), mIvThumb, R.drawable.app_thumb_default_loading_img);
            final String video_path = orderDetails.getVideo_path();
            if (!TextUtils.isEmpty(video_path)) {
                mVoideLl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(video_path);
                    }
                });
            }
        }
        // The button is made visible and enabled on every reload before the state handlers run. A
        // state that disabled it on an earlier load therefore does not leave it disabled after the
        // order moves on, and a phone order that hid it gets it back.
        btn_submit.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(true);
        setFinalText(tv_order_pay_info_mark, R.string.order_info_details, mOrderDetails.getOrderInfo());
        // The illness text is reset to collapsed before it receives the new text, so each reload
        // starts folded whatever the user left it as.
        mTvIllness.setStatus(-1);
        mTvIllness.setExpandText(mOrderDetails.getIllness());
        setImages();
        // Actual payment is cost minus coupon minus card money, done in BigDecimal from each
        // value's decimal string to avoid float noise. Example: cost "99.9", coupon 10.0 and card
        // 0.0 give 89.9, shown as "已成功支付89.9元". A result of zero or below, such as cost 50 against
        // coupon 60, shows the fixed text 0.00 instead.
        BigDecimal money = new BigDecimal(Float.toString(TypeTransformUtil.parseString2Float(mOrderDetails.getCost())));
        BigDecimal couponMoney = new BigDecimal(Double.toString(mOrderDetails.getCouponValue()));
        BigDecimal cardMoney = new BigDecimal(Double.toString(mOrderDetails.getCardMoney()));
        BigDecimal subtract = money.subtract(couponMoney).subtract(cardMoney);
        if (subtract.compareTo(new BigDecimal(0)) > 0) {
            setFinalText2(mTvActualPayment, R.string.actual_payment, "已成功支付" + subtract + "元");
        } else {
            setFinalText2(mTvActualPayment, R.string.actual_payment, "已成功支付0.00元");
        }
        // Runs after the views are filled because it reads the consult type and state from
        // mOrderDetails and may disable the button that was just enabled.
        statusAndConsultBySubmit(orderDetails);
        // IGS orders hide the patient block, illness, images and visit time. The other branch
        // shows the patient rows again so a reused screen matches the current order.
        if(OrderUtile.isIGSOrder(mOrderDetails.getConsultType())){
            mTvPatientInfo.setVisibility(View.GONE);
            mTvPatientName.setVisibility(View.GONE);
            mTvPhone.setVisibility(View.GONE);
            mTvPatientAge.setVisibility(View.GONE);
            mLlIllness.setVisibility(View.GONE);
            mLlOrderDetailsImage.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
        }else{
            mTvPatientInfo.setVisibility(View.VISIBLE);
            mTvPatientName.setVisibility(View.VISIBLE);
            mTvPhone.setVisibility(View.VISIBLE);
            mTvPatientAge.setVisibility(View.VISIBLE);
            mLlIllness.setVisibility(View.VISIBLE);
            mLlOrderDetailsImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Green background with the online text when the expert is online, grey with the offline text
     * otherwise. With no expert the tag keeps its previous look.
     */
    private void setExpertStatus(Expert expert) {
        if (expert != null) {
            if (expert.isOnLine()) {// 在线
                mTvStatusTag.setBackgroundColor(Color.parseColor("#00b42d"));
                mTvStatusTag.setText(getString(R.string.on_line));
            } else {//未开工
                mTvStatusTag.setBackgroundColor(Color.parseColor("#bebebe"));
                mTvStatusTag.setText(getString(R.string.offline));
            }
        }
    }

    /**
     * Types 1, 3 and 4 are labelled from getOrderState, while types 6, 7 and 8 use
     * getIGSOrderState, which has its own numbering. Any other type keeps the enabled button with
     * whatever label it already had.
     */
    private void statusAndConsultBySubmit(OrderDetails orderDetails) {//处理订单

        if(mOrderDetails != null) {
            mBtnRightSubmit.setVisibility(View.GONE);

            switch (orderDetails.getConsultType()) {
                case 1:
                    setSeeSubmitButText(mOrderDetails.getOrderState());
                    break;
                case 3:
                    setImageTextSubmitButText(mOrderDetails.getOrderState());
                    break;
                case 4:// 电话咨询
                    setPhoneSubmitButText(mOrderDetails.getOrderState(), mOrderDetails.getExpert());
                    break;
                case 6:
                    setSubmitButTextIGS_6(mOrderDetails.getIGSOrderState());
                    break;
                case 7:
                    setSubmitButTextIGS_7(mOrderDetails.getIGSOrderState());
                    break;
                case 8:
                    setSubmitButTextIGS_8(mOrderDetails.getIGSOrderState());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Labels for consult type 1. A state not listed keeps the previous label, which after a reload
     * is the one set on the last load.
     */
    private void setSeeSubmitButText(int orderState) {
        switch (orderState) {
            case 2:
                btn_submit.setText(getString(R.string.when_consult));
                break;
            case 3:
            case 4:
                btn_submit.setText(getString(R.string.after_consultation_to_evaluate));
                break;
            case 5:
                btn_submit.setText(getString(R.string.after_consultation_evaluation));
                break;
            case 8:
                btn_submit.setText(getString(R.string.transfering));
                break;
            case 9:
                btn_submit.setText(getString(R.string.consulting));
                break;
            case 61:
                btn_submit.setText(getString(R.string.system_and_cancel_the_order));
                break;
            case 62:
                btn_submit.setText(getString(R.string.experts_and_cancel_the_order));
                break;
            case 63:// 用户取消订单
                btn_submit.setText(getString(R.string.user_to_cancel_the_order));
                break;
        }
    }

    /**
     * Labels for consult type 3. States 2 and 9 share the consult label; state 5 is the only one
     * here that disables the button.
     */
    public void setImageTextSubmitButText(int orderState) {
        switch (orderState) {
            case 2:
                btn_submit.setText(getString(R.string.to_consult));
                break;
            case 3:
            case 4:
                btn_submit.setText(getString(R.string.after_consultation_to_evaluate));
                break;
            case 5:
                btn_submit.setText(getString(R.string.after_consultation_evaluation));
                // displayData enables the button again on every reload, before the state is
                // applied.
                btn_submit.setEnabled(false);
                break;
            case 9:
                btn_submit.setText(getString(R.string.to_consult));
                break;
            case 61:
                btn_submit.setText(getString(R.string.system_and_cancel_the_order));
                break;
            case 62:
                btn_submit.setText(getString(R.string.experts_and_cancel_the_order));
                break;
            case 63:// 用户取消订单
                btn_submit.setText(getString(R.string.user_to_cancel_the_order));
                break;
        }
    }

    /**
     * 电话咨询
     */
    public void setPhoneSubmitButText(int orderState, Expert orderExpert) {
        if (orderExpert != null) {
            if (orderExpert.isOnLine()) { // 在线
                mTvStatusTag.setEnabled(true);
                mTvStatusTag.setText(getString(R.string.on_line));
            } else {//未开工
                mTvStatusTag.setText(getString(R.string.offline));
                mTvStatusTag.setEnabled(false);
            }
            // States 2 and 9 depend on the expert's presence. Online offers a call in state 2 and
            // a conversation in state 9. Offline offers an invitation, except that state 9 shows
            // "invited" once getIsInvite is 1. consultTypeSubmit_4 branches the same way, so the
            // label and action agree.
            switch (orderState) {
                case 2:
                    if (orderExpert.isOnLine()) {
                        btn_submit.setText(getString(R.string.send_calls));
                    } else {
                        btn_submit.setText(getString(R.string.invite_online));
                    }
                    break;
                case 3:
                case 4:
                    btn_submit.setText(getString(R.string.after_consultation_to_evaluate));
                    break;
                case 5:
                    btn_submit.setText(getString(R.string.after_consultation_evaluation));
                    btn_submit.setEnabled(false);
                    break;
                case 9:
                    if (orderExpert.isOnLine()) {// 在线
                        btn_submit.setText(getString(R.string.to_initiate_conversations));
                    } else {// 下线
                        if (orderExpert.getIsInvite() == 1) {// 已邀请
                            btn_submit.setText(getString(R.string.has_invited));
                        } else {
                            btn_submit.setText(getString(R.string.invite_online));
                        }
                    }
                    break;
                case 61:
                case 62:
                    btn_submit.setText(getString(R.string.system_and_cancel_the_order));
                    break;
                case 63://用户
                    btn_submit.setText(getString(R.string.user_to_cancel_the_order));
                    break;
            }
        } else {
            btn_submit.setVisibility(View.GONE);
        }
    }

    /**
     * IGS labels for consult type 6. In states 2 and 4 the right button is also shown, labelled
     * "填写资料" or "确定完成"; rightSubmit handles those two states. States 5, 8 and 9 end with the main
     * button disabled.
     */
    private void setSubmitButTextIGS_6(int IGSOrderState) {
        switch (IGSOrderState) {
            case 2:
                btn_submit.setText("预约专家");
                mBtnRightSubmit.setVisibility(View.VISIBLE);
                mBtnRightSubmit.setText("填写资料");
                break;
            case 3:
                btn_submit.setText("预约专家");
                break;
            case 4:
                btn_submit.setText("预约专家");
                mBtnRightSubmit.setVisibility(View.VISIBLE);
                mBtnRightSubmit.setText("确定完成");
                break;
            case 5:
                btn_submit.setText("待专家确认");
                btn_submit.setEnabled(false);
                break;
            case 6:
                btn_submit.setText("确定完成");
                break;
            case 7:
                btn_submit.setText("去评价");
                break;
            case 8:
                btn_submit.setText("已评价");
                btn_submit.setEnabled(false);
                break;
            case 9:
                btn_submit.setText("已取消");
                btn_submit.setEnabled(false);
                break;
        }
    }

    /**
     * IGS labels for consult type 7. The table is the same as type 8's, and both map to the same
     * submit actions, so a change to one usually belongs in both. Only state 4 shows the right
     * button.
     */
    private void setSubmitButTextIGS_7(int IGSOrderState) {
        switch (IGSOrderState) {
            case 2:
                btn_submit.setText("填写资料");
                break;
            case 3:
                btn_submit.setText("等待报告");
                btn_submit.setEnabled(false);
                break;
            case 4:
                btn_submit.setText("去咨询");
                mBtnRightSubmit.setVisibility(View.VISIBLE);
                mBtnRightSubmit.setText("确定完成");
                break;
            case 5:
                btn_submit.setText("待专家确认");
                btn_submit.setEnabled(false);
                break;
            case 6:
                btn_submit.setText("确定完成");
                break;
            case 7:
                btn_submit.setText("去评价");
                break;
            case 8:
                btn_submit.setText("已评价");
                btn_submit.setEnabled(false);
                break;
            case 9:
                btn_submit.setText("已取消");
                btn_submit.setEnabled(false);
                break;
        }
    }

    /**
     * IGS labels for consult type 8, the same table as type 7. State 4 shows the right button to
     * confirm completion; states 3, 5, 8 and 9 disable the main button.
     */
    private void setSubmitButTextIGS_8(int IGSOrderState) {
        switch (IGSOrderState) {
            case 2:
                btn_submit.setText("填写资料");
                break;
            case 3:
                btn_submit.setText("等待报告");
                btn_submit.setEnabled(false);
                break;
            case 4:
                btn_submit.setText("去咨询");
                mBtnRightSubmit.setVisibility(View.VISIBLE);
                mBtnRightSubmit.setText("确定完成");
                break;
            case 5:
                btn_submit.setText("待专家确认");
                btn_submit.setEnabled(false);
                break;
            case 6:
                btn_submit.setText("确定完成");
                break;
            case 7:
                btn_submit.setText("去评价");
                break;
            case 8:
                btn_submit.setText("已评价");
                btn_submit.setEnabled(false);
                break;
            case 9:
                btn_submit.setText("已取消");
                btn_submit.setEnabled(false);
                break;
        }
    }

    /**
     * Types 6, 7 and 8 all go through consultTypeRightSubmit_6. For types 7 and 8 the right button
     * is only visible in IGS state 4, so only the confirm branch is reachable from them.
     */
    private void rightSubmit() {
        if(mOrderDetails != null) {
            switch (mOrderDetails.getConsultType()) {
                case 6:
                    consultTypeRightSubmit_6();
                    break;
                case 7:
                    consultTypeRightSubmit_6();
                    break;
                case 8:
                    consultTypeRightSubmit_6();
                    break;
            }
        }
    }

    /**
     * State 2 opens the IGS questionnaire and state 4 asks to confirm the order as finished. These
     * match the two right-button labels set by setSubmitButTextIGS_6.
     */
    private void consultTypeRightSubmit_6() {
        switch (mOrderDetails.getIGSOrderState()) {
            case 2:// 填写资料
                openIgsQuestionStart();
                break;
            case 4:// 确定完成
                comfirmOrder(mOrderDetails.getOrderId());
                break;
        }
    }

    private void consultTypeRightSubmit_7() {
        switch (mOrderDetails.getIGSOrderState()) {
            case 4:
                comfirmOrder(mOrderDetails.getOrderId());
                break;
        }
    }

    private void consultTypeRightSubmit_8() {
        switch (mOrderDetails.getIGSOrderState()) {
            case 4:
                comfirmOrder(mOrderDetails.getOrderId());
                break;
        }
    }

    /**
     * Does nothing until a load has stored mOrderDetails, so taps made before the first reply are
     * ignored.
     */
    private void submit() {
        if (mOrderDetails!=null){
            switch (mOrderDetails.getConsultType()) {
                case 1:
                    consultTypeSubmit_1();
                    break;
                case 3:
                    consultTypeSubmit_3();
                    break;
                case 4:// 电话咨询
                    consultTypeSubmit_4();
                    break;
                case 6:
                    consultTypeSubmit_6();
                    break;
                case 7:
                    consultTypeSubmit_7();
                    break;
                case 8:
                    consultTypeSubmit_8();
                    break;
            }
        }

    }

    /**
     * For type 1, states with nothing to do close the screen through onBackPressed, which takes
     * the same route as the back arrow. States 3 and 4 open the evaluation screen.
     */
    private void consultTypeSubmit_1() {
        switch (mOrderDetails.getOrderState()) {
            case 2:
            case 8:
            case 9:
            case 62:
            case 63:
                onBackPressed();
                break;
            case 3:
            case 4:
                toUserEvaluation(mOrderDetails.getOrderId());
                break;
        }
    }

    /**
     * For type 3, state 9 opens the chat with the expert, states 3 and 4 open evaluation, and the
     * cancelled states 61 to 63 close the screen.
     */
    private void consultTypeSubmit_3() {
        switch (mOrderDetails.getOrderState()) {
            case 3:
            case 4:
                toUserEvaluation(mOrderDetails.getOrderId());
                break;
            case 9:
                toOrderHistory(mOrderDetails);
                break;
            case 61:
            case 62:
            case 63:
                onBackPressed();
                break;
        }
    }

    /**
     * Phone orders need an expert; without one the tap does nothing, which matches the hidden
     * button. States 2 and 9 either confirm and then place a call, show a wait message once an
     * invitation was sent, or send an invitation.
     */
    private void consultTypeSubmit_4() {
        Expert orderExpert = mOrderDetails.getExpert();
        if (orderExpert != null) {
            switch (mOrderDetails.getOrderState()) {
                case 2:
                case 9:
                    if (orderExpert.isOnLine()) {// 在线
                        // The left button only closes the dialog. The right button first makes
                        // sure an IM account id exists in examineMeNim and then requests the call.
                        NiftyDialogUtil.showConfirmNiftyDialogOrSo(OrderDetailsIgsActivity.this, getString(R.string.tel_set)
                                , getString(R.string.Contact_you_later_launched), getString(R.string.Contact_experts_launched),
                                new NiftyDialogUtil.OnConfirmDismissListener() {
                                    @Override
                                    public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                                    }

                                    @Override
                                    public void onRightBtnClick(NiftyDialogBuilder dialog) {
                                        examineMeNim(mOrderDetails.getOrderId());
                                    }
                                });
                    } else {// 下线
                        if (orderExpert.getIsInvite() == 1) {// 已邀请
                            ToastUtils.show(this, getString(R.string.please_wait_for_expert_online), Toast.LENGTH_SHORT);
                        } else {
                            toInviteExpertOpenService(mOrderDetails.getOrderId(), orderExpert.getExpertId() + "");
                        }
                    }
                    break;
                case 3:
                case 4:
                    toUserEvaluation(mOrderDetails.getOrderId());
                    break;
                case 61:
                case 62:
                case 63:
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * Type 6 books a call for IGS states 2 to 4, confirms completion in state 6 and opens
     * evaluation in state 7. State 4's right button confirms completion instead.
     */
    private void consultTypeSubmit_6() {
        switch (mOrderDetails.getIGSOrderState()) {
            case 2:
            case 3:
            case 4:
                callAndBookTime(mOrderDetails.getOrderId());
                break;
            case 6:
                comfirmOrder(mOrderDetails.getOrderId());
                break;
            case 7:
                toUserEvaluation(mOrderDetails.getOrderId());
                break;
        }
    }

    /**
     * Type 7 opens the questionnaire in state 2, starts the consultation in state 4, confirms in
     * state 6 and evaluates in state 7, the same as type 8.
     */
    private void consultTypeSubmit_7() {
        switch (mOrderDetails.getIGSOrderState()) {
            case 2:
                openIgsQuestionStart();
                break;
            case 4:
                igsToConsult();
                break;
            case 6:
                comfirmOrder(mOrderDetails.getOrderId());
                break;
            case 7:
                toUserEvaluation(mOrderDetails.getOrderId());
                break;
        }
    }

    /**
     * Same actions as type 7. In state 4, igsToConsult picks the type 8 branch and opens the
     * expert's QR code screen instead of calling.
     */
    private void consultTypeSubmit_8() {
        switch (mOrderDetails.getIGSOrderState()) {
            case 2:
                openIgsQuestionStart();
                break;
            case 4:
                igsToConsult();
                break;
            case 6:
                comfirmOrder(mOrderDetails.getOrderId());
                break;
            case 7:
                toUserEvaluation(mOrderDetails.getOrderId());
                break;
        }
    }

    /**
     * 把text从下标5起的字符设成灰色
     **/
    private void setFinalText(TextView view, int resId, String content) {
        SpannableString ssb = new SpannableString(
                String.format(getString(resId), content));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.gray_303030)), 5, ssb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ssb);
    }


    /**设置实际支付的样式**/
    private void setFinalText2(TextView view,int resId,String content) {
        SpannableString ssb = new SpannableString(
                String.format(getString(resId), content));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_333333)), ssb.length() -content.length(), ssb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ssb);
    }

    /**
     * Like setFinalText but the colour is a parameter and the span starts at index 4, so the
     * resource's fixed prefix must be four characters long.
     */
    private SpannableString getFinalText(int resId, int colorId, String content) {
        SpannableString ssb = new SpannableString(
                String.format(getString(resId), content));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)),
                4, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Hands the image URLs to the grid adapter only when the list is non-empty. An empty or null
     * list leaves the adapter with the images of any earlier load.
     */
    private void setImages() {
        if (mOrderDetails != null) {
            List<String> imgs = mOrderDetails.getImg();
            if (imgs != null && imgs.size() > 0) {
                mAdapter.setDatas(imgs);
            }
        }

    }

    /**
     * 把text从下标5起的字符设成灰色
     **/
    private void setFinalExpandText(ExpandTextView view, int resId, String content) {
        SpannableString ssb = new SpannableString(
                String.format(getString(resId), content));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.gray_303030)), 5, ssb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setStatus(1);
        view.setExpandText(ssb);
    }

    private String getBookTime(String time) {
        String result = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(time);
            String AMOrPM;
            if (12 > Integer.parseInt(new SimpleDateFormat("k").format(date))) {
                AMOrPM = " 上午 ";
            } else {
                AMOrPM = " 下午 ";
            }
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
            /* * E 星期 */
            result = new SimpleDateFormat("MM-dd (E)").format(date) + AMOrPM + format2.format(date) + "-";
            date.setTime(date.getTime() + 15 * 60 * 1000);
            result += format2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }



    // 去评论
    private void toUserEvaluation(int orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId + "");
        IntentUtils.startActivityForResult(this, UserEvaluationActivity.class, bundle, 0);
        finish();
    }

    /**
     * While the order is flagged as changing expert, only a waiting prompt is shown. Otherwise a
     * confirmation dialog leads to the booking request.
     */
    private void callAndBookTime(final int orderId) {
        if (mOrderDetails.isReplaceExpert()){
            showNiftyDialog();
        } else{
            NiftyDialogUtil.showConfirmNiftyDialogOrSo(OrderDetailsIgsActivity.this, getString(R.string.tel_set)
                    , getString(R.string.Contact_you_later_launched), getString(R.string.Contact_experts_launched),
                    new NiftyDialogUtil.OnConfirmDismissListener() {
                        @Override
                        public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                        }

                        @Override
                        public void onRightBtnClick(NiftyDialogBuilder dialog) {
                            callAndBookTimeLoad(orderId);
                        }
                    });
        }
    }

    /**
     * Posts the order id to book a call. Status 1 and other statuses both end in a toast of the
     * server message, unless tokenError claims the reply. The order is not reloaded, so labels
     * change only on the next onResume.
     */
    private void callAndBookTimeLoad(int orderId) {
        mPb.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        AsyncDownloadUtils.getJsonByPost(
                UserInterface.CALL_AND_BOOK_TIME,
                params,
                null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        mPb.setVisibility(View.GONE);
                        if (content != null) {
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if (baseStatu.getStatus() == 1) {
                                ToastUtils.show(OrderDetailsIgsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                mPb.setVisibility(View.GONE);
                                if (EnvUtil.tokenError(OrderDetailsIgsActivity.this,
                                        baseStatu.getStatus(),
                                        baseStatu.getMessage())) {
                                    return;
                                } else {
                                    ToastUtils.show(OrderDetailsIgsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                        } else {
                            ToastUtils.show(OrderDetailsIgsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mPb.setVisibility(View.GONE);
                        ToastUtils.show(OrderDetailsIgsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void editExperts(int orderId) {
        if (mOrderDetails.isReplaceExpert()){// 正在换专家
            showNiftyDialog();
        }else {
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderId);
            bundle.putInt("isOpenType", RefundActivity.REFUND_TYPE_IGS);
            IntentUtils.startActivityForResult(this, RefundActivity.class, bundle, 0);
        }
    }

    /**
     * Opens the IGS questionnaire with the order's IGS type, order id and level; openQuestionType
     * 0 is passed as a fixed value.
     */
    private void openIgsQuestionStart() {
        Bundle b = new Bundle();
        b.putInt("detectionIGSType",mOrderDetails.getDetectionIGSType());
        b.putInt("IGSOrderId", mOrderDetails.getOrderId());
        b.putInt("level", mOrderDetails.getLevel());
        b.putInt("openQuestionType", 0);
        IntentUtils.startActivity(OrderDetailsIgsActivity.this, IgsQuestionAllActivity.class, b);
    }


    private void showReport() {

        Bundle b = new Bundle();
        b.putString("orderId",
                mOrderDetails.getOrderId() + "");
        b.putString("detectionIGSType", mOrderDetails.getDetectionIGSType() + "");
        if (mOrderDetails.getConsultType() == ConsultType.IGS_FREE_CONSULT.getType()){
            IntentUtils.startActivity(this, IGSReportActivity.class, b);
        } else {
            IntentUtils.startActivity(this, ReportDownloadActivity.class, b);
        }

    }

    /**
     * 专家更换中的对话框
     */
    private void showNiftyDialog(){
        NiftyDialogUtil.showPromptNiftyDialog(OrderDetailsIgsActivity.this, null,
                "工作人员正在处理更换专家,请稍候...", getString(R.string.button_ok),
                new NiftyDialogUtil.OnPromptDismissListener() {
                    @Override
                    public void onDismiss(NiftyDialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Type 7 follows the phone-order flow: confirm and call when the expert is online, otherwise
     * invite or wait. Type 8 instead opens the expert's QR code screen and reads the expert's id
     * without a check, so such orders need an expert.
     */
    private void igsToConsult() {
        if (mOrderDetails.isReplaceExpert()){// 正在换专家
            showNiftyDialog();
        }else {
            if (mOrderDetails.getConsultType() == 7) {
                if (mOrderDetails.getExpert() != null) {
                    if (mOrderDetails.getExpert().isOnLine()) {
                        NiftyDialogUtil.showConfirmNiftyDialogOrSo(OrderDetailsIgsActivity.this, getString(R.string.tel_set)
                                , getString(R.string.Contact_you_later_launched), getString(R.string.Contact_experts_launched),
                                new NiftyDialogUtil.OnConfirmDismissListener() {
                                    @Override
                                    public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                                    }

                                    @Override
                                    public void onRightBtnClick(NiftyDialogBuilder dialog) {
                                        examineMeNim(mOrderDetails.getOrderId());
                                    }
                                });
                    } else {
                        if (mOrderDetails.getExpert().getIsInvite() == 1) {
                            ToastUtils.show(this, getString(R.string.please_wait_for_expert_online), Toast.LENGTH_SHORT);
                        } else {
                            toInviteExpertOpenService(mOrderDetails.getOrderId(), mOrderDetails.getExpert().getExpertId() + "");
                        }
                    }
                }
            } else if (mOrderDetails.getConsultType() == 8) {
                Bundle b = new Bundle();
                b.putInt("expertId", mOrderDetails.getExpert().getExpertId());
                IntentUtils.startActivity(OrderDetailsIgsActivity.this, IGSExpertQRCodeActivity.class, b);
            }
        }
    }

    /**
     * Asks before ending the order, then posts its id. Status 1 calls loadData so the buttons move
     * on to the next state. Other statuses toast the server message unless tokenError claims them.
     */
    private void comfirmOrder(final int orderId) {
        if (mOrderDetails.isReplaceExpert()){// 正在换专家
            showNiftyDialog();
        }else {
            AppDialogBuilder.showConfirmDialog(this, "提示",
                    "确定要结束您的咨询订单吗?", "取消", "确定",
                    null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs from the dialog's positive button, so cancelling
                            // the dialog sends nothing and leaves the progress bar hidden.
                            mPb.setVisibility(View.VISIBLE);
                            RequestParams params = new RequestParams();
                            params.put("orderId", orderId);
                            AsyncDownloadUtils.getJsonByPost(
                                    UserInterface.COMFIRM_ORDER,
                                    params,
                                    null,
                                    new StringHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            super.onSuccess(statusCode, content);
                                            mPb.setVisibility(View.GONE);
                                            if (content != null) {
                                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                                if (baseStatu.getStatus() == 1) {
                                                    loadData();
                                                } else {
                                                    if (EnvUtil.tokenError(
                                                            OrderDetailsIgsActivity.this,
                                                            baseStatu.getStatus(),
                                                            baseStatu.getMessage())) {
                                                        return;
                                                    } else {
                                                        ToastUtils.show(
                                                                OrderDetailsIgsActivity.this,
                                                                baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                                        return;
                                                    }
                                                }
                                            } else {
                                                ToastUtils.show(OrderDetailsIgsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error,
                                                              String content) {
                                            super.onFailure(error, content);
                                            mPb.setVisibility(View.GONE);
                                            ToastUtils.show(OrderDetailsIgsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Opening order history for a type 3 order means opening the chat with the expert through
     * toImOneP2P.
     */
    private void toOrderHistory(OrderDetails orderDetails) {
        toImOneP2P(orderDetails);
    }

    /**
     * 拨打电话开启服务
     */
    private void toPhone(int orderId, String imId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("type", 1);// 1:拨打电话
        params.put("imId", imId);
        AsyncDownloadUtils.getJsonByPost(
                UserInterface.ORDER_CALL_EXPERT_OPEN_SERVICE, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                // The progress bar shown by examineMeNim is hidden here and in the
                                // catch block, that is, only once some content has arrived.
                                mPb.setVisibility(View.GONE);
                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                if (baseStatu.getStatus() == 1) {
                                    beginTime = System.currentTimeMillis();
                                    if (mOrderDetails.getConsultType() != 7) {
                                        btn_submit.setText(getString(R.string.to_initiate_conversations));
                                    }
                                    ToastUtils.show(OrderDetailsIgsActivity.this,
                                            getString(R.string.please_refer_to_the_phone_call_later),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    if (EnvUtil.tokenError(
                                            OrderDetailsIgsActivity.this,
                                            baseStatu.getStatus(),
                                            baseStatu.getMessage())) {
                                        return;
                                    } else {
                                        ToastUtils.show(
                                                ThreeUOLApplication.context,
                                                baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                mPb.setVisibility(View.GONE);
                                e.printStackTrace();
                                ToastUtils.show(OrderDetailsIgsActivity.this,
                                        getString(R.string.network_error), Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mPb.setVisibility(View.GONE);
                        super.onFailure(error, content);
                        ToastUtils.show(OrderDetailsIgsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 拨打电话先获取云信账号
     */
    private void examineMeNim(final int orderId) {
        mPb.setVisibility(View.VISIBLE);
        final String imId = AccountUtils.getLoginAccount(this).getImId();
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

    /**
     * 邀请在线专家
     */
    private void toInviteExpertOpenService(int orderId, String expertId) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("expertId", expertId);
        AsyncDownloadUtils.getJsonByPost(
                UserInterface.ORDER_INVITE_EXPERT_OPEN_SERVICE, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                BaseStatu baseStatu = BaseStatu.parseJson(content);
                                if (baseStatu.getStatus() == 1) {
                                    btn_submit.setText(getString(R.string.has_invited));
                                    ToastUtils.show(OrderDetailsIgsActivity.this,
                                            getString(R.string.invitation_successfully),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    if (EnvUtil.tokenError(OrderDetailsIgsActivity.this,
                                            baseStatu.getStatus(), baseStatu.getMessage())) {
                                        return;
                                    } else {
                                        ToastUtils.show(ThreeUOLApplication.context,
                                                "取消收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * 图文主动开启会话
     */
    private void toImOneP2P(final OrderDetails orderDetails) {
        int preference = PreferencesUtils.getPreference(this, "ImP2P", orderDetails.getOrderId() + "", -1);
        if (preference == -1) {// -1 表示还没有请求过接口
            mPb.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("orderId", orderDetails.getOrderId());
            PreferencesUtils.setPreferences(OrderDetailsIgsActivity.this, "ImP2P", orderDetails.getOrderId() + "", 1);
            AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_GET_ORDER_VISIT_RECORD, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    mPb.setVisibility(View.GONE);
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (1 == baseStatu.getStatus()) {
                        try {
                            int im_count = baseStatu.getData().getInt("im_count");
                            if (im_count == 0) {
                                openP2PActivity(orderDetails, 1);
                            } else {
                                openP2PActivity(orderDetails, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            openP2PActivity(orderDetails, 1);
                        }
                        PreferencesUtils.setPreferences(OrderDetailsIgsActivity.this, "ImP2P", orderDetails.getOrderId() + "", 1);
                    } else {
                        // A non-1 status that is not a token problem, and a transport failure
                        // below, still open the chat, sending case info with flag 1.
                        if (!EnvUtil.tokenError(OrderDetailsIgsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            openP2PActivity(orderDetails, 1);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    openP2PActivity(orderDetails, 1);
                    mPb.setVisibility(View.GONE);
                }
            });
        } else if (preference == 1) {
            openP2PActivity(orderDetails, 0);
        } else {
            openP2PActivity(orderDetails, 1);
        }
    }

    /**
     * Passes the order state, id and chat peer's IM id. Flag 1 also attaches a UserCaeInfoListener
     * holding the patient's name, age and illness.
     */
    private void openP2PActivity(OrderDetails orderDetails, int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderStatus", orderDetails.getOrderState());
        bundle.putInt("orderId", orderDetails.getOrderId());
        bundle.putString("chatUser", orderDetails.getImId());
        // An order with no expert yet opens the chat without a name.
        bundle.putString("chatUserName", orderDetails.getExpert() != null ? orderDetails.getExpert().getExpertName() : null);
        if (flag == 1) {
            UserCaeInfoListener caseInfo = new UserCaeInfoListener();
            caseInfo.setName(orderDetails.getVisitingperson());
            caseInfo.setAge(orderDetails.getIllnessAge());
            caseInfo.setCaseInfo(orderDetails.getIllness());
            bundle.putSerializable("userCaseInfo", caseInfo);
        }
        IntentUtils.startActivity(this, ChatActivity.class, bundle);
    }

    @Override
    public void onBackPressed() {
        onPushBack();
    }

    /**
     * When this activity is the base of the top task, as when opened straight from outside, back
     * opens MainActivity and finishes instead of leaving the app. super.onBackPressed is called
     * directly because this class overrides onBackPressed to come here.
     */
    private void onPushBack() {
        boolean runningForeground = this.isTopActivity(this);
        if (runningForeground) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * getRunningTasks(1) returns at most the top task, and the check compares that task's base
     * activity with this class. packageName holds the class name, not a package. Since Android 5.0
     * this call only returns the caller's own tasks.
     */
    protected static boolean isTopActivity(Activity activity) {
        String packageName = activity.getClass().getName();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            // 应用程序位于堆栈的顶层
            if (packageName.equals(tasksInfo.get(0).baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the cache path under the application's video directory. mkdir creates only the last
     * directory level, so the parent path must already exist.
     */
    private void playVideo(final String downloadUrl) {
        String path = ThreeUOLApplication.getVideoPath();
        dir = new File(path);
        if (!dir.exists()) {// 判断文件目录是否存在
            dir.mkdir();
        }
        String suffName = ".mp4";
        String PathMD5 = FileUtils.ecodeByMD5(downloadUrl);
        String fileName = PathMD5 + suffName;
        file = new File(dir, fileName);
        // The cache file name is the MD5 of the URL plus ".mp4", so the same URL maps to the same
        // file. Any regular file at that path counts as cached and is played directly. A download
        // that fails with an IOException deletes its partial file.
        if (file.isFile()) {
            VideoPlayActivity.startNoDelete(this, file.toString(), 0);
        } else {
            // Network and file work run on a new thread, and progress reaches the UI only through
            // mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The isDownLoad flag keeps a second tap from starting another writer on
                        // the same file. The flag is checked and set on the worker thread without
                        // synchronization. It is cleared when the handler sees 100 or when the
                        // download fails with an IOException, so a later tap can try again.
                        if (!isDownLoad) {
                            isDownLoad = true;
                            downloadLength = 0;
                            // A fresh connection is opened on every download; nothing resumes from
                            // a partial file.
                            URLConnection conn = new URL(downloadUrl).openConnection();
                            int fileSize = conn.getContentLength();// 根据响应获取文件大小
                            long localFileLength = file.length();
                            InputStream is = conn.getInputStream();
                            byte[] bs = new byte[1024 * 5];
                            // 读取到的数据长度
                            int len;
                            // FileOutputStream truncates or creates the cache file, and chunks of
                            // up to 5 KB are copied from the stream in order.
                            OutputStream os = new FileOutputStream(file);
                            // 开始读取
                            float v;
                            int m;
                            while ((len = is.read(bs)) != -1) {
                                downloadLength += len;
                                // Percent of the video downloaded so far. Example: 250000 of
                                // 1000000 bytes gives 25.0, truncated to 25. downloadLength is
                                // reset to zero when each download starts. If the response has no length
                                // header, getContentLength returns -1 and the percent comes out
                                // negative.
                                v = (float) downloadLength / fileSize * 100;
                                m = (int) v;
                                os.write(bs, 0, len);
                                // One message per chunk carries the percent under "size". Example:
                                // a 1,000,000-byte video read 5,120 bytes at a time posts at least
                                // 196 messages.
                                Message msg = new Message();
                                msg.getData().putInt("size", m);
                                mHandler.sendMessage(msg);
                            }
                            // 完毕，关闭所有链接
                            os.close();
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        isDownLoad = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Null until the first successful load. submit and rightSubmit check it first, and later loads
     * replace it only on status 1.
     */
    private OrderDetails mOrderDetails;
    /**
     * Bytes written so far, updated by the download thread and reset each time a download starts.
     */
    int downloadLength;// 记录当前下载的长度，这个值每次都在变化
    File dir;
    /**
     * Cache file of the last video played, set by playVideo and read by mHandler when starting
     * playback.
     */
    File file;
    BufferedInputStream bis = null;
    RandomAccessFile raf = null;
    private boolean isDownLoad = false;

    // 显示下载进度，下载完成后播放
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mProgressBar_mn.getVisibility() == View.GONE) {
                mProgressBar_mn.setVisibility(View.VISIBLE);
            }
            // ProgressBar keeps the value between 0 and its max, so a negative percent from an
            // unknown length shows as 0.
            mProgressBar_mn.setProgress(msg.getData().getInt("size"));// 设置进度值
            // Converts the bar's value back to a percent of its max. Example: max 100 and progress
            // 25 give 0.25, then 25. Playback begins only when the bar reaches its max, that is
            // when the bytes read equal the reported length.
            float temp = (float) mProgressBar_mn.getProgress() / mProgressBar_mn.getMax();
            int progress = (int) (temp * 100);
            if (progress == 100) {
                isDownLoad = false;
                mProgressBar_mn.setVisibility(View.GONE);
                // Playback starts only if this screen is still open. Otherwise the progress bar
                // is hidden and the file stays on disk for the next tap.
                if (!isFinishing()) {
                    VideoPlayActivity.startNoDelete(OrderDetailsIgsActivity.this, file.toString(), 0);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
