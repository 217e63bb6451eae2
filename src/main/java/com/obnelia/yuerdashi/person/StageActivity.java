/*
 * Lets the user choose one of three stages, coded 1, 2 and 3. findViewById highlights the stage
 * saved in the account, and tapping an image marks it selected and posts its code to the server.
 * On success the stage returned by the server is saved into the account, an UpdataMenu event is
 * posted on the default EventBus, and the screen finishes. A jump_flag extra of 1 hides the back
 * button and refuses the back key with a toast.
 */
package com.obnelia.yuerdashi.person;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

/**
 * 我的孕期阶段
 *
 */
public class StageActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * 返回
     */
    private ImageButton mImgBtnBack;
    private ImageView mIvPrepare, mIvPregnant, mIvChild;
    private ProgressBar mProgressBar;

    /**
     * Value of the "jump_flag" extra, or -1 when it is absent; only 1 changes behaviour.
     */
    private int jumpFlag;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_stage);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) this.findViewById(R.id.imgbtn_back);
        mIvPrepare = (ImageView) this.findViewById(R.id.iv_prepare);
        mIvPregnant = (ImageView) this.findViewById(R.id.iv_pregnant);
        mIvChild = (ImageView) this.findViewById(R.id.iv_child);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        Account mAccount = AccountUtils.getLoginAccount(mContext);
        Logs.v("wztest ", "gestationStage=" + mAccount.getGestationStage());
        // Only stages 1, 2 and 3 get a pressed background; any other saved value leaves all three
        // images unhighlighted.
        switch (mAccount.getGestationStage()) {
            case 1:
                mIvPrepare.setBackgroundResource(R.mipmap.img_prepare_pressed);
                break;
            case 2:
                mIvPregnant.setBackgroundResource(R.mipmap.img_pregnant_pressed);
                break;
            case 3:
                mIvChild.setBackgroundResource(R.mipmap.img_child_pressed);
                break;
        }

    }


    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mIvPrepare.setOnClickListener(this);
        mIvPregnant.setOnClickListener(this);
        mIvChild.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        // With jump_flag 1 the back button is hidden, and onBackPressed refuses to leave.
        if (getIntent() != null) {
            jumpFlag = getIntent().getIntExtra("jump_flag", -1);
            if (jumpFlag == 1) {
                mImgBtnBack.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.iv_prepare:
                // Exactly one image is marked selected before the request goes out. A failed
                // request leaves that selection in place while the saved stage stays unchanged.
                mIvPrepare.setSelected(true);
                mIvPregnant.setSelected(false);
                mIvChild.setSelected(false);
                setGestationStage(1);
                break;
            case R.id.iv_pregnant:
                mIvPrepare.setSelected(false);
                mIvPregnant.setSelected(true);
                mIvChild.setSelected(false);
                setGestationStage(2);
                break;
            case R.id.iv_child:
                mIvPrepare.setSelected(false);
                mIvPregnant.setSelected(false);
                mIvChild.setSelected(true);
                setGestationStage(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When jump_flag is 1, the back key only shows a toast, so the screen stays open until a
        // stage is saved; finish() on success does not pass through here.
        if (jumpFlag == 1) {
            ToastUtils.show(this, "请选择一个阶段", Toast.LENGTH_SHORT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 网络请求，更改孕期阶段
     *
     * @param stage 阶段：1-备孕，2-怀孕，3-育儿
     */
    private void setGestationStage(final int stage) {
        mProgressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // The tapped stage code is sent alone as "gestationStage"; this request carries no token
        // parameter.
        params.put("gestationStage", stage);
        AsyncDownloadUtils.getJsonByPost(UserInterface.UPDATA_BREED_STAGE, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        // Success needs both status 1 and a non-null data object. The saved stage
                        // is the server's value, which optInt returns as 0 if the key is missing.
                        // For example, a reply carrying gestationStage 2 saves 2 into the account.
                        if (baseStatu.getStatus() == 1 && baseStatu.getData() != null) {
                            int gestationStage = baseStatu.getData().optInt("gestationStage");

                            Account account = AccountUtils.getLoginAccount(mContext);
                            account.setGestationStage(gestationStage);
                            AccountUtils.saveAccount(mContext, account);
                            Logs.v("wztest ", "gestationStage=" + account.getGestationStage());

                            ToastUtils.show(StageActivity.this, getString(R.string.set_stage_success), Toast.LENGTH_SHORT);
                            // Posts an UpdataMenu event to the default EventBus after the account
                            // is saved, then closes the screen.
                            EventBus.getDefault().post(new UpdataMenu());
                            finish();
                        } else if (EnvUtil.tokenError(StageActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A transport failure only hides the progress bar and shows the
                        // network-error string; the account is not touched.
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }
}
