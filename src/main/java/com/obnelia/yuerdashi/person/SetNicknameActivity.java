/*
 * Lets the user edit the nickname stored in the logged-in account. init fills the field with the
 * saved user name. The save button checks that the trimmed text is non-empty, then posts the name
 * with the account token to the nickname endpoint, showing a progress bar until either callback
 * hides it. On status 1 the server's returned name is written back into the saved account before
 * the screen closes. Status 0 only shows the message, and other statuses are passed to
 * EnvUtil.tokenError.
 */
package com.obnelia.yuerdashi.person;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.StringUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.json.JSONObject;

/**
 * 设置昵称
 *
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden in init; the screen's title is shown in tv_big_title instead.
     */
    private TextView mTvTitle;

    private ImageView mIvBack;

    private EditText mEtImportNickname;

    private ImageView mIvClearNickname;

    private ProgressBar mPb;

    private TextView mBtnSave;

    TextView tv_big_title;

    /**
     * Trimmed nickname set by validate. mToken is read from the saved account on each save click,
     * just before the request.
     */
    private String mImportNickname = "";

    private String mToken = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_set_nickname);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvClearNickname = (ImageView) findViewById(R.id.iv_clear_nickname);
        mBtnSave = (TextView) findViewById(R.id.btn_text);
        tv_big_title=(TextView) findViewById(R.id.tv_big_title);
        mEtImportNickname = (EditText) findViewById(R.id.et_import_nickname);
        mPb = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mIvClearNickname.setOnClickListener(this);
        mEtImportNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // GONE removes the clear icon from the layout while the field is empty.
                if (s.length() == 0) {
                    mIvClearNickname.setVisibility(View.GONE);
                } else {
                    mIvClearNickname.setVisibility(View.VISIBLE);
                }
            }
        });
        // Uses the trimmed field text, so a field holding only spaces hides the icon on a focus
        // change.
        mIvClearNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtImportNickname.getText().toString().trim())) {
                    mIvClearNickname.setVisibility(View.VISIBLE);
                } else {
                    mIvClearNickname.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void init() {
        tv_big_title.setText(this.getResources().getString(R.string.set_nickname_title));
        mTvTitle.setVisibility(View.GONE);
        Account account = AccountUtils.getLoginAccount(mContext);

        // Prefills the field with the current name. The cursor is then moved to the end, because
        // an EditText's Editable is also a Spannable and accepts Selection.setSelection.
        mEtImportNickname.setText(account.getUserName());
        Editable text = mEtImportNickname.getText();
        CharSequence etext = text;
        Spannable spanText = (Spannable) etext;
        Selection.setSelection(spanText, text.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear_nickname:
                mEtImportNickname.setText("");
                break;
            case R.id.btn_text:
                // The progress bar is shown only after validation passes, and each response
                // callback hides it again.
                if (validate()) {
                    mPb.setVisibility(View.VISIBLE);
                    mToken = AccountUtils.getLoginAccount(mContext).getToken();
                    authenticate();
                }
                break;
        }
    }

    /*
     * 判断数据的合法性
     */
    private boolean validate() {
        boolean flag = false;
        // Trims before checking, so input of only spaces counts as empty and shows the
        // empty-nickname toast.
        mImportNickname = mEtImportNickname.getText().toString().trim();
        if (StringUtils.isEmpty(mImportNickname)) {
            ToastUtils.show(this, "输入昵称不能为空", Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 网络请求
     */
    private void authenticate() {
        RequestParams params = new RequestParams();
        params.put("token", mToken);
        // The field text is posted as typed, untrimmed; validate's trimmed copy is used only for
        // the empty check.
        params.put("username", mEtImportNickname.getText().toString());

        AsyncDownloadUtils.getJsonByPost(UserInterface.SET_NICK_NAME, params,
                null, new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        mPb.setVisibility(View.GONE);

                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        JSONObject jobj = baseStatu.getData();

                        // On status 1 the account's user name is set from the response data's
                        // "username" (optString gives "" if the key is absent), saved, and the
                        // screen closes.
                        if (baseStatu.getStatus() == 1) {
                            Account account = AccountUtils.getLoginAccount(mContext);
                            account.setUserName(jobj.optString("username"));
                            AccountUtils.saveAccount(mContext, account);
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            onBackPressed();
                        } else if (baseStatu.getStatus() == 0) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        } else if (EnvUtil.tokenError(SetNicknameActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mPb.setVisibility(View.GONE);
                        ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context
                                .getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }

                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK result for request code 10000 finishes this screen; anything else is
        // ignored.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
