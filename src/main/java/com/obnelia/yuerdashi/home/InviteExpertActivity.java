/*
 * Builds and sends a request asking an expert either to set up a schedule (consultType 1) or to
 * open a consultation service (any other value). init reads expertId and consultType from the
 * launching intent; for type 1 it shows the time and address rows and first asks the server
 * whether the expert has service addresses, keeping the form hidden until that answer arrives. The
 * address row's view tag holds the chosen address id, starting at -1, replaced by the result of
 * the address list screen and sent with the submission. Send runs validate, then a confirm dialog,
 * then submit, while back asks for confirmation whenever the description is not empty.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.ui.pickerview.TimeSchedulePicker;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import org.json.JSONObject;

/**
 * 发送排班、开通界面
 */
public class InviteExpertActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvSend;
    private LinearLayout mLlContainer;
    private LinearLayout mLlBookTime;
    private TextView mTvBookTime;
    private View mLineBookTime;
    private LinearLayout mLlBookAddress;
    private TextView mTvBookAddress;
    private EditText mEtDescribe;
    private TextView mTvTextNum;
    /**
     * Built in code rather than found in the layout; its selection is written into mTvBookTime,
     * whose text validate checks and submit sends as invitationTime.
     */
    private TimeSchedulePicker mTimeSchedulePicker;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Character cap for the description, enforced in afterTextChanged and shown as the denominator
     * of the counter.
     */
    private final int MAX_COUNT = 200;
    /**
     * Read once in init; it decides which rows are shown, what validate requires, the dialog
     * wording and which parameters submit sends.
     */
    private int mConsultType;//发送类型 1、排班 其他、开通

    /**
     * Comes from the intent with default 0 and is sent with both requests and passed to the
     * address list screen.
     */
    private int mExpertId;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_invite_expert);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvSend = (TextView)findViewById(R.id.tv_right);
        mLlContainer = (LinearLayout)findViewById(R.id.ll_container);
        mLlBookTime = (LinearLayout)findViewById(R.id.ll_book_time);
        mTvBookTime = (TextView)findViewById(R.id.tv_book_time);
        mLineBookTime = findViewById(R.id.line_book_time);
        mLlBookAddress = (LinearLayout)findViewById(R.id.ll_book_address);
        mTvBookAddress = (TextView)findViewById(R.id.tv_book_address);
        mEtDescribe = (EditText)findViewById(R.id.et_describe);
        mTvTextNum = (TextView)findViewById(R.id.tv_text_num);
        mTimeSchedulePicker = new TimeSchedulePicker(this);
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mLlBookTime.setOnClickListener(this);
        mLlBookAddress.setOnClickListener(this);
        mTimeSchedulePicker.setOnTimeSelectListener(new TimeSchedulePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String time) {
                // The picker's string is shown as given and later sent unchanged as
                // invitationTime.
                mTvBookTime.setText(time);
            }
        });
        mEtDescribe.addTextChangedListener(new TextWatcher() {

            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret is read first because trimming works backwards from it: with a
                // collapsed selection, each pass removes the character just before the caret, so
                // typing a 201st character at position 50 leaves the caret at 51 and delete(50,
                // 51) removes exactly that new character.
                editStart = mEtDescribe.getSelectionStart();
                editEnd = mEtDescribe.getSelectionEnd();

                // Detached while deleting so that s.delete does not call back into this method; it
                // is attached again once the text is within the cap.
                mEtDescribe.removeTextChangedListener(this);
                while (calculateLength(s.toString()) > MAX_COUNT) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                mEtDescribe.setSelection(editStart);
                mEtDescribe.addTextChangedListener(this);
                // The counter is refreshed after every change, including ones that needed no
                // trimming.
                setTextNum();
            }
        });
    }

    /**
     * Counts one per character, so the result equals the sequence length, returned as a long.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            len++;
        }
        return Math.round(len);
    }

    private void setTextNum() {
        mTvTextNum.setText(getInputCount() + "/" + MAX_COUNT);
    }

    private long getInputCount() {
        // Trimmed, so leading and trailing spaces are not shown in the counter, while the cap in
        // afterTextChanged counts the untrimmed text.
        return calculateLength(mEtDescribe.getText().toString().trim());
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.invite_expert);
        mTvSend.setText(R.string.send);
        mTvSend.setVisibility(View.VISIBLE);
        mExpertId = getIntent().getIntExtra("expertId",0);
        mConsultType = getIntent().getIntExtra("consultType", 0);
        // Only type 1 shows the time and address rows and waits on the address lookup; for other
        // types the form stays as laid out and no request is made here.
        if(1 == mConsultType){
            mLlBookTime.setVisibility(View.VISIBLE);
            mLineBookTime.setVisibility(View.VISIBLE);
            mLlBookAddress.setVisibility(View.VISIBLE);
            loadData();
        }else{
            mLlBookTime.setVisibility(View.GONE);
            mLineBookTime.setVisibility(View.GONE);
            mLlBookAddress.setVisibility(View.GONE);
        }
        // -1 marks that no address has been chosen; the tag must stay an Integer because onClick
        // casts it and submit sends it as invitationAddressID.
        mLlBookAddress.setTag(-1);
    }

    /**
     * 加载是否有地址并判断是否能填写地址
     */
    private void loadData(){
        // The form stays hidden behind the loading view until showOrHideExceptionView reacts to
        // the response.
        mLlContainer.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingDetail();
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.IS_HAS_ADDRESS, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                JSONObject jsonObject = baseStatu.getData();
                // If the expert has an address, the row is enabled with empty text to be filled
                // from the address list; otherwise it is disabled so the list cannot be opened. A
                // status other than 1 leaves the row unchanged and shows the error view.
                if(1 == baseStatu.getStatus()){
                    boolean isHas = jsonObject.optBoolean("isHas", false);
                    if(isHas){
                        mTvBookAddress.setText("");
                        mTvBookAddress.setTextColor(getResources().getColorStateList(R.color.gray_333333));
                        mLlBookAddress.setEnabled(true);
                    }else{
                        mTvBookAddress.setText("暂无服务地址");
                        mTvBookAddress.setTextColor(getResources().getColorStateList(R.color.gray_999999));
                        mLlBookAddress.setEnabled(false);
                    }
                }
                showOrHideExceptionView(baseStatu.getStatus());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // -1 is simply a status other than 1, so a network failure takes the error branch
                // of showOrHideExceptionView.
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * Status 1 reveals the form; every other value hides it and shows the no-network view. It also
     * hides the progress bar that submit turns on.
     */
    private void showOrHideExceptionView(int errorCode) {
        mProgressBar.setVisibility(View.GONE);
        if (1 == errorCode) {
            mExceptionManager.hide();
            mLlContainer.setVisibility(View.VISIBLE);
        } else {
            mLlContainer.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_book_time:
                mTimeSchedulePicker.show();
                break;
            case R.id.ll_book_address:
                Bundle bundle = new Bundle();
                bundle.putInt("expertId", mExpertId);
                // Passes the currently chosen address id, -1 if none; request code 17 is the one
                // onActivityResult checks for.
                bundle.putInt("addressId",(Integer)mLlBookAddress.getTag());
                IntentUtils.startActivityForResult(this, BookAddressListActivity.class, bundle,17);
                break;
            case R.id.tv_right:
                // The confirm dialog appears only after validation passes, and submit runs only
                // from its confirm button.
                if(validate()) {
                    String title = 1 == mConsultType ? "邀请排班" : "邀请开通";
                    String msg = 1 == mConsultType ? "是否确认向专家发起排班请求" : "是否确认向专家发起开通请求";
                    AppDialogBuilder.showConfirmDialog2(this, title,
                            msg, getString(R.string.cancle), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submit();
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 17 == requestCode) {
            // A result without addressId falls back to -1, the same value as no choice.
            mLlBookAddress.setTag(data.getIntExtra("addressId",-1));
            mTvBookAddress.setText(data.getStringExtra("address"));
        }
    }

    /**
     * 数据校验
     */
    private boolean validate(){
        // Type 1 needs a time; every type needs a description. The check is on the untrimmed text,
        // so text made only of spaces passes.
        if(1 == mConsultType && TextUtils.isEmpty(mTvBookTime.getText().toString())){
            AppDialogBuilder.showConfirmDialog2(this,null,"请选择意向填写时间",null,"我知道了",null,null);
            return  false;
        }else if(TextUtils.isEmpty(mEtDescribe.getText().toString())){
            AppDialogBuilder.showConfirmDialog2(this,null,"请填写内容",null,"我知道了",null,null);
            return false;
        }

        return true;
    }

    /**
     * 提交
     */
    private void submit(){
        mProgressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Time and address are sent only for type 1; the address is the row's tag, which is -1 if
        // none was picked.
        if (1 == mConsultType) {
            params.put("invitationTime", mTvBookTime.getText().toString());
            params.put("invitationAddressID",mLlBookAddress.getTag());
        }
        params.put("invitationContent", mEtDescribe.getText().toString());
        params.put("consultType", mConsultType);
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.INVITE_EXPERT,params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        // A null body only hides the progress bar and shows nothing else.
                        if (content != null) {
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if(1 == baseStatu.getStatus()){ //1.请求成功
                                // After a successful send, the activity closes when the prompt is
                                // dismissed.
                                NiftyDialogUtil.showPromptNiftyDialog(mContext, "发送提示", 1 == mConsultType ? "发送成功，我们将通知专家尽快排班" : "发送成功，我们将通知专家开通咨询服务", "我知道了", new NiftyDialogUtil.OnPromptDismissListener() {
                                    @Override
                                    public void onDismiss(NiftyDialogBuilder dialogBuilder) {
                                        finish();
                                    }
                                });
                            }else if(2 == baseStatu.getStatus()){//2.业务处理失败
                                NiftyDialogUtil.showPromptNiftyDialog(mContext, baseStatu.getMessage(),  "我知道了", null);
                            }else{//其他(直接提示后台的错误描述)
                                ToastUtils.show(ThreeUOLApplication.context,baseStatu.getMessage(),Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Checks the untrimmed text: an empty description closes at once with the fade-out
        // animation, and any other text asks first because it would be lost.
        if(TextUtils.isEmpty(mEtDescribe.getText().toString())){
            finish();
            overridePendingTransition(0, R.anim.right_fade_out);
        }else {
            AppDialogBuilder.showConfirmDialog2(this, null, "是否确认关闭，关闭后留言将不被发送", getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(0, R.anim.right_fade_out);
                }
            });
        }
    }
}
