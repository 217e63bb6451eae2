/*
 * Shows a booking form for one expert service: it fetches the service details, lets the user pick
 * a family member and describe the illness, then posts the order and opens payment when that
 * succeeds. init reads expertId, serviceType and timeId from the launching Intent and sets which
 * sections are visible for that service type, then calls loadData. The fetch result fills the
 * views and sets mMemberId, mPhone, valid and member, and onActivityResult replaces these after
 * the user picks or edits a member. For service type 1, images come from the camera, the picker or
 * EventBus posts, and submit base64-encodes them into the order request. The EventBus registration
 * made in onCreate is undone in onDestroy.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.UploadImageAdapter;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.member.MemberEditActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.model2.ServiceInfo;
import com.obnelia.yuerdashi.payment.OrderPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.CameraUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:预约提交页
 */
public class OrderSubmitActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Upper bound on the trimmed description length, enforced in the text watcher; setTextNum
     * hard-codes the same 200 in its counter text.
     */
    private static final int MAX_LENGTH = 200;

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    TextView tv_des,tv_des_info;
    private LinearLayout mLlContent;
    private TextView mTvContent;
    private TextView mTvPrice;
    private LinearLayout mLlTime;
    private TextView mTvTime;
    private LinearLayout mLlAddress;
    private TextView mTvAddress;
    private LinearLayout mLlMember;
    private TextView mTvMember;
    private EditText mEtDescr;
    private TextView mTvNum;
    private ExpandGridView mGvImages;
    private Button mBtnBook;

    private HintViewManager mManager;
    private ProgressBar mProgressBar;

    private AppProgressDialog mDialog;
    /**
     * mExpertId, mServiceType and mTimeId are read once in init from Intent extras, with -1 when
     * an extra is absent.
     */
    private int mExpertId;
    private int mServiceType;
    private int mTimeId;
    /**
     * Filled by loadData or by a member result, and set to -1 when a result carries no member;
     * booking requires a value above 0.
     */
    private int mMemberId;
    private String mPhone;
    /**
     * Selected member model, passed to MemberEditActivity when its data is incomplete.
     */
    private Member member;

    /**
     * Image URI or path strings; created only for service type 1, so it stays null for types 3 and
     * 4.
     */
    private List<String> mBitmapDatas;
    private UploadImageAdapter mAdapter;

    /**
     * Whether the selected member's data is complete; true when the server's valid field is 1 or
     * the member result says so.
     */
    boolean valid=false;
    /**
     * Tracks whether tv_des_info is expanded; toggled by taps on either description view.
     */
    boolean isExpand=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive posted image lists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_order_submit2);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_des_info = (TextView) findViewById(R.id.tv_des_info);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mLlTime = (LinearLayout) findViewById(R.id.ll_time);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mLlMember = (LinearLayout) findViewById(R.id.ll_member);
        mTvMember = (TextView) findViewById(R.id.tv_member);
        mEtDescr = (EditText) findViewById(R.id.et_descr);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mGvImages = (ExpandGridView) findViewById(R.id.gv_images);
        mBtnBook = (Button) findViewById(R.id.btn_book);
        mManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mLlMember.setOnClickListener(this);
        mEtDescr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etvEditable) {
                // Whitespace-only text counts as empty and disables the Book button.
                if (TextUtils.isEmpty(etvEditable.toString().trim())) {
                    mBtnBook.setEnabled(false);
                } else {
                    mBtnBook.setEnabled(true);
                    int editStart = mEtDescr.getSelectionStart();
                    int editEnd = mEtDescr.getSelectionEnd();
                    // Detaching the watcher keeps the deletes below from calling afterTextChanged
                    // again; it is re-attached once trimming is done.
                    mEtDescr.removeTextChangedListener(this);

                    // Example: a paste that takes the trimmed text to 202 characters with the
                    // cursor at 202 deletes [201,202) and then [200,201), leaving 200 characters
                    // with the cursor at 200.
                    while (MAX_LENGTH < etvEditable.toString().trim().length()) {//当字数超过最大值时，删除字符串中光标位置处的字符
                        etvEditable.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }

                    mEtDescr.setSelection(editStart);
                    mEtDescr.addTextChangedListener(this);
                }

                // The counter is refreshed on every change, including when the text becomes blank.
                setTextNum();
            }
        });
        mBtnBook.setOnClickListener(this);
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry from the error hint repeats the whole details fetch.
                loadData();
            }
        });

        tv_des.setOnClickListener(this);
        tv_des_info.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();

        // Missing extras leave -1, which loadData and submit send to the server as-is.
        mExpertId = getIntent().getIntExtra("expertId", -1);
        mServiceType = getIntent().getIntExtra("serviceType", -1);
        mTimeId = getIntent().getIntExtra("timeId", -1);

        // Only type 1 (meet service) shows the time, address and image grid and creates
        // mBitmapDatas and mAdapter; types 3 and 4 hide them; any other value leaves the title and
        // layout as inflated.
        switch (mServiceType) {
            case 1:
                mTvTitle.setText(getString(R.string.meet_service));
                mLlTime.setVisibility(View.VISIBLE);
                mLlAddress.setVisibility(View.VISIBLE);

                mBitmapDatas = new ArrayList<>();
                mAdapter = new UploadImageAdapter(this, mBitmapDatas, 5);
                mGvImages.setAdapter(mAdapter);
                mGvImages.setVisibility(View.VISIBLE);

                break;
            case 3:
                mTvTitle.setText(getString(R.string.im_service));
                mLlTime.setVisibility(View.GONE);
                mLlAddress.setVisibility(View.GONE);
                mGvImages.setVisibility(View.GONE);
                break;
            case 4:
                mTvTitle.setText(getString(R.string.phone_service));
                mLlTime.setVisibility(View.GONE);
                mLlAddress.setVisibility(View.GONE);
                mGvImages.setVisibility(View.GONE);
                break;
        }

        // Runs after mServiceType is set, because the request's consultType and timeId depend on
        // it.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, but the camera file is still cleared below.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Camera result: the photo file held by CameraUtils is appended as a file URI.
                case 1:
                    File file = CameraUtils.getPhotoFile();
                    if (file != null) {
                        mBitmapDatas.add(Uri.fromFile(file).toString());
                    }
                    mAdapter.setDatas(mBitmapDatas);
                    break;
                // Picker result: each PhotoInfo in "photo_list" adds its file path; null data
                // returns at once, which skips clearPhotoFile.
                case 2:
                    if (data != null) {
                        ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) data.getSerializableExtra("photo_list");
                        for (int i = 0; list != null && i < list.size(); i++) {
                            mBitmapDatas.add(list.get(i).getFilePath());
                        }
                        mAdapter.setDatas(mBitmapDatas);
                    } else {
                        return;
                    }
                    break;
                // 21 comes from the member picker and 22 from MemberEditActivity; both return
                // memberModel and valid, and a null member resets the id to -1 so Book asks for a
                // member again.
                case 21:
                case 22:
                    member = (Member) data.getSerializableExtra("memberModel");
                    valid = data.getBooleanExtra("valid", false);
                    if (member!=null){
                        mMemberId = member.getMemberId();
                        mTvMember.setText(member.getName());
                        mPhone = member.getPhone();
                    } else {
                        mMemberId = -1;
                        mTvMember.setText("");
                        mPhone = "";
                    }
                    break;
            }
        }
        // Clears the stored camera file after each handled result so a later camera result cannot
        // pick up an old photo.
        CameraUtils.clearPhotoFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.ll_member:
                // Opens the member manager in selection mode with the current member id and
                // from=1; the choice returns under request code 21.
                Bundle memberBundle = new Bundle();
                memberBundle.putBoolean("isSelect", true);
                memberBundle.putInt("memberId",mMemberId);
                memberBundle.putInt("from",1);
                IntentUtils.startActivityForResult(this, MemberManageActivity.class, memberBundle, 21);
                break;
            case R.id.tv_des_info:
            case R.id.tv_des:
                // Tapping either the title or the body toggles the body's visibility.
                if (isExpand){
                    isExpand=false;
                    tv_des_info.setVisibility(View.GONE);

                }else {
                    isExpand=true;
                    tv_des_info.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.btn_book:
                // Checks run in order: a member id above 0, then complete member data, then a
                // non-blank description; for example an id of 0 or -1 only shows the choose-member
                // toast.
                if (mMemberId > 0) {
                    if(valid){
                        if (!"".equals(mEtDescr.getText().toString().trim())) {
                            submit();
                        } else {
                            ToastUtils.show(mContext, "请输入200字以内的病情描述", Toast.LENGTH_SHORT);
                        }
                    }else{
                        // Incomplete member data opens a confirm dialog; its second button opens
                        // MemberEditActivity with the member and checkOthers=true, and the result
                        // (code 22) updates member and valid.
                        AppDialogBuilder.showConfirmDialog2(this, "", "您选择的家庭成员" + member.getName() + "相关资料欠缺，请前往填写资料", getString(R
                                .string.cancle), "填写资料", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("memberModel",member);
                                bundle.putBoolean("checkOthers",true);
                                IntentUtils.startActivityForResult(OrderSubmitActivity.this, MemberEditActivity.class, bundle, 22);
                            }
                        });
                    }
                } else {
                    ToastUtils.show(mContext, "请选择家庭成员", Toast.LENGTH_SHORT);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Content and the Book button stay hidden while loading; showOrHideExceptionView shows
        // them again on success.
        mLlContent.setVisibility(View.GONE);
        mBtnBook.setVisibility(View.GONE);
        mManager.showFirstLoadingDetail();

        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        params.put("consultType", mServiceType);
        // timeId is sent only for the meet service, matching the sections shown in init.
        if (1 == mServiceType) {
            params.put("timeId", mTimeId);
        }

        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_EXPERT_BOOK_INFO, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Json4Object<ServiceInfo> json4Object = Json4Object.fromJson(content, ServiceInfo.class);
                // Status 1 means success; the response also seeds the member state, so a member
                // the server already returns can book without being picked again.
                if (1 == json4Object.getStatus()) {
                    mTvContent.setText(json4Object.getData().getServiceInfo());
                    // Price is shown with two decimals, e.g. 50 becomes "￥50.00".
                    mTvPrice.setText("￥" + String.format("%.2f", json4Object.getData().getServicePrice()));
                    mTvTime.setText(json4Object.getData().getServiceTime());
                    mTvAddress.setText(json4Object.getData().getServiceAddress());
                    mMemberId = json4Object.getData().getMemberId();
                    mPhone = json4Object.getData().getPhone();
                    mTvMember.setText(json4Object.getData().getName());
                    // Any value other than 1 marks the member's data as incomplete.
                    valid=1==json4Object.getData().getValid();
                    tv_des_info.setText(json4Object.getData().getDes());
                    member=json4Object.getData().getMemberInfo();
                } else {
                    ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                }

                // The raw status is passed on, so a status other than 1 shows the error view after
                // the message toast.
                showOrHideExceptionView(json4Object.getStatus());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // -1 is never a success status, so a network failure always shows the error view.
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * 显示隐藏视图
     */
    private void showOrHideExceptionView(int error) {
        mProgressBar.setVisibility(View.GONE);

        // Any status other than 1 hides the form and shows the no-network hint, whose retry calls
        // loadData.
        if (1 != error) {
            mLlContent.setVisibility(View.GONE);
            mBtnBook.setVisibility(View.GONE);

            mManager.showNoNetwork();
        } else {
            mManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
            mBtnBook.setVisibility(View.VISIBLE);

            // On success the counter is refreshed, the description takes focus and the soft
            // keyboard opens.
            setTextNum();
            mEtDescr.requestFocus();
            mEtDescr.setFocusable(true);
            SoftKeyboardUtils.showSoftKeyboard(ThreeUOLApplication.context, mEtDescr);
        }
    }

    /**
     * 修改字数显示
     */
    private void setTextNum() {
        // Counts trimmed text, so "  abc " shows "3/200".
        mTvNum.setText(mEtDescr.getText().toString().trim().length() + "/200");
    }

    /**
     * 展开等待对话框
     */
    private void showDialog(DialogInterface.OnCancelListener cancelListener) {
        // The dialog is created once and reused; the cancel listener is replaced on each show so
        // cancelling aborts the current request.
        if (mDialog == null) {
            mDialog = new AppProgressDialog(this);
            mDialog.setMessage("正在预约中...");
            mDialog.setCancelable(true);
        }

        mDialog.setOnCancelListener(cancelListener);
        mDialog.show();
    }

    /**
     * 关闭等待对话框
     */
    private void hideDialog() {
        // Guarded so hideDialog can run before any dialog was created.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 提交订单
     */
    private void submit() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        params.put("consultType", mServiceType);
        params.put("memberId", mMemberId);
        // Sends the same trimmed text that the Book check tested.
        params.put("illnessInfo", mEtDescr.getText().toString().trim());

        if (1 == mServiceType) {
            params.put("timeId", mTimeId);

            // 照片处理
            List<String> imgList = new ArrayList<>();
            // Each stored path is loaded through UniversalImageLoadTool.localImg and turned into a
            // base64 string synchronously, before the request is built.
            for (int i = 0; i < mBitmapDatas.size(); i++) {
                imgList.add(EndecodeUtil.bitmapToBase64(UniversalImageLoadTool.localImg(mBitmapDatas.get(i))));
            }

            // The "imges" key is sent only when at least one image was added.
            if (imgList.size() > 0) {
                params.put("imges", imgList);
            }
        }

        // The handle is kept so that cancelling the progress dialog can cancel this request.
        final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_BOOK_ORDER, params, null, new
                StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        hideDialog();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);

                        // On success the orderId from the response data is passed to
                        // OrderPayActivity, and finish removes this form so Back does not return
                        // to it.
                        if (1 == baseStatu.getStatus()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderId", baseStatu.getData().optInt("orderId"));
                            IntentUtils.startActivity((Activity) mContext, OrderPayActivity.class, bundle);
                            finish();
                        } else {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            // If EnvUtil.tokenError reports the status as handled, nothing more is
                            // done; otherwise the server message is used when non-empty, or else a
                            // generic retry text.
                            if (EnvUtil.tokenError(OrderSubmitActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                return;
                            }
                            String msg;
                            if (!TextUtils.isEmpty(baseStatu.getMessage())) {
                                msg = baseStatu.getMessage();
                            } else {
                                msg = "预约失败,稍候重试！";
                            }
                            ToastUtils.show(ThreeUOLApplication.context, msg, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideDialog();
                        ToastUtils.show(ThreeUOLApplication.context, "预约失败,稍候重试！", Toast.LENGTH_SHORT);
                    }
                });

        // Shown after the request starts; since the dialog is cancelable, cancelling it calls
        // cancel(true) on the request handle.
        showDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

    /**
     * EventBus delivers posted List<String> events here on the main thread; the list replaces the
     * current images rather than adding to them, and null is ignored.
     */
    public void onEventMainThread(List<String> data) {
        if (data != null) {
            mBitmapDatas = data;
            mAdapter.setDatas(data);
        }
    }
}
