/*
 * Lets a signed-in user change the password. Each of the three password fields has a clear icon.
 * The confirm button runs validate and, if it passes, posts the old and new passwords as lowercase
 * MD5 hashes to the reset endpoint. setListener and init use the views that findViewById looks up,
 * so they must run after it. While the request runs, a cancelable progress dialog is shown;
 * cancelling it cancels the request, and either callback dismisses it. A status-1 reply toasts the
 * server message and leaves the screen; other statuses go to EnvUtil.tokenError first and are
 * toasted only when it returns false.
 */
package com.obnelia.yuerdashi.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;

/**
 * @Description: 重置密码
 */
public class ResetPasswordActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * 返回
     */
    private ImageButton mImgBtnBack;
    /**
     * 标题
     */
    private TextView mTvTitle;
    /**
     * Each text field has a matching clear icon, shown only while that field holds text.
     */
    private EditText mEtOldPassword, mEtNewPassword, mEtConfirmPassword;
    private ImageView mIvClearOldPassword, mIvClearNewPassword, mIvClearConfirmPassword;
    private Button mBtnSure;

    /**
     * Copies of the three fields, taken by validate on each confirm click; authenticate reads the
     * fields again instead of using these copies.
     */
    private String mOldPassword = "";
    private String mNewPassword = "";
    private String mConfirmPassword = "";

    /**
     * 进度框
     */
    private AppProgressDialog mDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) this.findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mEtOldPassword = (EditText) this.findViewById(R.id.et_old_password);
        mIvClearOldPassword = (ImageView) this.findViewById(R.id.iv_clear_old_password);
        mEtNewPassword = (EditText) this.findViewById(R.id.et_new_password);
        mIvClearNewPassword = (ImageView) this.findViewById(R.id.iv_clear_new_password);
        mEtConfirmPassword = (EditText) this.findViewById(R.id.et_confirm_password);
        mIvClearConfirmPassword = (ImageView) this.findViewById(R.id.iv_clear_confirm_password);
        mBtnSure = (Button) this.findViewById(R.id.btn_sure);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        // The clear icon is shown whenever the field holds at least one character; INVISIBLE
        // rather than GONE keeps the icon's space in the layout.
        mEtOldPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvClearOldPassword.setVisibility(View.INVISIBLE);
                } else {
                    mIvClearOldPassword.setVisibility(View.VISIBLE);
                }
            }
        });
        // On a focus change the icon stays visible only for a focused, non-empty field, so leaving
        // the field hides its icon even if text remains; the next edit shows it again through the
        // text watcher.
        mEtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtOldPassword.getText().toString())) {
                    mIvClearOldPassword.setVisibility(View.VISIBLE);
                } else {
                    mIvClearOldPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        mIvClearOldPassword.setOnClickListener(this);
        // Same icon rules as the old-password field, applied to the new-password field and its
        // icon.
        mEtNewPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvClearNewPassword.setVisibility(View.INVISIBLE);
                } else {
                    mIvClearNewPassword.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtNewPassword.getText().toString())) {
                    mIvClearNewPassword.setVisibility(View.VISIBLE);
                } else {
                    mIvClearNewPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        mIvClearNewPassword.setOnClickListener(this);
        // Same icon rules again, for the confirm field.
        mEtConfirmPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvClearConfirmPassword.setVisibility(View.INVISIBLE);
                } else {
                    mIvClearConfirmPassword.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtConfirmPassword.getText().toString())) {
                    mIvClearConfirmPassword.setVisibility(View.VISIBLE);
                } else {
                    mIvClearConfirmPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        mIvClearConfirmPassword.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.reset_password));
    }

    /**
     * Handles the back button, the three clear icons and the confirm button. Clearing a field with
     * setText("") also fires its text watcher, which then hides that field's icon.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.iv_clear_old_password:
                mEtOldPassword.setText("");
                break;
            case R.id.iv_clear_new_password:
                mEtNewPassword.setText("");
                break;
            case R.id.iv_clear_confirm_password:
                mEtConfirmPassword.setText("");
                break;
            case R.id.btn_sure:
                // The keyboard is closed and the request sent only when validation passes; a
                // failed check has already shown its own toast.
                if (validate()) {
                    SoftKeyboardUtils.closedSoftInput(this);
                    authenticate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to MobclickAgent analytics, paired with the matching call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 判断数据的合法性
     *
     * @return boolean true为合法数据，false为非法数据
     */
    private boolean validate() {
        // Checks run in order and stop at the first failure. First, any empty field. Next, a new
        // or confirm length outside 6 to 24. Last, a mismatch. For example, new "abc12" (5 chars)
        // fails the length check, and "abcdef" with confirm "abcdeg" passes length but fails the
        // match. The old password is only checked for emptiness.
        boolean flag = false;
        mOldPassword = mEtOldPassword.getText().toString();
        mNewPassword = mEtNewPassword.getText().toString();
        mConfirmPassword = mEtConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(mOldPassword) || TextUtils.isEmpty(mNewPassword) || TextUtils.isEmpty(mConfirmPassword)) {
            ToastUtils.show(this, "输入密码不能为空", Toast.LENGTH_SHORT);
        } else if (mNewPassword.length() < 6 || mConfirmPassword.length() < 6
                || mNewPassword.length() > 24 || mConfirmPassword.length() > 24) {
            ToastUtils.show(this, "密码输入不能小于6位或者大于24位", Toast.LENGTH_SHORT);
        } else if (!mNewPassword.equals(mConfirmPassword)) {
            ToastUtils.show(this, "新密码输入不一致", Toast.LENGTH_SHORT);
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
        // Each password is trimmed, converted to bytes with the platform default charset,
        // MD5-hashed and lowercased before it is put in the request. Spaces typed at either end
        // are therefore dropped from what is hashed.
        params.put("oldPassword", EndecodeUtil.MD5(mEtOldPassword.getText().toString().trim().getBytes()).toLowerCase());
        params.put("newPassword", EndecodeUtil.MD5(mEtNewPassword.getText().toString().trim().getBytes()).toLowerCase());

        // The returned handle is kept so the progress dialog's cancel listener can abort this
        // exact request.
        RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.RETPASSWORD,
                params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // The dialog is dismissed before the reply is parsed, so it closes on
                        // every success path.
                        hideDialog();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        // Status 1 shows the server's message and goes back. Any other status is
                        // first passed to EnvUtil.tokenError, and its message is shown only when
                        // that call returns false.
                        if (1 == baseStatu.getStatus()) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            onBackPressed();
                        } else if (!EnvUtil.tokenError(ResetPasswordActivity.this,
                                baseStatu.getStatus(), baseStatu.getMessage())) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A transport failure dismisses the dialog and shows the generic
                        // network-error string instead of any server message.
                        hideDialog();
                        ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                    }
                });

        // The dialog is shown after the request has started. Because it is cancelable, the user
        // can dismiss it, and the listener then cancels the captured request handle.
        showDialog(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

    /**
     * The dialog is built once and reused. Its cancel listener is replaced on every call, so it
     * always refers to the most recent request.
     */
    private void showDialog(DialogInterface.OnCancelListener listener) {
        if (mDialog == null) {
            mDialog = new AppProgressDialog(this);
            mDialog.setMessage("请稍候...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    private void hideDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this before showDialog
        // or twice does nothing.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK result for request code 10000 closes this screen; any other code or result
        // is ignored.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

}
