/*
 * Collects a patient's details for a consultation booking with one expert, shows that expert's
 * card, and posts the booking. init reads the intent extras, sets section visibility for the
 * consult type, and calls loadData, whose response feeds displayData to fill the card and prefill
 * the patient from saved preferences or the server's baby record. findViewById builds the views
 * and pvTime that setListener and init use, so it has to run before them. onClick validates
 * through validateForm and then calls submitForm, which opens OrderPayActivity on success.
 * mBitmaps, videoFilePath, videoThumb and the birthday string in tv_age's tag are shared between
 * the result handlers and submitForm.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.session.activity.CaptureVideoActivity;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.baby.SelectBabyActivity;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.FileUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.OrderByNoPay2;
import com.obnelia.yuerdashi.setting.adapter.UploadImageAdapter;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.ui.pickerview.TimePickerView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.CameraUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提交预约订单
 */
public class OrderSubmitActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Shown only when the loaded expert info reports a babyId above 0; a click opens
     * SelectBabyActivity, whose result fills the name and age.
     */
    private Button btn_import_baby_info;
    private ImageView iv_back, iv_thumb, iv_order_submit_video;
    /**
     * Receives the expert's icon in displayData.
     */
    private CircularImage mHeader;
    private TextView tv_title, tv_expert_name, tv_job, tv_hospital,
            tv_order_service_mark, tv_order_price_mark,
            tv_order_pay_time_mark, tv_order_address_mark,
            tv_order_guarantee_mark, tv_order_submit_mattersInfo, tv_age,
            tv_text_num, tv_submit_hint,tv_video_tag;
    /**
     * et_description is capped at MAX_COUNT characters by the watcher in setListener.
     */
    private EditText et_username, et_phone, et_description;

    /**
     * Checking it enables btn_submit and unchecking disables it, so submission depends on this
     * box.
     */
    private CheckBox cb_isreaded;
    private Button btn_submit;
    private ProgressBar pb_orderdetails;
    private ScrollView sv_orderdetails;
    private ProgressDialog mProgressDialog;

    /**
     * Image path or URI strings from camera and gallery results, or a whole list posted through
     * EventBus; the same list object is given to mUploadImageAdapter, and submitForm encodes each
     * entry.
     */
    private List<String> mBitmaps;
    /**
     * 上传凭证图片
     */
    private ExpandGridView gv_order_submit_image;
    /**
     * The image section is visible only for face-to-face consults, and the video section is hidden
     * in every case init handles.
     */
    private LinearLayout ll_order_submit_image,ll_order_submit_video;

    private TextView tv_activity_name;

    /* 时间选着器 */
    private TimePickerView pvTime;

    /**
     * Filled by getBundleData with defaults of -1, MEET_CONSULT_TYPE and 0; if the intent has no
     * extras at all, all three stay 0, and consultType 0 matches no case in init.
     */
    private int expertId, consultType, mTimdId;

    /**
     * These codes go to the server as consultType and pick the branches in init, loadData and
     * submitForm.
     */
    public static final int MEET_CONSULT_TYPE = 1;// 面对面咨询
    public static final int PIC_CONSULT_TYPE = 3;// 图文方式咨询
    public static final int PHONE_CONSULT_TYPE = 4;// 语音方式咨询
    public static final int VIDEO_CONSULT_TYPE = 5;// 小视频咨询

    /**
     * Preferences file holding the patient name and birthday from the last successful submission;
     * displayData reads it and submitForm writes it.
     */
    public static final String FILE_NAME = "order_info"; // 订单信息文件名

    public static final String NAME_KEY = "username"; // 用户名键
    public static final String BIRTHDAY_KEY = "birthday"; // 生日键

    /**
     * Expert info from the last successful loadData; it stays null until then, and the import
     * button checks it before opening the baby picker.
     */
    private OrderByNoPay2 mOrderByNoPay2;
    /**
     * Shows the loading and no-network states; its retry listener calls loadData again.
     */
    private HintViewManager mExceptionManager;
    private LinearLayout ll_service_address;
    private UploadImageAdapter mUploadImageAdapter;

    /**
     * Set by a video capture result and cleared by an empty path or a delete from playback;
     * submitForm sends the video only when videoThumb is non-null, and only for PIC_CONSULT_TYPE.
     */
    private String videoFilePath;
    private Bitmap videoThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive List<String> posts; onDestroy unregisters,
        // and the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_order_submit);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pb_orderdetails = (ProgressBar) findViewById(R.id.pb_orderdetails);
        sv_orderdetails = (ScrollView) findViewById(R.id.sv_order_submit);
        mHeader = (CircularImage) findViewById(R.id.iv_head_portrai);
        tv_expert_name = (TextView) findViewById(R.id.tv_expert_name);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_order_service_mark = (TextView) findViewById(R.id.tv_order_service_mark);
        tv_order_price_mark = (TextView) findViewById(R.id.tv_order_price_mark);
        tv_activity_name = (TextView) findViewById(R.id.tv_activity_name);
        tv_order_pay_time_mark = (TextView) findViewById(R.id.tv_order_pay_time_mark);
        ll_service_address = (LinearLayout) findViewById(R.id.ll_service_address);
        tv_order_address_mark = (TextView) findViewById(R.id.tv_order_address_mark);
        tv_order_guarantee_mark = (TextView) findViewById(R.id.tv_order_guarantee_mark);
        btn_import_baby_info = (Button) findViewById(R.id.btn_import_baby_info);
        et_username = (EditText) findViewById(R.id.et_username);
        tv_age = (TextView) findViewById(R.id.tv_age);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_description = (EditText) findViewById(R.id.et_description);
        tv_text_num = (TextView) findViewById(R.id.tv_text_num);
        cb_isreaded = (CheckBox) findViewById(R.id.cb_isreaded);
        tv_submit_hint = (TextView) findViewById(R.id.tv_submit_hint);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_order_submit_mattersInfo = (TextView) findViewById(R.id.tv_order_submit_mattersInfo);

        // 初始化Grid
        gv_order_submit_image = (ExpandGridView) findViewById(R.id.gv_order_submit_image);
        ll_order_submit_image = (LinearLayout) findViewById(R.id.ll_order_submit_image);
        ll_order_submit_video = (LinearLayout) findViewById(R.id.ll_order_submit_video);
        iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
        tv_video_tag = (TextView) findViewById(R.id.tv_video_tag);
        iv_order_submit_video = (ImageView) findViewById(R.id.iv_order_submit_video);

        // Created here rather than in init because setListener attaches its select listener before
        // init runs.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        // 初始化异常页面
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {

        // Every one of these clicks goes to onClick, which switches on the view id.
        iv_back.setOnClickListener(this);
        btn_import_baby_info.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        iv_thumb.setOnClickListener(this);
        iv_order_submit_video.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // 编辑框的监听
        et_description.addTextChangedListener(new TextWatcher() {
            // Cursor positions captured in afterTextChanged and moved back one per character
            // trimmed.
            private int editStart;
            private int editEnd;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录标刷新 **/
                editStart = et_description.getSelectionStart();
                editEnd = et_description.getSelectionEnd();
                et_description.removeTextChangedListener(this);
                // Each pass deletes the character just before the cursor until the trimmed length
                // is at most MAX_COUNT; with 98 characters and 5 pasted at the end, the cursor is
                // at 103 and three passes remove positions 102, 101 and 100, leaving 100.
                while (calculateLength(s.toString().trim()) > MAX_COUNT) {
                    // 当输入字符个数超过限制的大小时，进行截断操作
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                // Leaves the cursor where the last deletion ended, so typing continues from the
                // trimmed point.
                et_description.setSelection(editStart);
                et_description.addTextChangedListener(this);
                // Refreshes the remaining-count label after every change, trimmed or not.
                setLeftCount();
            }
        });

        // 选择协议事件
        cb_isreaded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking both warns the user and disables submit; init's performClick toggles
                // the box, which also runs this listener.
                if (isChecked == true) {
                    btn_submit.setEnabled(true);
                } else {
                    NiftyDialogUtil.showPromptNiftyDialog(
                            OrderSubmitActivity.this,
                            "需阅读与勾选预约须知才可确认预约",
                            "我知道了", null);
                    btn_submit.setEnabled(false);
                }
            }
        });



        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The label shows the age from getBabyAge, while the tag keeps the yyyy-MM-dd
                // string that submitForm sends and the preferences store.
                String time = TimeUtils.dateToString(date, "yyyy-MM-dd");
                tv_age.setText(getBabyAge(time));
                tv_age.setTag(time);
            }
        });

        // 初始化异常页面重新加载
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                // Retry after a failed load repeats the whole expert request.
                loadData();
            }
        });
    }

    @Override
    protected void init() {

        // 1.获取上个页面传来的参数
        getBundleData();

        // 2.标题标签
        tv_title.setText(R.string.write_order);
        tv_activity_name.setVisibility(View.GONE);

        // The video thumbnail and tag stay hidden until a capture result arrives.
        iv_thumb.setVisibility(View.GONE);
        tv_video_tag.setVisibility(View.GONE);
        // Other consultType values, VIDEO_CONSULT_TYPE included, keep the layout's default
        // visibility.
        switch (consultType){
            case MEET_CONSULT_TYPE://面对面咨询
                ll_order_submit_image.setVisibility(View.VISIBLE);
                ll_order_submit_video.setVisibility(View.GONE);
                ll_service_address.setVisibility(View.VISIBLE);
                et_phone.setHint("填写手机号码，方便专家联系（必填）");
                break;
            case PIC_CONSULT_TYPE://图文咨询
                ll_order_submit_image.setVisibility(View.GONE);
                ll_order_submit_video.setVisibility(View.GONE);
                ll_service_address.setVisibility(View.GONE);
                et_phone.setHint("填写手机号码，方便专家联系（必填）");
                break;
            case PHONE_CONSULT_TYPE://语音咨询
                ll_order_submit_image .setVisibility(View.GONE);
                ll_order_submit_video.setVisibility(View.GONE);
                ll_service_address.setVisibility(View.GONE);
                et_phone.setHint("请正确填写本次咨询接通的手机号码（必填）");
                break;
        }

        // performClick toggles the checkbox and fires its listener, which sets btn_submit's
        // enabled state to match.
        cb_isreaded.performClick();


        // The adapter holds this same list, so additions in onActivityResult appear after
        // notifyDataSetChanged.
        mBitmaps = new ArrayList<>();
        mUploadImageAdapter = new UploadImageAdapter(this, mBitmaps, 5);
        gv_order_submit_image.setAdapter(mUploadImageAdapter);

        // 年龄选择器设置
        pvTime.setTime(new Date());
        // The picker opens on today's date and its wheels wrap around.
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);

        // 3.加载专家信息
        loadData();
    }

    /**
     * 获取上个页面传的数据
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing expertId becomes -1 and is still sent to the server as is.
            expertId = bundle.getInt("expertId", -1);// 专家id
            consultType = bundle.getInt("consultType", MEET_CONSULT_TYPE);// 咨询方式
            // 面对面咨询
            mTimdId = bundle.getInt("timeId", 0);// 时间id
        }
    }

    /**
     * 设置文本颜色：从第4个字符起着色
     *
     * @param res
     *            格式字符串资源
     * @param color
     *            颜色资源
     * @param type
     *            填入格式字符串的内容
     */
    private SpannableString getFinalText(int res, int color, String type) {
        // The resource is formatted with type, then everything from index 4 to the end is colored,
        // so the first four characters keep the default color; the formatted text needs at least
        // four characters for setSpan to accept the range.
        SpannableString ssb = new SpannableString(String.format(getString(res), type));
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(color));
        ssb.setSpan(span, 4, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 加载专家信息
     */
    private void loadData() {
        // Shows the loading view until one of the callbacks below replaces it.
        mExceptionManager.showFirstLoadingDetail();
        RequestParams requestParams = new RequestParams();
        requestParams.put("expertId", expertId);// 专家id
        requestParams.put("consultType", consultType);// 咨询方式
        // timeId goes only with face-to-face requests, matching the slot chosen on the previous
        // page.
        if (consultType == MEET_CONSULT_TYPE)// 面对面咨询
            requestParams.put("timeId", mTimdId);// 时间id

        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_EXPERT_INFO_FOR_ORDER, requestParams,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // An empty body skips parsing but still reveals the form below with no
                        // expert data.
                        if (!TextUtils.isEmpty(content)) {
                            Json4Object<OrderByNoPay2> json4Object = Json4Object
                                    .fromJson(content, OrderByNoPay2.class);
                            // Status 1 means success; only then is the data stored and displayed.
                            if (json4Object.getStatus() == 1) {
                                mOrderByNoPay2 = json4Object.getData();
                                if (mOrderByNoPay2 != null) {
                                    displayData(mOrderByNoPay2);
                                }
                            } else {
                                // When tokenError returns true the handler returns at once, so the
                                // progress bar and hidden form are left as they are.
                                if (EnvUtil.tokenError(OrderSubmitActivity.this,
                                        json4Object.getStatus(), json4Object.getMsg())) {
                                    return;
                                } else {
                                    ToastUtils.show(ThreeUOLApplication.context, json4Object
                                            .getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        // Reached after success, after a server error message, or after an empty
                        // body, so the form shows even without expert data.
                        pb_orderdetails.setVisibility(View.GONE);
                        sv_orderdetails.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.VISIBLE);
                        tv_submit_hint.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A network failure hides the form and submit controls and shows the
                        // no-network view, whose retry calls loadData.
                        pb_orderdetails.setVisibility(View.GONE);
                        mExceptionManager.showNoNetwork();
                        sv_orderdetails.setVisibility(View.GONE);
                        btn_submit.setVisibility(View.GONE);
                        tv_submit_hint.setVisibility(View.GONE);
                        ToastUtils.show(OrderSubmitActivity.this, getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 加载数据
     */
    private void displayData(OrderByNoPay2 orderByNoPay2) {

        // Reads the field mOrderByNoPay2 rather than the parameter; loadData passes that same
        // field, so both refer to one object.
        UniversalImageLoadTool.disPlay(mOrderByNoPay2.getIcon(), mHeader);

        tv_expert_name.setText(mOrderByNoPay2.getExpertName());// 专家名称
        tv_job.setText(mOrderByNoPay2.getPosition());// 专家职位
        tv_hospital.setText(mOrderByNoPay2.getHospital());// 医院
        tv_hospital.setVisibility(TextUtils.isEmpty(mOrderByNoPay2.getHospital()) ? View.GONE
                : View.VISIBLE);
        tv_order_service_mark.setText(getFinalText(R.string.order_submit_service, R.color.gray_303030, mOrderByNoPay2.getServiceInfo()));// 服务类型
        // The price string is parsed as a double and shown with two decimals, so "30" appears as
        // "￥30.00".
        tv_order_price_mark.setText(getFinalText(R.string.order_submit_price, R.color.orange_fd6600, "￥"
                + String.format("%.2f", Double.valueOf(mOrderByNoPay2.getServicePrice()))));// 订单价格

        if (TextUtils.isEmpty(orderByNoPay2.getActivityTag())) {
            tv_activity_name.setVisibility(View.GONE);
        } else {
            tv_activity_name.setText(orderByNoPay2.getActivityTag());
            tv_activity_name.setVisibility(View.VISIBLE);// 活动标签
        }

        tv_order_pay_time_mark.setText(mOrderByNoPay2.getDiagnoseTime());// 预约时间
        tv_order_address_mark.setText(mOrderByNoPay2.getServiceAddress());// 服务地点
        tv_order_guarantee_mark.setText(mOrderByNoPay2.getGuarantee());// 服务保障
        // The HTML notice is turned into plain text, each double newline becomes one, and a
        // newline is put in front.
        tv_order_submit_mattersInfo.setText("\n" + Html.fromHtml(mOrderByNoPay2.getMattersInfo()).toString().replace("\n\n", "\n"));// 订单须知

        // 是否显示快速导入信息
        if (mOrderByNoPay2.getBabyId() > 0) {
            btn_import_baby_info.setVisibility(View.VISIBLE);
        } else {
            btn_import_baby_info.setVisibility(View.GONE);
        }

        // Prefill order: the name saved after the last successful submission wins, then the
        // server's baby record, else the fields stay blank.
        String user_name = PreferencesUtils.getPreference(mContext, FILE_NAME, NAME_KEY, "");
        String birthday = PreferencesUtils.getPreference(mContext, FILE_NAME, BIRTHDAY_KEY, "");
        if (!TextUtils.isEmpty(user_name)) {
            et_username.setText(user_name);// 就诊用户
            // If a name was saved with an empty birthday, getBabyAge cannot parse it and the label
            // shows "0岁".
            tv_age.setText(getBabyAge(birthday));// 年龄
            tv_age.setTag(birthday);
        } else {
            if (mOrderByNoPay2.getBabyId() > 0) {
                et_username.setText(mOrderByNoPay2.getBabyName());// 就诊用户
                tv_age.setText(getBabyAge(mOrderByNoPay2.getBirthday()));// 年龄
                tv_age.setTag(mOrderByNoPay2.getBirthday());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // submitForm runs only when every check in validateForm passes; failures show
                // their own dialog.
                if (validateForm()) {
                    submitForm();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_thumb:
                // The player returns under REQUEST_CODE_VIDEO_PLAY with an isDelete flag that
                // onActivityResult handles.
                VideoPlayActivity.start(this, videoFilePath, Constant.REQUEST_CODE_VIDEO_PLAY);
                break;
            case R.id.btn_import_baby_info:// 快速导入宝宝信息.
                // The picker opens only when the user is logged in, the expert info has loaded and
                // a baby is bound; otherwise the click does nothing.
                if (AccountUtils.isLogin(this)) {
                    if (mOrderByNoPay2 != null) {
                        if (mOrderByNoPay2.getBabyId() > 0) {
                            IntentUtils.startActivityForResult(this, SelectBabyActivity.class,
                                    null, Constant.REQUEST_CODE_SELECT_BABY);
                        }
                    }
                }
                break;
            case R.id.tv_age://年龄
                pvTime.show();
                break;
            case R.id.iv_order_submit_video://小视频添加
                // A fresh UUID file name in the temp directory keeps each capture apart; the
                // recorder returns the final file as the "path" extra.
                String videoFileName = ThreeUOLApplication.getTempPath() + File.separator + StringUtil.get36UUID();
                CaptureVideoActivity.start(this, videoFileName, Constant.REQUEST_CODE_VIDEO, true);
                break;
            default:
                break;
        }
    }

    /**
     * 验证表单输入的内容
     */
    private boolean validateForm() {
        // 1.验证就诊人
        if ("".equals(et_username.getText().toString())) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext,
                    "就诊人为必填项，请正确填写", "我知道了", null);
            return false;
        }

        // Allows 1 to 10 characters drawn from digits, ASCII letters and CJK ideographs U+4E00 to
        // U+9FA5; "小明2" passes, while "Tom Lee" fails on the space.
        String userNameRegExp = "^[0-9a-zA-Z\\u4E00-\\u9FA5]{1,10}$";
        Pattern userNamePattern = Pattern.compile(userNameRegExp);
        Matcher userNameMatcher = userNamePattern.matcher(et_username.getText().toString());
        if (!userNameMatcher.find()) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext,
                    "请填写正确的就诊人", "我知道了", null);
            return false;
        }

        // 2.验证年龄
        if ("".equals(tv_age.getText().toString())) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext,
                    "用户年龄为必填项，请正确填写", "我知道了", null);
            return false;
        }
        // 3.验证手机号
        if ("".equals(et_phone.getText().toString())) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext,
                    "手机号码为必填项，请正确填写", "我知道了", null);
            return false;
        }

        // Accepts an optional 0, 86 or 17951 prefix, then one of the listed three-digit mobile
        // prefixes and 8 more digits; "13812345678" and "8613812345678" pass, "+8613812345678"
        // fails on the plus sign.
        String phoneRegExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
        Pattern phonePattern = Pattern.compile(phoneRegExp);
        Matcher phoneMatcher = phonePattern.matcher(et_phone.getText().toString());
        if (!phoneMatcher.find()) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext,
                    "请填写正确的手机号码", "我知道了", null);
            return false;
        }
        // 4.验证病情描述
        if ("".equals(et_description.getText().toString().trim())) {
            NiftyDialogUtil.showPromptNiftyDialog(mContext,
                    "请输入100字以内的病情描述", "我知道了", null);
            return false;
        }

        return true;
    }

    /**
     * 计算长度，每个字符算1个长度。
     */
    private long calculateLength(CharSequence c) {
        // Each character adds 1, so the result equals c.length(); the double and the rounding
        // leave it unchanged.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {

            len++;

        }
        return Math.round(len);
    }

    /**
     * 设置剩余字数
     */
    private void setLeftCount() {
        // Shows MAX_COUNT minus the trimmed input length; 37 characters typed shows "63".
        tv_text_num.setText("" + (MAX_COUNT - getInputCount()));
    }

    /**
     * 获取输入字数
     */
    private long getInputCount() {

        return calculateLength(et_description.getText().toString().trim());

    }

    /**
     * 将时间格式化为 "MM-dd (星期) 上午/下午 HH:mm-HH:mm"，时段为15分钟
     *
     * @param str yyyy-MM-dd HH:mm:ss 格式的时间
     */
    private String getBookTime(String str) {
        // Returns an empty string when parsing fails, since the catch leaves newStr as it was.
        String newStr = "";
        String AMOrPM = "";
        try {
            Date date;
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);

            // Hours below 12 get the 上午 label and all others 下午.
            int hour = Integer.parseInt(new SimpleDateFormat("k").format(date));

            if (12 > hour) {
                AMOrPM = " 上午 ";
            } else {
                AMOrPM = " 下午 ";
            }

            SimpleDateFormat s2 = new SimpleDateFormat("HH:mm");

            newStr = new SimpleDateFormat("MM-dd (E)").format(date) + AMOrPM + s2.format(date) + "-";

            // The end of the slot is the start plus 15 minutes, so 09:50 becomes "09:50-10:05".
            date.setTime(date.getTime() + 15 * 60 * 1000);

            newStr = newStr + s2.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newStr;

    }




    /**
     * The cap shared by the description watcher and the remaining-count label.
     */
    private static final int MAX_COUNT = 100; // 病情描述最多字数
    private static final int MIN_COUNT = 1; // 病情描述最少字数

    /**
     * 提交表单
     */
    private void submitForm() {
        RequestParams requestParams = new RequestParams();// 提交参数
        // expertId is sent as a string while consultType and timeId are sent as ints.
        requestParams.put("expertId", String.valueOf(expertId));//专家ID
        requestParams.put("name", et_username.getText().toString());// 就诊人
        // The birthday sent is the tag's yyyy-MM-dd string, not the age text shown in tv_age; a
        // baby without a birthday sends none.
        if (tv_age.getTag() != null) {
            requestParams.put("birthday", tv_age.getTag().toString());// 就诊人年龄
        }
        requestParams.put("phone", et_phone.getText().toString());// 手机号
        requestParams.put("illnessInfo", et_description.getText().toString());// 病情描述
        requestParams.put("consultType", consultType);
        requestParams.put("systemType","2");

        // Common fields are already set; face-to-face adds timeId and images, picture consults add
        // images and any video, and phone or video consults add nothing more.
        switch (consultType) {
            case MEET_CONSULT_TYPE:// 面对面咨询

                requestParams.put("timeId", mTimdId);
                List<String> imgList = new ArrayList<>();
                for(int i=0;i<mBitmaps.size();i++){
                    // Each path is loaded as a local bitmap and compressed to a string; the
                    // "imges" key is sent only when at least one image exists.
                    imgList.add(EndecodeUtil.bitmapToBytesWithCompress(UniversalImageLoadTool.localImg(mBitmaps.get(i))));
                }
                if(imgList.size()>0){
                    requestParams.put("imges", imgList);
                }
                break;
            case PIC_CONSULT_TYPE:// 图文咨询
                List<String> imgList1 = new ArrayList<>();
                for(int i=0;i<mBitmaps.size();i++){
                    imgList1.add(EndecodeUtil.bitmapToBytesWithCompress(UniversalImageLoadTool.localImg(mBitmaps.get(i))));
                }
                if(imgList1.size()>0){
                    requestParams.put("imges", imgList1);
                }
                // The whole video file is read into memory and Base64-encoded, and its thumbnail
                // is sent Base64-encoded beside it.
                if(videoThumb!=null){
                    byte[] videoBytes= FileUtils.File2byte(videoFilePath);
                    String videoStr =new String(Base64.encodeToString(videoBytes, Base64.DEFAULT));
                    requestParams.put("video",videoStr);
                    requestParams.put("videoThumb",EndecodeUtil.bitmapToBase64(videoThumb));
                }
                break;
            case PHONE_CONSULT_TYPE:// 语音咨询
                break;
            case VIDEO_CONSULT_TYPE://小视频
                break;
        }
        // The dialog is shown before the request; both callbacks hide it.
        showProgressDialog();

        AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_APPOINTMENT_ORDER, requestParams,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {

                        hideProgressDialog();
                        Json4Object<OrderByNoPay> json4Object = Json4Object
                                .fromJson(content, OrderByNoPay.class);

                        // Success needs a parsed response, status 1 and non-null data; anything
                        // else takes the error branch.
                        if (json4Object != null && 1 == json4Object.getStatus()
                                && json4Object.getData() != null) {// 如果提交订单成功

                            // Saved only after a successful order, so the next visit's displayData
                            // prefills this patient; a missing tag is stored as an empty string.
                            PreferencesUtils.setPreferences(mContext, FILE_NAME, NAME_KEY,
                                    et_username.getText().toString());
                            PreferencesUtils.setPreferences(mContext, FILE_NAME, BIRTHDAY_KEY, tv_age
                                    .getTag() == null ? "" : tv_age.getTag().toString());

                            ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);
                            Bundle bundle = new Bundle();
                            // The key is "ConsultType" with a capital C, and the order id travels
                            // as a string.
                            bundle.putInt("ConsultType", consultType);
                            bundle.putString("orderId", String.valueOf(json4Object.getData()
                                    .getOrderId()));
                            IntentUtils.startActivity((Activity) mContext, OrderPayActivity.class,
                                    bundle);
                            // Finishing closes the form, so going back from the payment screen
                            // does not return to it.
                            finish();
                        } else {
                            // A token error that tokenError handles ends here with no further
                            // dialog.
                            if (json4Object != null && EnvUtil.tokenError(OrderSubmitActivity.this,
                                    json4Object.getStatus(), json4Object.getMsg())) {
                                return;
                            } else {
                                // The default message is used when the response did not parse or
                                // its msg is empty.
                                String msg = "提交预约订单失败,稍候重试！";
                                if (json4Object == null || "".equals(json4Object.getMsg())) {

                                } else {
                                    msg = json4Object.getMsg();
                                }

                                NiftyDialogUtil.showPromptNiftyDialog(mContext, msg,
                                        "我知道了", null);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A network failure only shows a toast; the form and its input stay in
                        // place for another try.
                        ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                        hideProgressDialog();

                    }
                });
    }

    private void showProgressDialog() {
        // The dialog is created once and reused; being cancelable, the user can close it with
        // back.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; the photo file is cleared at the end either way.
        if (resultCode == RESULT_OK) {
            // Request codes 1 and 2 are camera and gallery results; the camera file comes from
            // CameraUtils, not from data.
            if (requestCode == 1) {// 拍照的到的返回值
                File file = CameraUtils.getPhotoFile();
                if (file != null) {
                    mBitmaps.add(Uri.fromFile(file).toString());
                    mUploadImageAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 2) {// 相册的返回值
                if (data == null)
                    return;

                // Each gallery PhotoInfo adds its file path; a missing list adds nothing but still
                // refreshes the adapter.
                List<PhotoInfo> urlList = (List<PhotoInfo>) data
                        .getSerializableExtra("photo_list");

                for (int i = 0; urlList != null && i < urlList.size(); i++) {
                    mBitmaps.add(urlList.get(i).getFilePath());
                }

                mUploadImageAdapter.notifyDataSetChanged();
            } else if (requestCode == Constant.REQUEST_CODE_SELECT_BABY) {// 选择宝宝返回的结果

                // Sets the same three targets as displayData's prefill, the tag holding the raw
                // birthday string for submitForm.
                String name = data.getStringExtra("babyName");
                String birthday = data.getStringExtra("birthday");

                et_username.setText(name);// 就诊用户
                tv_age.setText(getBabyAge(birthday));// 年龄
                tv_age.setTag(birthday);
            }else if(requestCode==Constant.REQUEST_CODE_VIDEO){
                String path = data.getStringExtra("path");
                // An empty path resets the video state and brings back the add button.
                if (!TextUtils.isEmpty(path)) {
                    videoFilePath = path;
                    // If no frame can be extracted the thumbnail is null, and submitForm then
                    // sends no video even though the path is set.
                    videoThumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    iv_thumb.setImageBitmap(videoThumb);
                    iv_thumb.setVisibility(View.VISIBLE);
                    tv_video_tag.setVisibility(View.VISIBLE);
                    iv_order_submit_video.setVisibility(View.GONE);
                }else{
                    ToastUtils.show(this,"小视频数据异常，请稍候重试！",Toast.LENGTH_SHORT);
                    videoFilePath="";
                    videoThumb=null;
                    iv_thumb.setVisibility(View.GONE);
                    tv_video_tag.setVisibility(View.GONE);
                    iv_order_submit_video.setVisibility(View.VISIBLE);
                }
            }else if(requestCode==Constant.REQUEST_CODE_VIDEO_PLAY){
                // A missing flag counts as keep.
                boolean deleteFlag = data.getBooleanExtra("isDelete",false);
                // A delete resets the views and clears videoFilePath and videoThumb, so
                // submitForm does not send the deleted video.
                if(deleteFlag){
                    videoFilePath="";
                    videoThumb=null;
                    iv_thumb.setVisibility(View.GONE);
                    tv_video_tag.setVisibility(View.GONE);
                    iv_thumb.setImageResource(R.drawable.app_thumb_default_loading_img);
                    iv_order_submit_video.setVisibility(View.VISIBLE);
                }else{
                    // Keeping the video brings back the thumbnail and tag and hides the add
                    // button.
                    iv_thumb.setVisibility(View.VISIBLE);
                    tv_video_tag.setVisibility(View.VISIBLE);
                    iv_order_submit_video.setVisibility(View.GONE);
                }

            }
        }
        // Clears the camera file after every result, handled or not.
        CameraUtils.clearPhotoFile();
    }

    /**
     * Replaces the list reference as well as the adapter data, so later camera or gallery results
     * add to the posted list.
     */
    public void onEventMainThread(List<String> data) {
        if (data != null) {
            mBitmaps = data;
            mUploadImageAdapter.setData(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开始统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 结束统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so EventBus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 通过出生日期（yyyy-MM-dd）计算年龄文本
     * @param time
     * @return
     */
    public String getBabyAge(String time) {
        // "0岁" is returned when the date cannot be parsed, including null, empty or non yyyy-MM-dd
        // input.
        String text = "0岁";
        try {
            // Years count as 365 days and months as 30; the 1000L literal keeps the arithmetic in
            // long, since a 365-day year is 31,536,000,000 ms, beyond the int maximum of
            // 2,147,483,647.
            long year = 1000L * 24 * 60 * 60 * 365,month= 1000L * 24 * 60 * 60 * 30;

            long birthMillis = new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();// 将时间转为毫秒数

            long result = new Date().getTime() - birthMillis;// 计算出所有的毫秒数
            long resultYear = result / year;// 计算出年数
            long resultMonth = result % year / month;// 计算出月数
            // Tracing 400 days: 1 year with 35 days left gives 1 month, so "1岁1月"; exactly 365
            // days gives "1岁", 45 days gives "1月", and 10 days or a future date gives "不到一个月".
            if (result >= year) {// 如果大于一年

                text = resultYear + "岁" + (resultMonth > 0 ? resultMonth + "月" : "");
            } else if(result>=month){// 小于一年，大于一月
                text = resultMonth + "月";
            }else{// 小于一月
                text="不到一个月";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
